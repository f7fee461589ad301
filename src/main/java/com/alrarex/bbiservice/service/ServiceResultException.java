/*
 * ServiceException3 subclass passing its result code and message straight through.
 */
package com.alrarex.bbiservice.service;

public class ServiceResultException extends ServiceException3 {
    public ServiceResultException(int i, String str) {
        super(i, str);
    }
}
