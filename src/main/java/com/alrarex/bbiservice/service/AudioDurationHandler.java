/*
 * Stores element text, unparsed, as the duration of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioDurationHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioDurationHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).duration = String.valueOf(value);
    }
}
