/*
 * Converts a clouditem's hierarchylevel text with Integer.valueOf and stores it on the FileItem in
 * the parse holder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class HierarchyLevelListener implements TextElementListener {
    final ItemType owner;

    HierarchyLevelListener(final ItemType owner) {
        this.owner = owner;
    }

    /**
     * Empty or non-numeric text throws NumberFormatException.
     */
    public void setHierarchylevel(final String data, final ResponseHolder h) {
        ((FileItem) h.data).hierarchylevel = Integer.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setHierarchylevel(data, (ResponseHolder) h);
    }
}
