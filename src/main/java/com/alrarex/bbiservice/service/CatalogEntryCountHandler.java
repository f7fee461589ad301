/*
 * Parses element text as a decimal int and stores it as totalCount of the ListResponse in
 * holder.payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class CatalogEntryCountHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    CatalogEntryCountHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 150", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).totalCount = Integer.valueOf(value);
    }
}
