/*
 * Stores element text as the albumartist of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioAlbumArtistHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioAlbumArtistHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).albumartist = String.valueOf(value);
    }
}
