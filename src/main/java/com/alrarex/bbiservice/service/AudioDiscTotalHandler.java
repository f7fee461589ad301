/*
 * Parses element text as a decimal int and stores it as noofdisc of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioDiscTotalHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioDiscTotalHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 2", "" or null throw NumberFormatException here.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).noofdisc = Integer.valueOf(value);
    }
}
