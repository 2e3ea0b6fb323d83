/*
 * Plain stand-in for the GCM helper library's GCMRegistrar (a push service, served by no registry
 * here): registration is accepted and nothing is sent anywhere.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
    }
}
