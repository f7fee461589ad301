/*
 * Sets availability on the FileItem in the parse holder's data field from a clouditem's
 * availability text, converted by ValueParser.parse rather than stored raw.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;
import com.obmemex.lib.xml.mapping.ValueParser;

class AvailabilityListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    AvailabilityListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setAvailability(final String data, final ResponseHolder h) {
        ((FileItem) h.data).availability = ValueParser.parse(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        // Both casts assume the holder's data is a FileItem when this end-text event fires.
        setAvailability(data, (ResponseHolder) h);
    }
}
