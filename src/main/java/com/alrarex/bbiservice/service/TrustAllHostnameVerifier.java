/*
 * Hostname verifier whose verify method returns true for every hostname and session.
 */
package com.alrarex.bbiservice.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
