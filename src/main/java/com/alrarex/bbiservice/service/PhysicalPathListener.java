/*
 * Stores a clouditem's physicalpath text unchanged on the FileItem in the parse holder's data
 * field; its sibling logicalpath goes to LogicalPathListener.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class PhysicalPathListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    PhysicalPathListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setPhysicalpath(final String data, final ResponseHolder h) {
        ((FileItem) h.data).physicalpath = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setPhysicalpath(data, (ResponseHolder) h);
    }
}
