/*
 * Stores an element's text as the lastname of the user in the ResponseHolder's payload, which must
 * be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class LastNameSetter implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    LastNameSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setLastName(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.lastname = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setLastName(s, (ResponseHolder)obj);
    }
}
