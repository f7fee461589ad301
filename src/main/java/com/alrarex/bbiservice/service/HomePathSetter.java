/*
 * Stores an element's text as the homepath of the user in the ResponseHolder's payload, which must
 * be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class HomePathSetter   implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    HomePathSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setHomePath(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.homepath = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setHomePath(s, (ResponseHolder)obj);
    }
}
