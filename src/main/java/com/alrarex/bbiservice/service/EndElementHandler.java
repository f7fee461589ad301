/*
 * End-of-element listener whose onEnd does nothing, leaving holder.data and holder.payload as they
 * were.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.EndElementListener;

class EndElementHandler implements EndElementListener<ResponseHolder> {
    final ItemType parser;

    EndElementHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void onEnd(ResponseHolder holder) {
    }
}
