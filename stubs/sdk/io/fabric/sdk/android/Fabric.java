/*
 * Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric), which is not served.
 * It only keeps the kits handed to it; no service is contacted.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
