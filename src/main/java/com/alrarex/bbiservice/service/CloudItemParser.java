/*
 * Wires the inherited api mapping tree so the text of each clouditem child is written into the
 * response's current folder, and each metadata child goes to its own listener. The clouditem start
 * listener creates that folder before any child text arrives, so the text listeners always have an
 * object to fill. Construction happens only through the static instance3, so the tree is
 * configured once and shared by every parse that uses it.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.Element;

public class CloudItemParser extends SpaceApi {
	public static CloudItemParser instance3 = new CloudItemParser();
	
	private CloudItemParser() {
		
		Element clouditem = api.getChild("clouditem");

		// Must stay on the clouditem element: its start callback puts a new FolderInfo on the
		// payload, which the text binders below then fill.
		clouditem.setElementListener(new ItemFactoryBinder(this));
		clouditem.getChild("name").setTextListener(new NameBinder(this));
		clouditem.getChild("id").setTextListener(new IdSetter(this));
		clouditem.getChild("status").setTextListener(new StatusSetter(this));
		clouditem.getChild("mediatype").setTextListener(new MediaTypeSetter(this));
		clouditem.getChild("userid").setTextListener(new UserIdSetter(this));
		clouditem.getChild("spaceid").setTextListener(new SpaceIdSetter(this));
		clouditem.getChild("physicalpath").setTextListener(new PhysicalPathSetter(this));
		clouditem.getChild("logicalpath").setTextListener(new LogicalPathSetter(this));
		clouditem.getChild("hierarchylevel").setTextListener(new HierarchyLevelBinder(this));
		clouditem.getChild("parentid").setTextListener(new ParentIdBinder(this));
		clouditem.getChild("structuraltype").setTextListener(new StructuralTypeBinder(this));
		clouditem.getChild("availability").setTextListener(new AvailabilityBinder(this));
		clouditem.getChild("filesize").setTextListener(new FileSizeBinder(this));
		clouditem.getChild("orgpath").setTextListener(new OrgPathBinder(this));
		clouditem.getChild("createdate").setTextListener(new OrgCreateDateBinder(this));
		clouditem.getChild("updatedate").setTextListener(new OrgUpdateDateBinder(this));
		clouditem.getChild("thumbnail").setTextListener(new ThumbnailBinder(this));
		clouditem.getChild("thumbnailencodedurl").setTextListener(new ThumbnailUrlBinder(this));
		clouditem.getChild("audiostreamencodedurl").setTextListener(new AudioStreamUrlSetter(this));		
		clouditem.getChild("accesslevel").setTextListener(new AccessLevelSetter(this));
		clouditem.getChild("sharestate").setTextListener(new ShareStateSetter(this));
		
		// metadata is a direct child of api, not of clouditem, so these three counts are matched
		// outside item elements.
		Element metadata = api.getChild("metadata");
		
		metadata.getChild("nooffile").setTextListener(new NoOfFileSetter(this));
		metadata.getChild("totalsizeoffile").setTextListener(new TotalSizeOfFileSetter(this));
		metadata.getChild("nooffolder").setTextListener(new NoOfFolderSetter(this));
	}
}
