/*
 * Parses element text as a decimal int and stores it as pageSize of the ListResponse in
 * holder.payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class CatalogCountHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    CatalogCountHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 20", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).pageSize = Integer.valueOf(value);
    }
}
