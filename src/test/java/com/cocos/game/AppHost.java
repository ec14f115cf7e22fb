package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.cocos.lib.JsbBridgeWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the app as Android and the game's script would, for the tests and for AppConsole: starts
 * activities as they are asked for, sends script events to the app's listeners, keeps each event
 * that the app dispatches to the script, and idles the main looper while background work posts back.
 */
public class AppHost {
    /** Each event the app dispatched to the script: {name, argument or null}. */
    public final List<String[]> events = new CopyOnWriteArrayList<>();
    public final List<Intent> otherIntents = new ArrayList<>();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;

    public AppHost(PrintStream out) {
        this.out = out;
        JsbBridgeWrapper.scriptReceiver = (name, arg) -> {
            events.add(new String[]{name, arg});
            print(arg == null ? name : name + " " + arg);
        };
    }

    private void print(String line) {
        if (out != null) out.println(line);
    }

    /** The launcher intent, as Android sends it; then the activities it starts. */
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        start(launcher);
        pump();
    }

    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            otherIntents.add(intent);
            print("intent " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) top.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (top != null) top.stop();
        stack.push(controller);
        print("activity " + type.getSimpleName());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** A script event, as the script sends it. */
    public void send(String name, String arg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(name, arg);
        pump();
    }

    /** Idles the main looper (moving the clock on) while activities are asked for or finish. */
    public void pump() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                print("finished " + done.get().getClass().getSimpleName());
                if (!stack.isEmpty()) stack.peek().restart().resume().topActivityResumed(true);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void back() {
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump();
    }

    public void network(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        shadowOf(cm).setDefaultNetworkActive(connected);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (connected) callback.onAvailable(ShadowNetwork.newInstance(1));
            else callback.onLost(ShadowNetwork.newInstance(1));
        }
        pump();
    }

    /** The app to the background (home key) and back. */
    public void background() {
        stack.peek().pause().stop();
        pump();
    }

    public void foreground() {
        stack.peek().restart().resume().topActivityResumed(true);
        pump();
    }

    /** The argument of the last event of that name, or null. */
    public String last(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) return events.get(i)[1] == null ? "" : events.get(i)[1];
        }
        return null;
    }
}
