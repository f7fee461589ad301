package com.alrarex.bbiservice.service;

import com.obmemex.util.xml.handler.EndElementCallback;

/**
 * Element ends need no work: the text handlers have already written into holder.data.
 */
class EndElementHandler implements EndElementCallback<ResponseHolder> {
    final ItemType parser;

    EndElementHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void end(ResponseHolder holder) {
    }
}
