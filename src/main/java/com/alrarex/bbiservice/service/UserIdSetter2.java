/*
 * Stores an element's text as the id of the user in the ResponseHolder's payload, which must be a
 * UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class UserIdSetter2 implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    UserIdSetter2(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setId(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.id = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setId(s, (ResponseHolder)obj);
    }
}
