/*
 * Stores element text as the album of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioAlbumHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioAlbumHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).album = String.valueOf(value);
    }
}
