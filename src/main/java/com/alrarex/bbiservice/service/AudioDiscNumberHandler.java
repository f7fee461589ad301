/*
 * Parses element text as a decimal int and stores it as discno of the AudioItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioDiscNumberHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioDiscNumberHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 1", "" or null throw NumberFormatException here.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).discno = Integer.valueOf(value);
    }
}
