/*
 * Stores element text as thumbnailencodedurl of the VideoItem in holder.data, without decoding it.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoThumbnailUrlHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoThumbnailUrlHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a VideoItem; null text becomes the string "null" here.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).thumbnailencodedurl = String.valueOf(value);
    }
}
