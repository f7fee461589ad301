/*
 * Stores a clouditem's thumbnail text on the FileItem in the parse holder's data field; audio
 * metadata thumbnails go to AudioThumbnailHandler instead.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ThumbnailListener implements TextElementListener {
    final ItemType owner;

    ThumbnailListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setThumbnail(final String data, final ResponseHolder h) {
        ((FileItem) h.data).thumbnail = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setThumbnail(data, (ResponseHolder) h);
    }
}
