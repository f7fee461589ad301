/*
 * Unchecked exception, built either empty or with a message and cause.
 */
package com.alrarex.bbiservice.service;

public class ServiceRuntimeException extends RuntimeException {
    public ServiceRuntimeException() {
    }

    public ServiceRuntimeException(String str, Throwable th) {
        super(str, th);
    }
}
