/*
 * Drives the in-app web browser that GameActivity.openWebBrowserInApp opens, both as a full
 * DYWebBrowserActivity and as a DYWebBrowserDialog, under Robolectric. Each test starts from a
 * running game, opens a page, then works the WebView through its shadow: followed links, history
 * buttons, reload, the external-browser button, the close button and back key, script alert and
 * confirm dialogs, downloads and the file chooser. A close is proven by waiting until the engine
 * log holds nativeWebBrowserCloseClick with the id passed at open. The chosen list gathers every
 * value the file-chooser callback receives, in the order results are delivered.
 */
package com.evtevel.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zallarix.pocketpet.Engine;
import com.zallarix.pocketpet.GameActivity;
import com.zallarix.pocketpet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * The URL every browser in these tests opens; the external-browser intent and the confirm
     * title are checked against it.
     */
    private static final String PAGE = "file:///sdcard/pet/news.html";
    private GameActivity game;
    /**
     * Shared by every chooser request in a test, so its entries line up with the order chooseFile
     * delivers results; a cancelled choice adds null.
     */
    private final List<Uri> chosen = new ArrayList<Uri>();
    private final ValueCallback<Uri> page = new ValueCallback<Uri>() {
        @Override
        public void onReceiveValue(Uri value) {
            chosen.add(value);
        }
    };

    @Before
    public void startGame() {
        // The first-launch prompt is dismissed here, so the latest dialog seen later comes from
        // the browser under test.
        game = Engine.launchPastPrompt();
    }

    /**
     * Opens PAGE at 300x400 with id 30 and the fourth argument false, which here yields an
     * activity rather than a dialog. The open posts work, so the looper is idled before the
     * started intent is read. Robolectric only records startActivity, so the recorded intent is
     * replayed through buildActivity to get a created, resumed browser.
     */
    private DYWebBrowserActivity openPortrait(boolean hideClose) {
        game.openWebBrowserInApp(PAGE, 300, 400, false, true, 30, true, hideClose);
        Engine.idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DYWebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DYWebBrowserActivity.class, intent).setup().get();
    }

    private static View last(RelativeLayout layout) {
        // The close button is the last child added to RelativeLayout_bg; on an empty layout the
        // index is -1 and getChildAt returns null.
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    @Test
    public void portraitBrowserLoadsThePageAndItsControlsWork() {
        DYWebBrowserActivity browser = openPortrait(false);
        WebView web = browser.findViewById(R.id.webshow);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.MyLayout_top).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.MyLayout_bottom).getVisibility());
        View close = last((RelativeLayout) browser.findViewById(R.id.RelativeLayout_bg));
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) close.getLayoutParams();
        // The close button sits 76 px in from the right edge and 8 px down; on a 480 px wide
        // display its left margin is 404.
        assertEquals(browser.getWindowManager().getDefaultDisplay().getWidth() - 76, at.leftMargin);
        assertEquals(8, at.topMargin);
        // A visible close button has a drawable background; only the hidden variant gets a plain
        // ColorDrawable.
        assertFalse(close.getBackground() instanceof ColorDrawable);

        // Calling the client directly shows that a followed link is loaded in the same WebView
        // rather than handed off.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///sdcard/pet/other.html");
        assertEquals("file:///sdcard/pet/other.html", shadowOf(web).getLastLoadedUrl());
        // Two history entries are pushed before the buttons are pressed; the shadow then counts
        // one goBack and one goForward.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("file:///sdcard/pet/other.html");
        browser.findViewById(R.id.BackBtn).performClick();
        browser.findViewById(R.id.ForwardBtn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        browser.findViewById(R.id.RefrashBtn).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Reload is counted as its own invocation and does not change the last loaded URL.
        assertEquals("file:///sdcard/pet/other.html", shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.BrowserBtn).performClick();
        Engine.idle();
        // The external view intent is started from the game, and it carries PAGE even though the
        // WebView has moved on, so the button opens the URL given at open time.
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(PAGE, outside.getDataString());

        close.performClick();
        assertTrue(browser.isFinishing());
        // The close click must reach the engine with the id 30 passed to openPortrait.
        Engine.waitFor("nativeWebBrowserCloseClick(30)");
    }

    @Test
    public void hiddenCloseButtonIsTransparentAndBackKeyCloses() {
        DYWebBrowserActivity browser = openPortrait(true);
        View close = last((RelativeLayout) browser.findViewById(R.id.RelativeLayout_bg));
        // A hidden close button stays in place as the last child but is given a fully transparent
        // ColorDrawable (color 0).
        assertEquals(0, ((ColorDrawable) close.getBackground()).getColor());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        Engine.waitFor("nativeWebBrowserCloseClick(30)");
    }

    @Test
    public void dialogBrowserIsCappedAtTheDisplayAndClosingTellsTheEngine() {
        // The requested width 5000 is wider than any display, so it is cut to the display width
        // while the height 200 is kept. The fourth argument true makes this a DYWebBrowserDialog
        // with id 24.
        game.openWebBrowserInApp(PAGE, 5000, 200, true, false, 24, false, false);
        Engine.idle();
        DYWebBrowserDialog dialog = (DYWebBrowserDialog) ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), size.width);
        assertEquals(200, size.height);
        assertEquals(PAGE, shadowOf((WebView) dialog.findViewById(R.id.webshow)).getLastLoadedUrl());
        // The dialog shows the top bar and hides the bottom one, the reverse of the activity
        // opened by openPortrait.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.MyLayout_top).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.MyLayout_bottom).getVisibility());
        last((RelativeLayout) dialog.findViewById(R.id.RelativeLayout_bg)).performClick();
        assertFalse(dialog.isShowing());
        Engine.waitFor("nativeWebBrowserCloseClick(24)");
    }

    @Test
    public void pageAlertConfirmAndDownload() {
        DYWebBrowserActivity browser = openPortrait(false);
        WebView web = browser.findViewById(R.id.webshow);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Only the alert's OK reaches this receiver, so settled ends as one true; the confirm's
        // cancel is read back through the shadow's wasCancelled instead.
        final List<Boolean> settled = new ArrayList<Boolean>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                settled.add(result.getResult());
            }
        };
        // onJsAlert returns true to claim the alert. The dialog title is the URL's scheme and host
        // only: the port and path of the 8080 page are dropped.
        assertTrue(chrome.onJsAlert(web, "http://127.0.0.1:8080/shop/a.html", "Saved!", new JsResult(receiver)));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1", shadowOf(alert).getTitle().toString());
        assertEquals("Saved!", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        JsResult answer = new JsResult(receiver);
        chrome.onJsConfirm(web, PAGE, "Buy it?", answer);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // For a file URL there is no host, so the title falls back to the path.
        assertEquals("/sdcard/pet/news.html", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertEquals("[true]", settled.toString());
        assertTrue(shadowOf(answer).wasCancelled());

        // A download start hands its URL to a view intent started from the browser activity; the
        // other arguments do not appear in it.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:8080/pet.apk", "", "", "", 10);
        assertEquals("http://127.0.0.1:8080/pet.apk", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    private static void chooseFile(WebView web, Activity host, int result, Intent data) {
        // Expects the chooser to have been started for result with request code 100 and
        // ACTION_GET_CONTENT from host, then feeds the result back so the pending callback gets
        // the data's URI, or null when there is no data.
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadow.receiveResult(request.intent, result, data);
    }

    @Test
    public void fileInputGetsTheChosenFileOrNull() {
        DYWebBrowserActivity browser = openPortrait(false);
        WebView web = browser.findViewById(R.id.webshow);
        Uri photo = Uri.parse("content://media/pet.png");
        shadowOf(web).getWebChromeClient().openFileChooser(page, "image/*", "");
        chooseFile(web, browser, Activity.RESULT_OK, new Intent().setData(photo));
        // An empty accept type still opens the same GET_CONTENT request; cancelling it with no
        // data yields null.
        shadowOf(web).getWebChromeClient().openFileChooser(page, "", "");
        chooseFile(web, browser, Activity.RESULT_CANCELED, null);

        // The dialog browser has no activity of its own, so its chooser request is started from,
        // and answered to, the game.
        game.openWebBrowserInApp(PAGE, 300, 300, true, true, 60, false, false);
        Engine.idle();
        WebView dialogWeb = ShadowDialog.getLatestDialog().findViewById(R.id.webshow);
        shadowOf(dialogWeb).getWebChromeClient().openFileChooser(page, "image/*", "");
        chooseFile(dialogWeb, game, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(3, chosen.size());
        assertEquals(photo, chosen.get(0));
        assertNull(chosen.get(1));
        assertEquals(photo, chosen.get(2));
    }
}
