/*
 * Stores an element's text as the profile of the VideoStream held in the ResponseHolder's data
 * field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;

class StringSetterK implements com.obmemex.lib.xml.mapping.TextElementListener {
    final ItemType itemType;

    StringSetterK(ItemType itemtype) {
        itemType = itemtype;
    }

    /**
     * If data is null this throws NullPointerException, and if data is not a VideoStream the cast
     * throws ClassCastException.
     */
    public void setK(String s, ResponseHolder responseholder) {
        ((VideoStream)responseholder.data).profile = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setK(s, (ResponseHolder)obj);
    }
}
