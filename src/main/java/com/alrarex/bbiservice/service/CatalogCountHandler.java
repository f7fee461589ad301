package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Writes pageSize on the list payload; non-numeric text throws NumberFormatException.
 */
class CatalogCountHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    CatalogCountHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).pageSize = Integer.valueOf(value);
    }
}
