package androidx.lifecycle;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * What androidx.startup's provider does at a process start (its resources are not built here):
 * ProcessLifecycleOwner attached, its activity counts as in a new process (an earlier test's activities stay).
 */
public class ProcessStart {
    public static void run(Context context) {
        try {
            Object owner = ProcessLifecycleOwner.get();
            for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
                field.setAccessible(true);
                if (field.getType() == int.class) field.setInt(owner, 0); else field.setBoolean(owner, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LifecycleDispatcher.init(context);
        ProcessLifecycleOwner.init(context);
    }
}
