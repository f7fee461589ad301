/*
 * Wires text listeners onto the XML mapping tree inherited from UserMapping. Each listed child
 * under usermetadata and userclass gets a handler that writes its text into the UserClassResponse
 * payload. The tree is built once in the constructor, and INSTANCE holds a shared, ready-made
 * parser.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.Element;

public class UserMetadataParser extends UserMapping{
	public static UserMetadataParser INSTANCE = new UserMetadataParser();
	
	public UserMetadataParser() {
		// api comes from UserMapping; its usermetadata child holds the count elements and userid.
		Element metadata = api.getChild("usermetadata");
		metadata.getChild("nooffolder").setEndTextElementListener(new NoOfFolderHandler(this));
		metadata.getChild("nooffile").setEndTextElementListener(new NoOfFileHandler(this));
		metadata.getChild("noofvideo").setEndTextElementListener(new NoOfVideoHandler(this));
		metadata.getChild("noofaudio").setEndTextElementListener(new AudioCountHandler2(this));
		metadata.getChild("noofimage").setEndTextElementListener(new ImageCountHandler(this));
		metadata.getChild("noofdocument").setEndTextElementListener(new DocumentCountHandler(this));
		metadata.getChild("userid").setEndTextElementListener(new UserIdHandler(this));
		
		// The userclass child holds description, classid, storagequota and ldapattribute.
		Element userClass = api.getChild("userclass");
		userClass.getChild("description").setEndTextElementListener(new DescriptionHandler(this));

		userClass.getChild("classid").setEndTextElementListener(new ClassIdHandler(this));
		userClass.getChild("storagequota").setEndTextElementListener(new StorageQuotaHandler(this));
		userClass.getChild("ldapattribute").setEndTextElementListener(new LdapAttributeHandler(this));
	}
	
}
