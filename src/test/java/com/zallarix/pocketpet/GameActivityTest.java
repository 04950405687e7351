/*
 * Robolectric tests that launch GameActivity and check what it builds and what it sends out: the
 * view tree and GL surface setup, the requested orientation, the add-shortcut prompt and its
 * broadcast, the intents it starts toward the notification service through the lifecycle, launch
 * extras handed to the engine, and low-memory and battery events. Private fields are read by
 * reflection. What reached the native side is checked against the strings in Engine.calls(). Each
 * test first runs Engine.idle, Engine.settle or Engine.waitFor before reading that list.
 */
package com.zallarix.pocketpet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.evtevel.lib.Cocos2dxEditText;
import org.evtevel.lib.Cocos2dxGLSurfaceView;
import org.evtevel.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Takes the next intent that the shadow application recorded as a started service and reads
     * its start-type extra. A missing extra gives -1, which matches no constant. Each call
     * consumes one intent, so successive calls must follow the order in which the activity started
     * the service.
     */
    private static int serviceStart(ShadowApplication app) {
        return app.getNextStartedService().getIntExtra(GameActivity.SERVICE_START_TYPE, -1);
    }

    @Test
    public void playerStartsTheGame() {
        ActivityController<GameActivity> controller = Engine.launch();
        GameActivity activity = controller.get();

        // The first child of the content view is the activity's own frame. The assertions below
        // fix the order of its three children: edit text, then GL surface, then a relative layout
        // on top.
        FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
        Cocos2dxGLSurfaceView surface = (Cocos2dxGLSurfaceView) frame.getChildAt(1);
        assertTrue(frame.getChildAt(2) instanceof RelativeLayout);
        assertTrue(ReflectionHelpers.getField(surface, "mRenderer") instanceof Cocos2dxRenderer);
        // The surface's EGL config chooser is private, so its six requested sizes are read by
        // reflection. They come out in the order of the names array.
        Object chooser = ReflectionHelpers.getField(surface, "mEGLConfigChooser");
        int[] sizes = new int[6];
        String[] names = { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" };
        for (int i = 0; i < 6; i++) {
            sizes[i] = (Integer) ReflectionHelpers.getField(chooser, names[i]);
        }
        // Read against the names, this asks for 5 red, 6 green and 5 blue bits, no alpha, a 16-bit
        // depth buffer and an 8-bit stencil buffer.
        assertEquals("[5, 6, 5, 0, 16, 8]", java.util.Arrays.toString(sizes));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The shortcut prompt is already showing after launch, with no call from the test.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add shortcut", shadowOf(prompt).getTitle().toString());
        assertEquals("Yes", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Launch starts the service twice, first as started-from-game and then with the foreground
        // message. Pause then sends the background message, and destroy sends the
        // activity-destroyed type, in that order.
        assertEquals(GameActivity.SERVICE_START_FROM_GAME, serviceStart(app));
        assertEquals(GameActivity.SERVICE_FOREGROUND_NOTIF_MSG, serviceStart(app));
        controller.pause();
        assertEquals(GameActivity.SERVICE_BACKGROUND_NOTIF_MSG, serviceStart(app));
        Engine.settle(activity);
        // The exact list shows that resume and then pause were the only native calls recorded at
        // this point.
        assertEquals("[nativeOnResume(), nativeOnPause()]", Engine.calls().toString());
        controller.stop().destroy();
        assertEquals(GameActivity.SERVICE_DESTORY_ACTIVITY, serviceStart(app));
    }

    @Test
    public void sensorPortraitWhenRotationIsOn() {
        // With rotation switched on in system settings before launch, the activity asks for sensor
        // portrait instead of the fixed portrait seen in the first test.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, Engine.launch().get().getRequestedOrientation());
    }

    @Test
    public void shortcutYesBroadcastsItNoSendsNothingAndOnlyTheFirstLaunchAsks() {
        GameActivity activity = Engine.launch().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Answering No on the launch prompt must broadcast nothing.
        ShadowDialog.getLatestDialog().dismiss();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertTrue(app.getBroadcastIntents().isEmpty());

        // Calling createShortCut directly shows the prompt again. Yes then broadcasts the
        // launcher's install-shortcut action carrying the name, the icon as a package-qualified
        // resource name, and an intent that opens the main activity class.
        activity.createShortCut("Pocket Pet", R.drawable.icon);
        Engine.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        Intent shortcut = app.getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Pocket Pet", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.zallarix.pocketpet:drawable/icon", icon.resourceName);
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameActivity.MAIN_ACTIVITY_NAME, open.getComponent().getClassName());

        // A second launch in the same test shows no new dialog, so whatever the first launch
        // recorded outlives that activity.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(GameActivity.class).setup();
        Engine.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anotherAppHandsItsDataToTheEngineOnlyWithBothExtras() {
        // Both extras are set, so the engine should receive the data first and the source app
        // second.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("sourceApp", "com.example.friend").putExtra("appData", "pet://visit/42");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        Engine.waitFor("nativeAppOpenUrlBySourceApp(pet://visit/42, com.example.friend)");

        // An empty appData and then a missing one must each add no call. Engine.settle is used
        // instead of waitFor because the test checks for absence, and the total count stays at the
        // single call from the first launch.
        launch.putExtra("appData", "");
        activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        Engine.settle(activity);
        launch.removeExtra("appData");
        Engine.settle(Robolectric.buildActivity(GameActivity.class, launch).setup().get());
        int told = 0;
        for (String call : Engine.calls()) {
            told += call.startsWith("nativeAppOpenUrlBySourceApp") ? 1 : 0;
        }
        assertEquals(1, told);
    }

    @Test
    public void lowMemoryAndBatteryReachTheEngine() {
        GameActivity activity = Engine.launch().get();
        activity.onLowMemory();
        // Each row is status, level and scale, in that order.
        int[][] cases = {
            { BatteryManager.BATTERY_STATUS_FULL, 100, 100 },
            { BatteryManager.BATTERY_STATUS_CHARGING, 50, 200 },
            { BatteryManager.BATTERY_STATUS_DISCHARGING, 30, 100 },
            { BatteryManager.BATTERY_STATUS_NOT_CHARGING, 30, 100 },
            { BatteryManager.BATTERY_STATUS_UNKNOWN, 30, 0 } };
        for (int[] c : cases) {
            activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra("status", c[0]).putExtra("level", c[1]).putExtra("scale", c[2]));
        }
        Engine.idle();
        Engine.settle(activity);
        assertTrue(Engine.calls().contains("nativeAppMemoryWarning()"));
        String calls = Engine.calls().toString();
        // The expected arguments trace as follows. Full gives (3, 100). Charging at 50 of 200
        // gives 2 and 50*100/200 = 25. Discharging and not-charging both give 1 with 30 of 100.
        // Unknown with scale 0 gives (0, -1) instead of a division.
        for (String expected : new String[] { "(3, 100)", "(2, 25)", "(1, 30)", "(1, 30)", "(0, -1)" }) {
            int at = calls.indexOf("nativeSetBatteryStatusAndLevel" + expected);
            assertTrue(expected + " in " + calls, at >= 0);
            // Cutting the string just past each match forces the five calls to appear in this
            // order, and it makes the repeated "(1, 30)" be found twice.
            calls = calls.substring(at + 1);
        }
    }
}
