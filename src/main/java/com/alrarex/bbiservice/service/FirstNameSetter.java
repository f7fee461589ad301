/*
 * Stores an element's text as the firstname of the user in the ResponseHolder's payload, which
 * must be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class FirstNameSetter implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    FirstNameSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setFirstName(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.firstname = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setFirstName(s, (ResponseHolder)obj);
    }
}
