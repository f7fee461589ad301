/*
 * Parses an element's text as an int and stores it as the height of the VideoStream held in the
 * ResponseHolder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;

class IntSetterH implements com.obmemex.lib.xml.mapping.TextElementListener {
    final ItemType itemType;

    IntSetterH(ItemType itemtype) {
        itemType = itemtype;
    }

    /**
     * If data is not a VideoStream the cast throws ClassCastException, and text that is not a
     * number throws NumberFormatException.
     */
    public void setH(String s, ResponseHolder responseholder) {
        ((VideoStream)responseholder.data).height = Integer.valueOf(Integer.parseInt(s));
    }

    @Override
    public void onText(String s, Object obj) {
        setH(s, (ResponseHolder)obj);
    }
}
