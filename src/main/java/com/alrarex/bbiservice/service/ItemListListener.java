package com.alrarex.bbiservice.service;

import com.obmemex.common.xml.parser.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Registered on the root list element. Its start does nothing.
 */
class ItemListListener implements StartElementListener {
    final ItemType owner;

    ItemListListener(final ItemType owner) {
        this.owner = owner;
    }

    @Override
    public void start(final Attributes attributes, final Object h) {
    }
}
