/*
 * Stores element text as the genre of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioGenreHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioGenreHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).genre = String.valueOf(value);
    }
}
