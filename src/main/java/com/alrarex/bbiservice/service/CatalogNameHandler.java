package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Writes the element text into the list payload's sortField.
 */
class CatalogNameHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    CatalogNameHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).sortField = String.valueOf(value);
    }
}
