/*
 * Stores an element's text as the codec of the VideoStream held in the ResponseHolder's data
 * field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;

class StringSetterJ implements com.obmemex.lib.xml.mapping.TextElementListener {
    final ItemType itemType;

    StringSetterJ(ItemType itemtype) {
        itemType = itemtype;
    }

    /**
     * If data is null this throws NullPointerException, and if data is not a VideoStream the cast
     * throws ClassCastException.
     */
    public void setJ(String s, ResponseHolder responseholder) {
        ((VideoStream)responseholder.data).codec = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setJ(s, (ResponseHolder)obj);
    }
}
