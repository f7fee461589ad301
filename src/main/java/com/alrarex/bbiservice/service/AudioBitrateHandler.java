/*
 * Parses element text as a decimal int and stores it as the bitrate of the AudioItem in
 * holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioBitrateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 320", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).bitrate = Integer.valueOf(value);
    }
}
