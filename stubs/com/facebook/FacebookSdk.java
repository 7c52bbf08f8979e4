// A plain stand-in for the sign-in service's SDK, which the app's code calls; nothing real happens:
// it only remembers that it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean sdkInitialized = false;

    public static void sdkInitialize(Context applicationContext) {
        sdkInitialized = true;
    }
}
