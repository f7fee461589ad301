/*
 * Parses element text as a decimal int and stores it as trackno of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioTrackNumberHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioTrackNumberHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 7", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).trackno = Integer.valueOf(value);
    }
}
