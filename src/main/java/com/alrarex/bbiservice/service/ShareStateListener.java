/*
 * Stores a clouditem's sharestate text unchanged on the FileItem in the parse holder's data field,
 * as ItemType registers it for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ShareStateListener implements TextElementListener {
    final ItemType owner;

    ShareStateListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setSharestate(final String data, final ResponseHolder h) {
        ((FileItem) h.data).sharestate = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setSharestate(data, (ResponseHolder) h);
    }
}
