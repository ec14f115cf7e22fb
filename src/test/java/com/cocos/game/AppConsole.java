package com.cocos.game;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start command's console (not a test): starts the app under Robolectric as Android would and
 * plays the game's script on standard input and output. Each input line "eventName argument" goes to
 * the app's listeners; each event the app dispatches to the script prints as "eventName argument".
 * Android inputs, one word each: back, offline, online, background, foreground, push {data json},
 * token TOKEN, tap (the last notification), view URI (a VIEW intent), result URI (the file chooser's),
 * allow (the permissions last asked for), vpn on|off, config KEY VALUE (a Remote Config update). A notification posted prints as "notification ID data".
 * Android's log goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    public static void main(String[] args) throws Exception {
        // The server is started and its url set before JUnit runs. AppHost then finds
        // game.server.url already set and does not start a second server.
        System.setProperty("game.server.url", GameServer.start().url());
        // This goes through JUnitCore so that the Robolectric runner sets up Android before run(),
        // which is the only test here.
        Result result = new JUnitCore().run(AppConsole.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // The exit status is 0 only when run() passed. The trace of any failure goes to standard
        // error first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Android's log goes to standard error, so standard output carries only the events and the
        // host's own lines.
        ShadowLog.stream = System.err;
        AppHost host = new AppHost(System.out);
        host.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // The line is split on the first space only, so the argument may itself hold spaces,
            // as JSON does. A bare word gets an empty argument.
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            // An exception from one line prints as "error ..." and the console goes on to the next
            // line.
            try {
                run(host, words[0], arg);
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
    }

    private static void run(AppHost host, String word, String arg) throws Exception {
        switch (word) {
            case "back": host.back(); break;
            case "offline": host.network(false); break;
            case "online": host.network(true); break;
            // Any argument other than "on" turns the VPN off.
            case "vpn": host.vpn("on".equals(arg)); break;
            // The first word is the key and the rest is the value. A key given alone gets an empty
            // value.
            case "config": host.config(arg.split(" ", 2)[0], arg.contains(" ") ? arg.split(" ", 2)[1] : ""); break;
            case "background": host.background(); break;
            case "foreground": host.foreground(); break;
            case "push": host.push(arg); break;
            case "token": host.token(arg); break;
            case "tap": host.tap(); break;
            case "view": host.view(arg); break;
            case "result": host.result(arg); break;
            case "allow": host.allow(); break;
            // Any word not listed above is sent to the app as a script event, unchanged.
            default: host.send(word, arg);
        }
    }
}
