// Stand-in for Fabric (io.fabric.sdk.android), which is not served here: with() sets it up once per
// process with the given kits; later calls return the same instance.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    public final Context context;
    public final List<Kit> kits;

    private Fabric(Context context, Kit... kits) {
        this.context = context.getApplicationContext();
        this.kits = Arrays.asList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null)
            singleton = new Fabric(context, kits);
        return singleton;
    }
}
