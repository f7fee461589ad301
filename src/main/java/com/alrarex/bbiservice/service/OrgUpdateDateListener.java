package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.common.xml.parser.EndTextElementListener;

/**
 * Stores the updatedate text unparsed on the current FileItem. Null text becomes the string
 * "null".
 */
class OrgUpdateDateListener implements EndTextElementListener {
    final ItemType owner;

    OrgUpdateDateListener(final ItemType owner) {
        this.owner = owner;
    }

    public void setOrgupdatedate(final String data, final ResponseHolder h) {
        ((FileItem) h.data).orgupdatedate = String.valueOf(data);
    }

    @Override
    public void end(final String data, final Object h) {
        setOrgupdatedate(data, (ResponseHolder) h);
    }
}
