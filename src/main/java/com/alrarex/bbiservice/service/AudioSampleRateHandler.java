/*
 * Parses element text as a decimal int and stores it as samplerate of the AudioItem in
 * holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioSampleRateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioSampleRateHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 44100", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).samplerate = Integer.valueOf(value);
    }
}
