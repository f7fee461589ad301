package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.PhotoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Shooting date is kept as text, so no date parsing happens here.
 */
class PhotoShootingDateHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    PhotoShootingDateHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((PhotoItem)holder.data).shootingdate = String.valueOf(value);
    }
}
