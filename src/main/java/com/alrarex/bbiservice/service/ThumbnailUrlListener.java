/*
 * Stores a clouditem's thumbnailencodedurl text on the FileItem in the parse holder's data field;
 * the same tag inside video or audio metadata uses other handlers.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ThumbnailUrlListener implements TextElementListener {
    final ItemType owner;

    ThumbnailUrlListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setThumbnailencodedurl(final String data, final ResponseHolder h) {
        ((FileItem) h.data).thumbnailencodedurl = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setThumbnailencodedurl(data, (ResponseHolder) h);
    }
}
