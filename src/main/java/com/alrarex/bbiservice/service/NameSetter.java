/*
 * Stores an element's text as the name of the FileItem held in the ResponseHolder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;

class NameSetter implements com.obmemex.lib.xml.mapping.TextElementListener {
    final ItemType itemType;

    NameSetter(ItemType itemtype) {
        itemType = itemtype;
    }

    /**
     * If data is null this throws NullPointerException, and if data is not a FileItem the cast
     * throws ClassCastException.
     */
    public void setName(String s, ResponseHolder responseholder) {
		((FileItem) responseholder.data).name = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setName(s, (ResponseHolder)obj);
    }
}
