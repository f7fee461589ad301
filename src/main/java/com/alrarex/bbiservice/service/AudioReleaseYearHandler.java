/*
 * Stores element text, unparsed, as yearoFrelease of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioReleaseYearHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioReleaseYearHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).yearoFrelease = String.valueOf(value);
    }
}
