/*
 * Start-element listener that ItemType attaches to the list element under each root; onStart
 * ignores its attributes and holder, so the event changes no state.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.StartElementListener;

import org.xml.sax.Attributes;

class ClouditemListListener implements StartElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    ClouditemListListener(final ItemType owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(final Attributes attributes, final Object h) {
    }
}
