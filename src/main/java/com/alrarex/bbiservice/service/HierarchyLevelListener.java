package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.common.xml.parser.EndTextElementListener;

/**
 * Parses hierarchylevel as an int. Empty or non-numeric text throws NumberFormatException out of
 * the listener.
 */
class HierarchyLevelListener implements EndTextElementListener {
    final ItemType owner;

    HierarchyLevelListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setHierarchylevel(final String data, final ResponseHolder h) {
        ((FileItem) h.data).hierarchylevel = Integer.valueOf(data);
    }

    @Override
    public void end(final String data, final Object h) {
        setHierarchylevel(data, (ResponseHolder) h);
    }
}
