// Stand-in for Crashlytics (com.crashlytics.android), which is not served here: the crash-report kit
// handed to Fabric.with; no reports leave this machine.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
