/*
 * Chooses the object that later text listeners fill: it finds or creates an item keyed by the id
 * attribute, records it in the ListResponse in holder.payload, and points holder.data at it, or at
 * a new VideoStream inside "videostreamlist".
 */
package com.alrarex.bbiservice.service;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.ListResponse;
import com.alrarex.bbiservice.model.StreamItem;
import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.StartElementListener;

class ItemElementHandler implements StartElementListener<ResponseHolder> {
    final ItemType parser;
    private final String listTag;
    /**
     * Must have a no-argument constructor and be a FileItem, and a StreamItem when listTag is
     * "videostreamlist".
     */
    private final Class itemType;

    ItemElementHandler(ItemType parser, Class itemType, String listTag) {
        this.parser = parser;
        this.itemType = itemType;
        this.listTag = listTag;
    }

    @Override
    public void onStart(Attributes attributes, ResponseHolder holder) {
        String id = attributes.getValue("id");
        Object item = null;
        // reuse an item already seen with the same id
        if(StringUtils.isNotBlank(id)) {
            item = (FileItem)((ListResponse)holder.payload).itemsById.get(id);
        }

        // For two elements with id "a", the second reuses the first object, so items holds one
        // entry and later fields overwrite earlier ones.
        if(item == null) {
            try {
                item = (FileItem)this.itemType.newInstance();
                ((FileItem)item).id = id;
                ((ListResponse)holder.payload).items.add((FileItem)item);
                // A blank id is added but never indexed, so every such element creates a new item.
                if(StringUtils.isNotBlank(id)) {
                    ((ListResponse)holder.payload).itemsById.put(id, (FileItem)item);
                }
            } catch (IllegalAccessException e) {
                // A failed instantiation is ignored and item stays null.
                ;
            } catch (InstantiationException e) {
                ;
            }
        }

        // inside a stream list the current target is the stream of the given format
        if("videostreamlist".equals(this.listTag)) {
            String formatId = attributes.getValue("formatid");
            // A later stream with the same formatid replaces the earlier one in streamDataMap.
            holder.data = new VideoStream(formatId);
            ((StreamItem)item).streamDataMap.put(formatId, (VideoStream)holder.data);
        } else {
            holder.data = item;
        }

    }
}
