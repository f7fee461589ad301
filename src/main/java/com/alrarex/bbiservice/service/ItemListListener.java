/*
 * Start-element listener that ItemType attaches to each list's root element; onStart ignores
 * attributes and holder, so the element's start changes nothing.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.StartElementListener;

import org.xml.sax.Attributes;

class ItemListListener implements StartElementListener {
    final ItemType owner;

    ItemListListener(final ItemType owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(final Attributes attributes, final Object h) {
    }
}
