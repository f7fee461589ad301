/*
 * Parses an element's text as an int and stores it as nooffile in the user's metadata in a
 * UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NoOfFileSetter2 implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    NoOfFileSetter2(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Text such as "12" becomes 12. Text that is not an integer throws NumberFormatException, and
     * a null metadata throws NullPointerException.
     */
    public void setNoOfFile(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.metadata.nooffile = Integer.valueOf(Integer.parseInt(s));
    }

    @Override
    public void onText(String s, Object obj) {
        setNoOfFile(s, (ResponseHolder)obj);
    }
}
