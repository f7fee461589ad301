/*
 * Stores a clouditem's structuraltype text unchanged on the FileItem in the parse holder's data
 * field, as registered by ItemType for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class StructuralTypeListener implements TextElementListener {
    final ItemType owner;

    StructuralTypeListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setStructuraltype(final String data, final ResponseHolder h) {
        ((FileItem) h.data).structuraltype = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setStructuraltype(data, (ResponseHolder) h);
    }
}
