// Stand-in for io.fabric.sdk.android.Fabric, which no registry serves: Fabric.with accepts its
// kits and starts nothing; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
