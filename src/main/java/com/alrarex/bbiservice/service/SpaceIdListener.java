/*
 * Stores a clouditem's spaceid text unchanged on the FileItem in the parse holder's data field; a
 * null argument becomes the text "null" through String.valueOf.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class SpaceIdListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    SpaceIdListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setSpaceid(final String data, final ResponseHolder h) {
        ((FileItem) h.data).spaceid = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setSpaceid(data, (ResponseHolder) h);
    }
}
