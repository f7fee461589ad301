/*
 * Stores an element's text as the storageusage string of the user in the ResponseHolder's payload,
 * which must be a UserResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class StorageUsageSetter implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    StorageUsageSetter(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Null text becomes the string "null" through String.valueOf.
     */
    public void setStorageUsage(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.storageusage = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object obj) {
        setStorageUsage(s, (ResponseHolder)obj);
    }
}
