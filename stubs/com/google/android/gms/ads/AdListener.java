// A plain stand-in for the ad service's ad event listener, which the app's code calls; nothing real
// happens: the stand-in ads never load, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
