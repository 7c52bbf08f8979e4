// A plain stand-in for the sign-in service's SDK, which the app's code calls; nothing real happens.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
