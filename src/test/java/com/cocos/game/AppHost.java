package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import androidx.lifecycle.ProcessStart;

import com.brarinex.base.net.ex.NetExManager;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tencent.bugly.crashreport.CrashReport;

import gameserver.GameServer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hosts the app as Android and the game's script would, for the tests and for AppConsole: starts
 * activities as they are asked for, sends script events to the app's listeners, keeps each event
 * that the app dispatches to the script, and idles the main looper while background work posts back.
 */
public class AppHost {
    /** Each event the app dispatched to the script: {name, argument or null}. */
    public final List<String[]> events = new CopyOnWriteArrayList<>();
    /**
     * These are intents for activities this app does not have, kept in the order asked for, so the
     * newest is last.
     */
    public final List<Intent> otherIntents = new ArrayList<>();
    /**
     * The top activity is at the head: push adds and peek reads the top.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Notifications are compared by identity, so each posted object prints once even though every
     * pump sees all active ones again.
     */
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream out;
    /**
     * Created on first use; see messaging().
     */
    private RyhthmRushFirebaseMessagingService messaging;

    public AppHost(PrintStream out) {
        this.out = out;
        // Bugly's uploads go to this machine, where nothing listens: its reports stay in its database.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        // Every dispatched event is recorded even when out is null; only the printing depends on
        // out.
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
        // This runs before the process start and the first activity, so their requests already go
        // to the local server.
        localServers();
        // as at a process start on a device: the wall clock is the same for Android as for the app
        // (Robolectric's starts at 1970), and the manifest's startup provider runs (ProcessLifecycleOwner)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ProcessStart.run(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        start(launcher);
        // Idles the looper so the activities the splash starts are created too.
        pump();
    }

    /**
     * The game server stand-in on this machine (started here unless game.server.url is set), which also
     * takes the tracking SDK's uploads: its requests go there instead of to the SDK's log host.
     */
    private void localServers() {
        try {
            // The property is set once, so later hosts in the same JVM reuse the same server.
            if (System.getProperty("game.server.url") == null) System.setProperty("game.server.url", GameServer.start().url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Each request keeps its path and query but goes over http to the local server's host and
        // port, whatever its own scheme and host were.
        HttpUrl local = HttpUrl.get(System.getProperty("game.server.url"));
        NetExManager.getInstance().initWithBuilder(app, new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build())));
    }

    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // An intent with no component throws here as well, as does one naming a class that is
            // not present. Either way it is treated as another app's activity.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            otherIntents.add(intent);
            String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // The line shows the permission names for a permission request, the target's action
            // and type for a chooser, and otherwise the data.
            print("intent " + intent.getAction() + " " + (permissions != null ? Arrays.toString(permissions)
                    : target != null ? target.getAction() + " " + target.getType() : intent.getDataString()));
            return;
        }
        // For a singleTask activity already on the stack, everything above it is finished and it
        // gets onNewIntent instead of a new instance.
        if (singleTask(intent)) {
            for (ActivityController<? extends Activity> old : stack) {
                if (old.get().getClass() != type) continue;
                // Iteration runs from the top down, so this finishes exactly the activities above
                // old.
                for (ActivityController<? extends Activity> above : stack) {
                    if (above == old) break;
                    above.get().finish();
                }
                // pump pops the finished activities and resumes the next one down before the new
                // intent is delivered.
                pump();
                print("new intent " + type.getSimpleName());
                old.newIntent(intent);
                return;
            }
        }
        ActivityController<? extends Activity> top = stack.peek();
        // This is the order on a device: the old top is paused before the new activity is created
        // and stopped only after it is resumed.
        if (top != null) top.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (top != null) top.stop();
        stack.push(controller);
        print("activity " + type.getSimpleName());
    }

    private boolean singleTask(Intent intent) {
        try {
            // An activity the package manager does not know is launched normally.
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Activity top() {
        // Returns null when no activity is on the stack.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** A script event, as the script sends it. */
    public void send(String name, String arg) {
        // Pumping after the dispatch lets the app's answers arrive before callers read events.
        JsbBridgeWrapper.getInstance().dispatchEventToNative(name, arg);
        pump();
    }

    /** Idles the main looper (moving the clock on) while activities are asked for or finish. */
    public void pump() {
        // Each pump moves the looper clock 40 × 100 ms = 4 s. It also sleeps about 40 × 5 ms of
        // real time so background threads can post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                // Only new notification objects print, along with the data extra in their content
                // intent.
                if (notifications.add(posted.getNotification())) print("notification " + posted.getId() + " "
                        + shadowOf(posted.getNotification().contentIntent).getSavedIntent().getParcelableExtra("intent_notification_data"));
            }
            // Only finishing activities at the top are popped. One lower down waits until those
            // above it are gone.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                print("finished " + done.get().getClass().getSimpleName());
                // The activity now on top returns as it would when the one above it closes.
                if (!stack.isEmpty()) stack.peek().restart().resume().topActivityResumed(true);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the pump early.
                return;
            }
        }
    }

    public void back() {
        Activity activity = top();
        // Both halves of the key press are sent, as a device sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump();
    }

    public void network(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Robolectric tells the callbacks whose request matches (the default network's, not the VPN's)
        // when a network's capabilities are set: the network in use first, then its loss or the new one.
        Network before = cm.getActiveNetwork();
        if (before != null) shadowOf(cm).setNetworkCapabilities(before, cm.getNetworkCapabilities(before));
        // A disconnect is shown as no active network info, and a connection as Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        Network now = cm.getActiveNetwork();
        if (before != null) shadowOf(cm).setNetworkCapabilities(before, cm.getNetworkCapabilities(before));
        if (now != null) shadowOf(cm).setNetworkCapabilities(now, cm.getNetworkCapabilities(now));
        pump();
    }

    /** A VPN network comes up (on) or goes (off). */
    public void vpn(boolean on) {
        // Both on and off use network id 9, so off replaces the VPN capabilities set by on.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(on ? NetworkCapabilities.TRANSPORT_VPN : NetworkCapabilities.TRANSPORT_WIFI);
        // These are the capabilities a plain network request asks for, so callbacks registered
        // with one are told of this network.
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED, ShadowNetworkCapabilities.NET_CAPABILITY_NOT_BANDWIDTH_CONSTRAINED}) {
            shadowOf(caps).addCapability(capability);
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkCapabilities(ShadowNetwork.newInstance(9), caps);
        pump();
    }

    /** A Remote Config update from the server: the key gets the value. */
    public void config(String key, String value) {
        // The pump lets the app's update listener run and answer the script.
        FirebaseRemoteConfig.getInstance().updateFromServer(Collections.singletonMap(key, value));
        pump();
    }

    /** The app to the background (home key) and back. */
    public void background() {
        // Only the top activity is paused and stopped; foreground() reverses this.
        stack.peek().pause().stop();
        pump();
    }

    public void foreground() {
        stack.peek().restart().resume().topActivityResumed(true);
        pump();
    }

    private RyhthmRushFirebaseMessagingService messaging() {
        // The service is created once per host, so push and token reach the same instance.
        if (messaging == null) messaging = Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get();
        return messaging;
    }

    /** The user allows the permissions the top activity last asked for. */
    public void allow() {
        // This expects the top activity to have asked for permissions already.
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Every entry is 0, which is PERMISSION_GRANTED, so every permission asked for reads as
        // allowed.
        int[] granted = new int[asked.requestedPermissions.length];
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        pump();
    }

    /** A data message from FCM, its data given as one JSON object of strings. */
    public void push(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are read as strings, so a number such as 3 arrives as "3".
            map.put(key, data.getString(key));
        }
        messaging().onMessageReceived(new RemoteMessage("console", map));
        pump();
    }

    /** A new FCM token. */
    public void token(String token) {
        messaging().onNewToken(token);
        pump();
    }

    /** A tap on the last notification shown: its content intent is sent. */
    public void tap() throws PendingIntent.CanceledException {
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Sends the content intent of the most recently posted notification. At least one must
        // have been posted.
        shown.get(shown.size() - 1).contentIntent.send();
        pump();
    }

    /** A VIEW intent for the uri, to the activity whose filter takes it. */
    public void view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The activity is found through the manifest's intent filters, so the uri must match one
        // of them.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        start(intent.setClassName(app, info.name));
        pump();
    }

    /**
     * The result of the last activity started for a result elsewhere (the file chooser): the uri picked,
     * whose provider serves a few bytes of content for a content uri.
     */
    public void result(String uri) {
        // The result answers the newest intent in otherIntents.
        Intent request = otherIntents.get(otherIntents.size() - 1);
        // Only content uris get a stream, holding "picked " followed by the uri, which tests can
        // read back.
        if (uri.startsWith("content:")) shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri),
                () -> new ByteArrayInputStream(("picked " + uri).getBytes()));
        // The result goes to the current top activity as RESULT_OK, with the uri as its data.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        pump();
    }

    /** The argument of the last event of that name, or null. */
    public String last(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            // Events are searched newest first. A null argument reads as "", so null means no
            // event of that name was dispatched.
            if (events.get(i)[0].equals(name)) return events.get(i)[1] == null ? "" : events.get(i)[1];
        }
        return null;
    }
}
