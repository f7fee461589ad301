/*
 * Parses an element's text as an int and stores it as nooffolder in the user's metadata in a
 * UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NoOfFolderSetter2  implements com.obmemex.lib.xml.mapping.TextElementListener {
    final UserMapping mapping;

    NoOfFolderSetter2(UserMapping usermapping) {
        mapping = usermapping;
    }

    /**
     * Text such as "3" becomes 3. Text that is not an integer throws NumberFormatException, and a
     * null metadata throws NullPointerException.
     */
    public void setNoOfFolder(String s, ResponseHolder responseholder) {
        ((UserResponse)responseholder.payload).user.metadata.nooffolder = Integer.valueOf(Integer.parseInt(s));
    }

    @Override
    public void onText(String s, Object obj) {
        setNoOfFolder(s, (ResponseHolder)obj);
    }
}
