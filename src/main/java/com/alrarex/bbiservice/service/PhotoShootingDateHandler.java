/*
 * Stores element text as shootingdate of the PhotoItem in holder.data, kept as text rather than
 * parsed into a date.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.PhotoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class PhotoShootingDateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    PhotoShootingDateHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a PhotoItem; null text becomes "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((PhotoItem)holder.data).shootingdate = String.valueOf(value);
    }
}
