/*
 * Checked exception carrying an integer result code beside its message, with a shared static
 * default of -100.
 */
package com.alrarex.bbiservice.service;

public class ServiceException3 extends Exception {
    public static int DEFAULT_RESULT_CODE = -100;
    private int resultcode;

    public ServiceException3(int i, String str) {
        super(str);
        this.resultcode = i;
    }

    public int getResultCode() {
        return this.resultcode;
    }
}
