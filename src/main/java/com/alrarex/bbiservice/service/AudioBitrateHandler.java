package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Parses the text into bitrate; empty or non-numeric text throws NumberFormatException.
 */
class AudioBitrateHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).bitrate = Integer.valueOf(value);
    }
}
