// Stand-in for io.fabric.sdk.android.Kit (Fabric), which no registry serves: what Fabric.with
// takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
