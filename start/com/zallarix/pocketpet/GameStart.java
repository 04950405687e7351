/*
 * Asserts nothing: its result is the printed report, so it passes whenever no call throws. Between
 * lifecycle steps it idles the main looper and waits on the GL thread, so posted dialogs are shown
 * and the engine calls queued by resume and pause have a chance to be logged before anything is
 * printed.
 */
package com.zallarix.pocketpet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part. It launches GameActivity as Android would (create, start,
 * resume), lets the main looper run, and prints the screen, the dialogs shown and what the
 * engine stand-in was told; then it pauses and destroys the activity.
 * Run: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws InterruptedException {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // Runs work the activity posted to the main thread, such as its dialogs, before the screen
        // and dialogs are read.
        shadowOf(activity.getMainLooper()).idle();
        engineSettles(activity);

        System.out.println("== Screen");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        System.out.println("== Dialogs");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs still showing are printed, each with its title, message and both
            // button labels.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("[" + shadowOf(alert).getTitle() + "] " + shadowOf(alert).getMessage()
                        + "  buttons: " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + " / " + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            }
        }
        controller.pause();
        // The wait is repeated after pause so that pause's engine work can reach the "dygame" log.
        engineSettles(activity);
        controller.stop().destroy();
        System.out.println("== Engine log");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dygame")) {
            System.out.println(item.msg);
        }
    }

    /**
     * Queues a latch countdown on the GL thread and blocks until it runs. The wait lasts at most
     * 10 seconds, and await's result is not checked, so a timeout returns quietly.
     */
    private static void engineSettles(GameActivity activity) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    private static void print(View view, String indent) {
        // Any TextView, including buttons and edit texts, is printed with its text in quotes after
        // the class name; children are printed two spaces deeper per level.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
