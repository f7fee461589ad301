/*
 * Parses a clouditem's filesize text with Long.valueOf onto the FileItem in the parse holder's
 * data field, as ItemType registers it.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class FileSizeListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    FileSizeListener(final ItemType owner) {
        this.owner = owner;
    }

    /**
     * Empty or non-numeric text throws NumberFormatException.
     */
    public void setFilesize(final String data, final ResponseHolder h) {
        ((FileItem) h.data).filesize = Long.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setFilesize(data, (ResponseHolder) h);
    }
}
