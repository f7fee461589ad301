/*
 * Stores a clouditem's parentid text unchanged on the FileItem in the parse holder's data field,
 * as ItemType registers it for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ParentIdListener implements TextElementListener {
    final ItemType owner;

    ParentIdListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setParentid(final String data, final ResponseHolder h) {
        ((FileItem) h.data).parentid = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setParentid(data, (ResponseHolder) h);
    }
}
