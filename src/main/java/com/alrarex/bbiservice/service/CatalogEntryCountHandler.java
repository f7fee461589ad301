package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Writes totalCount on the list payload; non-numeric text throws NumberFormatException.
 */
class CatalogEntryCountHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    CatalogEntryCountHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).totalCount = Integer.valueOf(value);
    }
}
