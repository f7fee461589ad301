/*
 * Stores a clouditem's createdate text, as an unparsed string, in the orgcreatedate field of the
 * FileItem held in the parse holder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgCreateDateListener implements TextElementListener {
    final ItemType owner;

    OrgCreateDateListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setOrgcreatedate(final String data, final ResponseHolder h) {
        ((FileItem) h.data).orgcreatedate = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setOrgcreatedate(data, (ResponseHolder) h);
    }
}
