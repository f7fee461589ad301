/*
 * Stores a clouditem's id text on the FileItem in the parse holder's data field; ItemType
 * registers it only for clouditem, while audio metadata ids go to AudioIdHandler.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class IdListener implements TextElementListener {
    final ItemType owner;

    IdListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setId(final String data, final ResponseHolder h) {
        ((FileItem) h.data).id = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setId(data, (ResponseHolder) h);
    }
}
