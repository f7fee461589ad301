/*
 * Stores a clouditem's orgpath text unchanged on the FileItem in the parse holder's data field;
 * ItemType registers it for every list kind.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgPathListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    OrgPathListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setOrgpath(final String data, final ResponseHolder h) {
        ((FileItem) h.data).orgpath = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setOrgpath(data, (ResponseHolder) h);
    }
}
