/*
 * Stores element text as the composer of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioComposerHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioComposerHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null" here.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).composer = String.valueOf(value);
    }
}
