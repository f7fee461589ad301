/*
 * Copies the text of a clouditem's accesslevel element, where ItemType registers it, onto the
 * FileItem held in the parse holder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AccessLevelListener implements TextElementListener {
    final ItemType owner;

    AccessLevelListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setAccesslevel(final String data, final ResponseHolder h) {
        ((FileItem) h.data).accesslevel = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        // A holder of any other type fails here with ClassCastException.
        setAccesslevel(data, (ResponseHolder) h);
    }
}
