// A stand-in for chilkat's message set (com.chilkatsoft.d, obfuscated name as the eFax tasks call
// it): the UIDs that the IMAP stand-in c returns for a mailbox.
package com.chilkatsoft;

public class d {
    private final int[] ids;

    d(int[] ids) {
        this.ids = ids;
    }

    /** Count. */
    public int b() {
        return ids.length;
    }

    /** Id at index i. */
    public int a(int i) {
        return ids[i];
    }
}
