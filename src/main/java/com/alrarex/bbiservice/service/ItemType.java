/*
 * Builds, for each kind of list reply, the tree of element listeners that fill a ResponseHolder
 * while the reply's XML is parsed. The constructor picks a root name under SpaceApi's api tree, a
 * list name, an item class and, for media kinds, metadata tags. It then registers listeners for
 * the root's paging values, for each clouditem's fields and, by class, for each metadata item's
 * fields. Eight instances are built once when the class loads, and forType hands out the one
 * matching a request type string.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.PhotoItem;
import com.alrarex.bbiservice.model.StreamItem;
import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.Element;

public class ItemType extends SpaceApi {

    /**
     * Only audioList and videoList are public; the other six are reachable from outside only
     * through forType.
     */
    public static SpaceApi audioList = new ItemType("audiolist");
    public static SpaceApi videoList = new ItemType("videolist");

    private static SpaceApi itemList = new ItemType("itemlist");
    private static SpaceApi audioListByFolder = new ItemType("audiolistbyfolder");
    private static SpaceApi imageList = new ItemType("imagelist");
    private static SpaceApi videoListByFolder = new ItemType("videolistbyfolder");
    private static SpaceApi videoStreamList = new ItemType("videostreamlist");
    private static SpaceApi documentList = new ItemType("documentlist");

    /**
     * Returns a shared instance, never a new one; searchitem and searchquickshareitem both get the
     * itemlist parser, so forType("searchitem") parses itemlist/list/clouditem. Unknown names
     * throw IllegalArgumentException, and a null name throws NullPointerException at the first
     * equals.
     */
    public static SpaceApi forType(String itemType) {
        SpaceApi api = null;
        if (itemType.equals("audiolist")) {
            api = audioList;
        } else if (itemType.equals("videolist")) {
            api = videoList;
        } else if (itemType.equals("itemlist") || itemType.equals("searchitem") || itemType.equals("searchquickshareitem")) {
            api = itemList;
        } else if (itemType.equals("audiolistbyfolder")) {
            api = audioListByFolder;
        } else if (itemType.equals("imagelist")) {
            api = imageList;
        } else if (itemType.equals("videolistbyfolder")) {
            api = videoListByFolder;
        } else if (itemType.equals("videostreamlist")) {
            api = videoStreamList;
        } else if (itemType.equals("documentlist")) {
            api = documentList;
        } else {
            throw new IllegalArgumentException("illegal itemType:" + itemType);
        }
        return api;
    }

    /**
     * Accepts the names forType accepts except searchquickshareitem, which throws here; searchitem
     * is set up exactly like itemlist. Each branch fixes the root name, the list name, the item
     * class and, for media kinds, the metadata list and item tags.
     */
    public ItemType(String itemType) {

        //introduce root and list element name for different category: photo, document, audio, video

        String itemName = null;
        // Only itemlist and searchitem change this to list; the branches that set clouditemlist
        // again leave it as it was.
        String listName = "clouditemlist";
        // Both tags stay null for itemlist, searchitem and documentlist, which skips the whole
        // metadata section at the end.
        String metaDataTag = null;
        String metaDataItemTag = null;
        // itemClazz stays null only on the throwing path, so every ItemCreator registered below
        // gets a class.
        Class itemClazz = null;

        //for audiolist
        if (itemType.equals("audiolist")) {

            itemName = "audiolist";
            itemClazz = AudioItem.class;
            metaDataTag = "metadataaudiolist";
            metaDataItemTag = "metadataaudio";
        } else if (itemType.equals("videolist")) {

            itemName = "videolist";
            itemClazz = VideoItem.class;
            metaDataTag = "metadatavideolist";
            metaDataItemTag = "metadatavideo";

        } else if (itemType.equals("videolistbyfolder")) {
            // The folder-based kinds, imagelist and documentlist all share the itemlist root with
            // plain file lists and differ only in item class and tags.
            itemName = "itemlist";
            itemClazz = VideoItem.class;
            metaDataTag = "metadatavideolist";
            metaDataItemTag = "metadatavideo";
            listName = "clouditemlist";

        } else if (itemType.equals("itemlist") || itemType.equals("searchitem")) {
            itemName = "itemlist";
            itemClazz = FileItem.class;
            listName = "list";

        } else if (itemType.equals("audiolistbyfolder")) {
            itemName = "itemlist";
            itemClazz = AudioItem.class;
            metaDataTag = "metadataaudiolist";
            metaDataItemTag = "metadataaudio";
        } else if (itemType.equals("imagelist")) {
            itemName = "itemlist";
            itemClazz = PhotoItem.class;
            metaDataTag = "metadataphotolist";
            metaDataItemTag = "metadataphoto";
        } else if (itemType.equals("videostreamlist")) {
            // Root and metadata list share one name here, so stream metadata nests as
            // metadatavideostreamlist/metadatavideostreamlist/metadatavideostream.
            itemName = "metadatavideostreamlist";
            itemClazz = StreamItem.class;
            metaDataTag = "metadatavideostreamlist";
            metaDataItemTag = "metadatavideostream";
            listName = "clouditemlist";

        } else if (itemType.equals("documentlist")) {

            itemName = "itemlist";
            itemClazz = FileItem.class;
            listName = "clouditemlist";
        } else {
            throw new IllegalArgumentException("illegal itemType:" + itemType);
        }

        // Every element below is reached through getChild from this root, so the tree mirrors the
        // reply's nesting; for imagelist, an item's name sits at
        // itemlist/clouditemlist/clouditem/name.
        final Element namespace = api.getChild(itemName);

        //set up root and list handlers: <xx><xxlist></xxlist></xx>
        namespace.setStartElementListener(new ItemListListener(this));

        // Start listeners on the root and on the list do nothing when fired, so reaching either
        // element changes no state.
        final Element clouditemList = namespace
                .getChild(listName);
        // total, start, count, orderby and orderdir are read as children of the root, beside the
        // list rather than inside each clouditem.
        clouditemList.setStartElementListener(new ClouditemListListener(this));
        namespace.getChild("total").setEndTextElementListener(new TotalListener(this));
        namespace.getChild("start").setEndTextElementListener(new CatalogCountHandler(this));
        namespace.getChild("count").setEndTextElementListener(new CatalogEntryCountHandler(this));
        namespace.getChild("orderby").setEndTextElementListener(new CatalogNameHandler(this));
        namespace.getChild("orderdir").setEndTextElementListener(new CatalogGroupHandler(this));

        //set up for clouditem handler
        final Element clouditem = clouditemList.getChild("clouditem");
        // ItemCreator receives itemClazz, so a clouditem start builds the class chosen above. The
        // field listeners below cast the holder's data to FileItem, so whatever sits in data while
        // a clouditem is parsed must be a FileItem.
        clouditem.setStartElementListener(new ItemCreator(this, itemClazz));
        // The same twenty-one field listeners are registered for every list kind, whatever
        // itemClazz is.
        clouditem.getChild("name").setEndTextElementListener(new NameSetter(this));
        clouditem.getChild("id").setEndTextElementListener(new IdListener(this));
        clouditem.getChild("status").setEndTextElementListener(new StatusListener(this));
        clouditem.getChild("mediatype").setEndTextElementListener(new MediaTypeListener(this));
        clouditem.getChild("userid").setEndTextElementListener(new UserIdListener(this));
        clouditem.getChild("spaceid").setEndTextElementListener(new SpaceIdListener(this));
        clouditem.getChild("physicalpath").setEndTextElementListener(new PhysicalPathListener(this));
        clouditem.getChild("logicalpath").setEndTextElementListener(new LogicalPathListener(this));
        clouditem.getChild("hierarchylevel").setEndTextElementListener(new HierarchyLevelListener(this));
        clouditem.getChild("parentid").setEndTextElementListener(new ParentIdListener(this));
        clouditem.getChild("structuraltype").setEndTextElementListener(new StructuralTypeListener(this));
        clouditem.getChild("availability").setEndTextElementListener(new AvailabilityListener(this));
        clouditem.getChild("filesize").setEndTextElementListener(new FileSizeListener(this));
        clouditem.getChild("orgpath").setEndTextElementListener(new OrgPathListener(this));
        clouditem.getChild("createdate").setEndTextElementListener(new OrgCreateDateListener(this));
        clouditem.getChild("updatedate").setEndTextElementListener(new OrgUpdateDateListener(this));
        clouditem.getChild("thumbnail").setEndTextElementListener(new ThumbnailListener(this));
        clouditem.getChild("thumbnailencodedurl").setEndTextElementListener(new ThumbnailUrlListener(this));
        clouditem.getChild("audiostreamencodedurl").setEndTextElementListener(new AudioStreamUrlListener(this));
        clouditem.getChild("accesslevel").setEndTextElementListener(new AccessLevelListener(this));
        clouditem.getChild("sharestate").setEndTextElementListener(new ShareStateListener(this));

        // Metadata hangs off the root beside the clouditem list, for example
        // audiolist/metadataaudiolist/metadataaudio/artist for the audio list.
        if (metaDataTag != null) {
            final Element metadataaudiolist = namespace.getChild(metaDataTag);
            metadataaudiolist.setStartElementListener(new MetadataListListener(this));
            final Element metadataaudiolistitem = metadataaudiolist.getChild(metaDataItemTag);
            metadataaudiolistitem.setStartElementListener(new ItemElementHandler(this, itemClazz, itemType));
            metadataaudiolistitem.setEndElementListener(new EndElementHandler(this));
            // This check is a separate if, so a VideoItem passes through the audio, photo and
            // stream chain below without a match; both video kinds get the same ten handlers.
            if (VideoItem.class == itemClazz) {
                metadataaudiolistitem.getChild("duration").setEndTextElementListener(new VideoDurationHandler(this));
                metadataaudiolistitem.getChild("width").setEndTextElementListener(new VideoWidthHandler(this));
                metadataaudiolistitem.getChild("height").setEndTextElementListener(new VideoHeightHandler(this));
                metadataaudiolistitem.getChild("title").setEndTextElementListener(new VideoTitleHandler(this));
                metadataaudiolistitem.getChild("vcodec").setEndTextElementListener(new VideoVideoCodecHandler(this));
                metadataaudiolistitem.getChild("acodec").setEndTextElementListener(new VideoAudioCodecHandler(this));
                metadataaudiolistitem.getChild("vbitrate").setEndTextElementListener(new VideoVideoBitrateHandler(this));
                metadataaudiolistitem.getChild("abitrate").setEndTextElementListener(new VideoAudioBitrateHandler(this));
                metadataaudiolistitem.getChild("thumbnailencodedurl").setEndTextElementListener(new VideoThumbnailUrlHandler(this));
                metadataaudiolistitem.getChild("status").setEndTextElementListener(new VideoStatusHandler(this));

            }
            // Audio kinds map nineteen metadata children, among them id, count and both thumbnail
            // fields, which here go to audio handlers rather than the clouditem listeners.
            if (AudioItem.class == itemClazz) {
                metadataaudiolistitem.getChild("id").setEndTextElementListener(new AudioIdHandler(this));
                metadataaudiolistitem.getChild("duration").setEndTextElementListener(new AudioDurationHandler(this));
                metadataaudiolistitem.getChild("title").setEndTextElementListener(new AudioTitleHandler(this));
                metadataaudiolistitem.getChild("artist").setEndTextElementListener(new AudioArtistHandler(this));
                metadataaudiolistitem.getChild("albumartist").setEndTextElementListener(new AudioAlbumArtistHandler(this));
                metadataaudiolistitem.getChild("album").setEndTextElementListener(new AudioAlbumHandler(this));
                metadataaudiolistitem.getChild("composer").setEndTextElementListener(new AudioComposerHandler(this));
                metadataaudiolistitem.getChild("genre").setEndTextElementListener(new AudioGenreHandler(this));
                metadataaudiolistitem.getChild("yearofrelease").setEndTextElementListener(new AudioReleaseYearHandler(this));
                metadataaudiolistitem.getChild("lyrics").setEndTextElementListener(new AudioLyricsHandler(this));
                metadataaudiolistitem.getChild("trackno").setEndTextElementListener(new AudioTrackNumberHandler(this));
                metadataaudiolistitem.getChild("nooftrack").setEndTextElementListener(new AudioTrackTotalHandler(this));
                metadataaudiolistitem.getChild("discno").setEndTextElementListener(new AudioDiscNumberHandler(this));
                metadataaudiolistitem.getChild("noofdisc").setEndTextElementListener(new AudioDiscTotalHandler(this));
                metadataaudiolistitem.getChild("bitrate").setEndTextElementListener(new AudioBitrateHandler(this));
                metadataaudiolistitem.getChild("samplerate").setEndTextElementListener(new AudioSampleRateHandler(this));
                metadataaudiolistitem.getChild("count").setEndTextElementListener(new AudioCountHandler(this));
                metadataaudiolistitem.getChild("thumbnail").setEndTextElementListener(new AudioThumbnailHandler(this));
                metadataaudiolistitem.getChild("thumbnailencodedurl").setEndTextElementListener(new AudioThumbnailUrlHandler(this));
            } else  if (PhotoItem.class == itemClazz) {
                // Photo metadata maps only shootingdate and count.
                metadataaudiolistitem.getChild("shootingdate").setEndTextElementListener(new PhotoShootingDateHandler(this));
                metadataaudiolistitem.getChild("count").setEndTextElementListener(new PhotoCountHandler(this));
            } else  if (StreamItem.class == itemClazz) {
                // videostreamlist maps eleven children of each metadatavideostream, including both
                // videostream and videostreamencodedurl.
                metadataaudiolistitem.getChild("formatid").setEndTextElementListener(new VideoStreamFormatHandler(this));
                metadataaudiolistitem.getChild("path").setEndTextElementListener(new VideoStreamPathHandler(this));
                metadataaudiolistitem.getChild("status").setEndTextElementListener(new VideoStreamCloudPathHandler(this));
                metadataaudiolistitem.getChild("width").setEndTextElementListener(new VideoStreamSizeHandler(this));
                metadataaudiolistitem.getChild("height").setEndTextElementListener(new VideoStreamCodeHandler(this));
                metadataaudiolistitem.getChild("vcodec").setEndTextElementListener(new VideoStreamNameHandler(this));
                metadataaudiolistitem.getChild("acodec").setEndTextElementListener(new VideoStreamTagHandler(this));
                metadataaudiolistitem.getChild("vbitrate").setEndTextElementListener(new VideoStreamVideoBitrateHandler(this));
                metadataaudiolistitem.getChild("abitrate").setEndTextElementListener(new VideoStreamAudioBitrateHandler(this));
                metadataaudiolistitem.getChild("videostream").setEndTextElementListener(new VideoStreamUrlHandler(this));
                metadataaudiolistitem.getChild("videostreamencodedurl").setEndTextElementListener(new VideoStreamEncodedUrlHandler(this));
            }
        }
    }
}
