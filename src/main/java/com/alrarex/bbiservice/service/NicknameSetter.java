/*
 * Stores an element's text as the nickname of the user in the ResponseHolder's payload, which must
 * be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NicknameSetter  implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    NicknameSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setNickname(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.nickname = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setNickname(s, (ResponseHolder)obj);
    }
}
