/*
 * Stores an element's text, parsed as a double, as the account quota of the user in the holder's
 * payload, which must be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class AccountQuotaSetter  implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    AccountQuotaSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Double.parseDouble throws NumberFormatException on text that is not a number and
     * NullPointerException on null text.
     */
    public void setAccountQuota(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.accountquota = Double.parseDouble(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setAccountQuota(s, (ResponseHolder)obj);
    }
}
