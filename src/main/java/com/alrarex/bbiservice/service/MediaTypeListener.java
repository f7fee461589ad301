/*
 * Stores a clouditem's mediatype text unchanged on the FileItem in the parse holder's data field,
 * as ItemType registers it for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class MediaTypeListener implements TextElementListener {
    final ItemType owner;

    MediaTypeListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setMediatype(final String data, final ResponseHolder h) {
        ((FileItem) h.data).mediatype = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setMediatype(data, (ResponseHolder) h);
    }
}
