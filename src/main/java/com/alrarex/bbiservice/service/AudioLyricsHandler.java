/*
 * Stores element text as the lyrics of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioLyricsHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioLyricsHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).lyrics = String.valueOf(value);
    }
}
