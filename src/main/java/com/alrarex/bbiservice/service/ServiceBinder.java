/*
 * Binder that holds the BackgroundDownloadService given at construction for code in this package.
 */
package com.alrarex.bbiservice.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final BackgroundDownloadService service;

    public ServiceBinder(BackgroundDownloadService service) {
        this.service = service;
    }
}
