/*
 * Parses element text as a decimal int and stores it as the count of the PhotoItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.PhotoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class PhotoCountHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    PhotoCountHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 12", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((PhotoItem)holder.data).count = Integer.valueOf(value);
    }
}
