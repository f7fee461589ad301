/*
 * Stores a clouditem's userid text unchanged on the FileItem in the parse holder's data field, as
 * ItemType registers it for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class UserIdListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    UserIdListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setUserid(final String data, final ResponseHolder h) {
        ((FileItem) h.data).userid = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setUserid(data, (ResponseHolder) h);
    }
}
