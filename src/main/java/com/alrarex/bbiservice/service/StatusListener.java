package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.common.xml.parser.EndTextElementListener;

/**
 * Copies the clouditem status text onto the current FileItem. h must be a ResponseHolder.
 */
class StatusListener implements EndTextElementListener {
    final ItemType owner;

    StatusListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setStatus(final String data, final ResponseHolder h) {
        ((FileItem) h.data).status = String.valueOf(data);
    }

    @Override
    public void end(final String data, final Object h) {
        setStatus(data, (ResponseHolder) h);
    }
}
