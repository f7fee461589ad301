/*
 * Stores element text as sortOrder of the ListResponse in holder.payload, not of the current item.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ListResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class CatalogGroupHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    CatalogGroupHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.payload to be a ListResponse; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((ListResponse)holder.payload).sortOrder = String.valueOf(value);
    }
}
