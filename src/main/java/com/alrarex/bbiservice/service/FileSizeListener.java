package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.common.xml.parser.EndTextElementListener;

/**
 * Parses filesize as a long. Empty or non-numeric text throws NumberFormatException out of the
 * listener.
 */
class FileSizeListener implements EndTextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    FileSizeListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setFilesize(final String data, final ResponseHolder h) {
        ((FileItem) h.data).filesize = Long.valueOf(data);
    }

    @Override
    public void end(final String data, final Object h) {
        setFilesize(data, (ResponseHolder) h);
    }
}
