// Stand-in for com.crashlytics.android.Crashlytics, which no registry serves: a Fabric kit that
// reports nothing; crashes go wherever the platform sends them.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
