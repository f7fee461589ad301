/*
 * Stores a clouditem's logicalpath text on the FileItem in the parse holder's data field;
 * FolderInfoService later sends this value as its path parameter.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class LogicalPathListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    LogicalPathListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setLogicalpath(final String data, final ResponseHolder h) {
        ((FileItem) h.data).logicalpath = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setLogicalpath(data, (ResponseHolder) h);
    }
}
