// Stand-in for the FMOD audio engine's Java side: holds the context it is started with.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized boolean checkInit() {
        return context != null;
    }

    public static synchronized void close() {
        context = null;
    }
}
