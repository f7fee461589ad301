package com.alrarex.bbiservice.service;

import com.obmemex.common.xml.parser.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Registered on the metadata list element. Its start does nothing, and items are handled per
 * metadata entry.
 */
class MetadataListListener implements StartElementListener {
    final ItemType owner;

    MetadataListListener(final ItemType owner) {
        this.owner = owner;
    }

    @Override
    public void start(final Attributes attributes, final Object h) {
    }
}
