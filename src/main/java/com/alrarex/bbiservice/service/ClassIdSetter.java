/*
 * Stores an element's text as the classid of the user in the ResponseHolder's payload, which must
 * be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class ClassIdSetter   implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    ClassIdSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * String.valueOf turns null text into the string "null", not null.
     */
    public void setClassId(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.classid = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setClassId(s, (ResponseHolder)obj);
    }
}
