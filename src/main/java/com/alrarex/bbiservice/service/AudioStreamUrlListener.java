/*
 * Stores a clouditem's audiostreamencodedurl text, as registered by ItemType, on the FileItem in
 * the parse holder's data field.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FileItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioStreamUrlListener implements TextElementListener {
    @SuppressWarnings("unused")
    final ItemType owner;

    AudioStreamUrlListener(final ItemType owner) {
        this.owner = owner;
    }

    /**
     * String.valueOf turns a null argument into the text "null" instead of leaving the field null.
     */
    public void setAudiostreamencodedurl(final String data, final ResponseHolder h) {
        ((FileItem) h.data).audiostreamencodedurl = String.valueOf(data);
    }

    @Override
    public void onText(final String data, final Object h) {
        setAudiostreamencodedurl(data, (ResponseHolder) h);
    }
}
