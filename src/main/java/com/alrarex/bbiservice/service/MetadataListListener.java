/*
 * Start-element listener that ItemType attaches to a metadata list element; onStart ignores
 * attributes and holder and changes no state.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.StartElementListener;

import org.xml.sax.Attributes;

class MetadataListListener implements StartElementListener {
    final ItemType owner;

    MetadataListListener(final ItemType owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(final Attributes attributes, final Object h) {
    }
}
