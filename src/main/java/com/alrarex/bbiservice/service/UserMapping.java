/*
 * Extends the spaceapi root mapping with a user element. Each of its children, and each child of
 * its metadata element, gets a text listener that writes one field of the UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.Element;

public class UserMapping extends SpaceApi {
	/**
	 * reference to a singleton instance
	 */
	public static UserMapping instance2 = new UserMapping();

	public UserMapping() {
		/*
		 * map the parent tag "user" and its child tags.
		 */
		Element userNode = this.api.getChild("user");
		// These listeners cast payload to UserResponse, so a handler from this mapping needs a
		// holder whose payload is a UserResponse, or a ClassCastException follows.
		userNode.getChild("id").setTextListener(new UserIdSetter2(this));
		userNode.getChild("firstname").setTextListener(new FirstNameSetter(this));
		userNode.getChild("lastname").setTextListener(new LastNameSetter(this));
		userNode.getChild("nickname").setTextListener(new NicknameSetter(this));
		userNode.getChild("classid").setTextListener(new ClassIdSetter(this));
		userNode.getChild("storageusage").setTextListener(new StorageUsageSetter(this));
		userNode.getChild("accountquota").setTextListener(new AccountQuotaSetter(this));
		userNode.getChild("homepath").setTextListener(new HomePathSetter(this));
		// Metadata listeners write into user.metadata, which must be non-null before these
		// elements are parsed.
		Element metadataNode = userNode.getChild("metadata");
		metadataNode.getChild("nooffolder").setTextListener(new NoOfFolderSetter2(this));
		metadataNode.getChild("nooffile").setTextListener(new NoOfFileSetter2(this));
		metadataNode.getChild("noofvideo").setTextListener(new NoOfVideoSetter(this));
		metadataNode.getChild("noofaudio").setTextListener(new NoOfAudioSetter(this));
		metadataNode.getChild("noofimage").setTextListener(new NoOfImageSetter(this));
		metadataNode.getChild("noofdocument").setTextListener(new NoOfDocumentSetter(this));
		metadataNode.getChild("userid").setTextListener(new MetadataUserIdSetter(this));
	}
}
