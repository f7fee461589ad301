/*
 * Stores element text as thumbnailencodedurl of the AudioItem in holder.data, without decoding it.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioThumbnailUrlHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioThumbnailUrlHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).thumbnailencodedurl = String.valueOf(value);
    }
}
