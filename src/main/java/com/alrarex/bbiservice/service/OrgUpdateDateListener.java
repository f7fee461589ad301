/*
 * Stores a clouditem's updatedate text, as an unparsed string, in the orgupdatedate field of the
 * FileItem held in the parse holder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgUpdateDateListener implements TextElementListener {
    final ItemType owner;

    OrgUpdateDateListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setOrgupdatedate(final String data, final ResponseHolder h) {
        ((FileItem) h.data).orgupdatedate = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setOrgupdatedate(data, (ResponseHolder) h);
    }
}
