package androidx.lifecycle;

import android.content.Context;

/**
 * What androidx.startup's provider does at a process start (its resources are not built here):
 * ProcessLifecycleOwner attached to the application.
 */
public class ProcessStart {
    public static void run(Context context) {
        // Both inits are package-private, hence this package; the order matches the startup
        // initializer.
        LifecycleDispatcher.init(context);
        ProcessLifecycleOwner.init(context);
    }
}
