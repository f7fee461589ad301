/*
 * Stores a clouditem's status text on the FileItem in the parse holder's data field; status inside
 * video and stream metadata goes to other handlers.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class StatusListener implements TextElementListener {
    final ItemType owner;

    StatusListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setStatus(final String data, final ResponseHolder h) {
        ((FileItem) h.data).status = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setStatus(data, (ResponseHolder) h);
    }
}
