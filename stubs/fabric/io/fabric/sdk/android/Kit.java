// Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served here: the base class of what
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
