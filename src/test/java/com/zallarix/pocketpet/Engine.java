package com.zallarix.pocketpet;

import android.os.Looper;

import org.evtevel.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the game and reads what the engine stand-in was told. */
public class Engine {

    public static ActivityController<GameActivity> launch() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        return controller;
    }

    /** The running game, its first-launch shortcut prompt dismissed. */
    public static GameActivity launchPastPrompt() {
        GameActivity game = launch().get();
        ShadowDialog.getLatestDialog().dismiss();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine calls logged so far. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dygame")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits, running the main looper, until the engine is told the call. */
    public static void waitFor(final String call) {
        waitUntil("engine told " + call, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return calls().contains(call);
            }
        });
    }

    /** Waits, running the main looper, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("never " + what + "; the engine was told " + calls());
            }
            idle();
            sleep(10);
        }
    }

    /** Lets every call queued for the GL thread so far reach the engine. */
    public static void settle(Cocos2dxActivity activity) {
        final AtomicBoolean done = new AtomicBoolean();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                done.set(true);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            idle();
            sleep(10);
        }
        idle();
    }

    /** The plugin parameters that the engine hands over: key, value, key, value... */
    public static Hashtable<String, String> info(String... pairs) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return info;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
