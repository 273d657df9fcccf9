package org.ralvoto.messages.vacard;

import android.os.Binder;

/**
 * Gives a bound client the running VCardService.
 */
public class VCardServiceBinder extends Binder {
    private final VCardService service;

    VCardServiceBinder(VCardService service) {
        this.service = service;
    }

    public VCardService getService() {
        return service;
    }
}
