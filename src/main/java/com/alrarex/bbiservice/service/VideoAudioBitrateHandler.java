package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Audio bitrate is kept as text here, unlike AudioItem's numeric bitrate.
 */
class VideoAudioBitrateHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoAudioBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).abitrate = String.valueOf(value);
    }
}
