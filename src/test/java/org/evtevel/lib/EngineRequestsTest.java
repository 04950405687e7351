/*
 * Tests the requests the engine makes of GameActivity: a plain dialog, a list alert, an edit box,
 * a URL, settings screens and the device id. The activity under test comes from
 * Engine.launchPastPrompt. After each request the test runs Engine.idle before looking at dialogs
 * or started activities. Answers going back to the engine are checked as recorded native calls
 * with Engine.waitFor or by counting Engine.calls().
 */
package org.evtevel.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zallarix.AccountKit.AKDeviceInfo;
import com.zallarix.pocketpet.Engine;
import com.zallarix.pocketpet.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Engine.launchPastPrompt();
    }

    /**
     * The looper is idled first so a dialog the activity posted is already shown when the latest
     * one is read.
     */
    private AlertDialog latestAlert() {
        Engine.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogWithOkAndTheExitDialog() {
        // With false, Ok only closes the dialog. With true (the second call), the dialog cannot be
        // cancelled and Ok finishes the activity.
        game.showDialog("Notice", "The shop is closed", false);
        AlertDialog notice = latestAlert();
        assertEquals("Notice", shadowOf(notice).getTitle().toString());
        assertEquals("The shop is closed", shadowOf(notice).getMessage().toString());
        assertEquals("Ok", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(notice).isCancelableOnTouchOutside());
        assertTrue(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertFalse(notice.isShowing());
        assertFalse(game.isFinishing());

        game.showDialog("Error", "Please update", true);
        AlertDialog exit = latestAlert();
        assertFalse(shadowOf(exit).isCancelable());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void alertListClickReachesTheEngineAndBackIsSwallowed() {
        game.showAlertDialog("Choose", "Feed your pet?", new String[] { "Later", "Feed" }, false);
        AlertDialog alert = latestAlert();
        assertEquals("Choose", shadowOf(alert).getTitle().toString());
        assertEquals(2, alert.getListView().getAdapter().getCount());
        assertEquals("Feed", alert.getListView().getAdapter().getItem(1));
        assertFalse(shadowOf(alert).isCancelableOnTouchOutside());
        // A full back-key press, down then up, must leave the alert showing.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(alert.isShowing());
        // The engine is told the index of the clicked item, 1, not its text.
        shadowOf(alert).clickOnItem(1);
        Engine.waitFor("nativeAlertViewOnClick(1)");

        // With true as the last argument, touching outside cancels the alert.
        game.showAlertDialog("Choose", "Again?", new String[] { "Yes" }, true);
        assertTrue(shadowOf(latestAlert()).isCancelableOnTouchOutside());
    }

    @Test
    public void editBoxHandsItsTextToTheEngine() {
        // With these numbers the field gets text class with sentence caps, a Done action and a
        // first input filter capping length at 8.
        game.showEditTextDialog("Pet name", "Bobo", 6, 3, 1, 8);
        Engine.idle();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof Cocos2dxEditBoxDialog);
        assertEquals("Pet name", shadowOf(box).getTitle().toString());
        EditText field = findEditText(box.getWindow().getDecorView());
        assertEquals("Bobo", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, field.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(8, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
        // The length filter cuts the 14-character text to its first 8 characters, "Bobo the".
        field.setText("Bobo the Great");
        assertEquals("Bobo the", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Engine.waitFor("nativeSetEditTextDialogResult(Bobo the)");
        assertFalse(box.isShowing());

        // With all zeros the field becomes a password. Even IME_ACTION_NONE sends the result, and
        // empty text appears as "()".
        game.showEditTextDialog("Password", "", 0, 0, 0, 0);
        Engine.idle();
        field = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        field.onEditorAction(EditorInfo.IME_ACTION_NONE);
        Engine.waitFor("nativeSetEditTextDialogResult()");
    }

    /**
     * Searches depth-first and returns the first EditText found, or null when there is none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void urlAndSettingsScreens() {
        game.openURL("http://127.0.0.1:8080/help");
        Engine.idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/help", view.getDataString());

        // openSetting maps indexes 0 to 7 to these actions in this order. Index 8 starts no
        // activity.
        String[] screens = { Settings.ACTION_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
            Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_APN_SETTINGS,
            Settings.ACTION_INPUT_METHOD_SETTINGS, Settings.ACTION_SOUND_SETTINGS,
            Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS };
        for (int n = 0; n < screens.length; n++) {
            game.openSetting(n);
            Engine.idle();
            assertEquals(screens[n], shadowOf(game).getNextStartedActivity().getAction());
        }
        game.openSetting(8);
        Engine.idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void deviceIdIsFetchedOnceThenGivenAtOnce() {
        // The first call stores an id, which the test polls for, and then reports it. The second
        // call reports the same id, so the identical success call is counted twice.
        game.getZallarixUniqueIdentifier();
        Engine.waitUntil("id stored", () -> !AKDeviceInfo.getIdentifier(game).isEmpty());
        String id = AKDeviceInfo.getIdentifier(game);
        Engine.waitFor("nativeGetUniqueIdCallback(true, " + id + ")");
        game.getZallarixUniqueIdentifier();
        Engine.settle(game);
        int told = 0;
        for (String call : Engine.calls()) {
            told += call.equals("nativeGetUniqueIdCallback(true, " + id + ")") ? 1 : 0;
        }
        assertEquals(2, told);
    }

    @Test
    public void deviceIdFailureReachesTheEngine() {
        game.getZallarixUniqueIdentifier();
        // the service's answer, before the stand-in's own comes in
        BroadcastReceiver waiting = ReflectionHelpers.getField(game, "_identifierGotReceiver");
        waiting.onReceive(game, new Intent(AKDeviceInfo.ACTION_INFO_GOT).putExtra("code", 503).putExtra("msg", "busy"));
        Engine.waitFor("nativeGetUniqueIdCallback(false, code,msg=503,busy)");
    }
}
