/*
 * Parses the root's total element with Integer.valueOf and stores it as pageIndex on the
 * ListResponse in the holder's payload, not on the current item in data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class TotalListener implements TextElementListener {
    final ItemType owner;

    TotalListener(final ItemType owner) {
        this.owner = owner;
    }

    /**
     * Empty or non-numeric text throws NumberFormatException.
     */
    public void setTotal(final String data, final ResponseHolder h) {
        ((ListResponse) h.payload).pageIndex = Integer.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setTotal(data, (ResponseHolder) h);
    }
}
