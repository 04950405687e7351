/*
 * Exercises ShareWechat and ShareWeibo on a running game. Each share is checked twice: by the
 * intent the plugin starts toward the client's package, whose extras carry the message parts, and
 * by the nativeOnShareResult line the engine log receives after the answer comes back through
 * WXEntryActivity or WBEntryActivity. install registers a client package with a chosen versionCode
 * in the shadow package manager, and that version decides both the refusal cases and which message
 * form is sent.
 */
package com.zallarix.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zallarix.pocketpet.Engine;
import com.zallarix.pocketpet.GameActivity;
import com.zallarix.pocketpet.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import static com.zallarix.pocketpet.Engine.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String WECHAT = "nativeOnShareResult(com.zallarix.plugin.ShareWechat, ";
    private static final String WEIBO = "nativeOnShareResult(com.zallarix.plugin.ShareWeibo, ";
    private GameActivity game;

    @Before
    public void startGame() {
        game = Engine.launchPastPrompt();
    }

    private void install(String packageName, int version) {
        // Only packageName and versionCode matter to the plugins here; the version is compared
        // with TIMELINE_SUPPORTED_VERSION and with 10351 against 10350.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private String picture() throws IOException {
        // Writes a real 8x8 PNG so thumbnail and image paths point at a readable file; the
        // thumbData and thumb checks need it decodable.
        File file = new File(game.getCacheDir(), "pet.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private ShareWechat wechat(String scene) {
        ShareWechat plugin = new ShareWechat(game);
        // The scene string becomes the request's int scene extra, 1 or 0.
        plugin.configDeveloperInfo(info("appId", "wx-pet", "shareScene", scene));
        Engine.idle();
        return plugin;
    }

    /** What the share sent to the host app. */
    private Bundle sent(ShareWechat plugin, Hashtable<String, String> info) {
        // The share posts its work, so the looper is idled before the started intent is read and
        // checked against the client package.
        plugin.share(info);
        Engine.idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        return intent.getExtras();
    }

    private void wechatAnswers(int code, String text) {
        // Creating WXEntryActivity with the answer extras is enough for it to pass the answer on
        // and finish; 0 is success, -2 cancel, and -3 a failure that carries wx_errStr.
        Intent answer = new Intent().putExtra("wx_errCode", code).putExtra("wx_errStr", text);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
    }

    @Test
    public void wechatSharesTextAndHearsTheAnswer() {
        // A client exactly at TIMELINE_SUPPORTED_VERSION is accepted for scene 1.
        install("com.tencent.mm", ShareWechat.TIMELINE_SUPPORTED_VERSION);
        Bundle request = sent(wechat("1"), info("shareType", "text", "shareText", "Look at my pet!"));
        assertEquals("Look at my pet!", request.getString("text"));
        assertEquals(1, request.getInt("scene"));
        // The transaction id begins with the share type.
        assertTrue(request.getString("transaction").startsWith("text"));
        wechatAnswers(0, null);
        Engine.waitFor(WECHAT + "0, share success)");
        wechatAnswers(-2, null);
        Engine.waitFor(WECHAT + "1, Cancel)");
        wechatAnswers(-3, "denied");
        Engine.waitFor(WECHAT + "1, share failed:denied)");
    }

    @Test
    public void wechatImageAndLinkCarryTheirParts() throws IOException {
        install("com.tencent.mm", ShareWechat.TIMELINE_SUPPORTED_VERSION);
        String picture = picture();
        ShareWechat plugin = wechat("0");
        // The image goes by path, the thumbnail as bytes read from thumbPath, and shareText
        // becomes the description.
        Bundle image = sent(plugin, info("shareType", "image", "imagePath", picture, "thumbPath", picture, "shareText", "Pet"));
        assertEquals(picture, image.getString("imagePath"));
        assertEquals("Pet", image.getString("description"));
        assertNotNull(image.getByteArray("thumbData"));
        assertEquals(0, image.getInt("scene"));
        Bundle link = sent(plugin, info("shareType", "weblink", "webLink", "http://127.0.0.1/pet/7",
                "linkTitle", "My pet", "linkMsg", "Come and see", "thumbPath", picture));
        // For a link, webLink, linkTitle and linkMsg land in webpageUrl, title and description.
        assertEquals("http://127.0.0.1/pet/7", link.getString("webpageUrl"));
        assertEquals("My pet", link.getString("title"));
        assertEquals("Come and see", link.getString("description"));
        assertNotNull(link.getByteArray("thumbData"));
    }

    @Test
    public void wechatRefusals() {
        // A plugin never given configDeveloperInfo refuses first; a configured one with no client
        // installed refuses next.
        new ShareWechat(game).share(info("shareType", "text", "shareText", "x"));
        Engine.waitFor(WECHAT + "1, Initialize failed)");
        wechat("1").share(info("shareType", "text", "shareText", "x"));
        Engine.waitFor(WECHAT + "1, Not installed)");
        // One version below the limit is refused for scene 1.
        install("com.tencent.mm", ShareWechat.TIMELINE_SUPPORTED_VERSION - 1);
        wechat("1").share(info("shareType", "text", "shareText", "x"));
        Engine.waitFor(WECHAT + "1, WX version is below 4.2, not support share to timeline!)");
        // The last case switches to scene 0 with the old client still installed and no active
        // network; the expected answer is Network error.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wechat("0").share(info("shareType", "text", "shareText", "x"));
        Engine.waitFor(WECHAT + "1, Network error)");
    }

    /** Shares through Weibo: the entry activity that the share starts, as Android creates it. */
    private ActivityController<WBEntryActivity> weibo(Hashtable<String, String> info) {
        // Shares through a fresh plugin, idles, and reads the started entry intent, which must
        // carry the appKey; the entry activity is only created so the caller can drive the rest of
        // its lifecycle.
        ShareWeibo plugin = new ShareWeibo(game);
        plugin.configDeveloperInfo(info("appKey", "wb-pet", "redirectUrl", "http://127.0.0.1/cb"));
        plugin.share(info);
        Engine.idle();
        Intent entry = shadowOf(game).getNextStartedActivity();
        assertEquals("wb-pet", entry.getStringExtra("appKey"));
        return Robolectric.buildActivity(WBEntryActivity.class, entry).create();
    }

    private static Bundle sentToWeibo(ActivityController<WBEntryActivity> entry) {
        // The request to the client is started by the entry activity, not by the game.
        Intent intent = shadowOf(entry.get()).getNextStartedActivity();
        assertEquals("com.sina.weibo", intent.getPackage());
        return intent.getExtras();
    }

    /**
     * Weibo comes in front of the entry activity, then hands it back, with its answer or none
     * (null), in the order Android 9 and later use: restart, start, new intent, resume.
     */
    private static void weiboReturns(ActivityController<WBEntryActivity> entry, Intent answer) {
        // Running start through stop models the entry activity being covered while the client is
        // in front.
        entry.start().resume().pause().stop().restart();
        // With no answer the entry activity still finishes on resume, and the engine hears Not
        // installed.
        if (answer != null) {
            entry.newIntent(answer);
        }
        entry.resume();
        assertTrue(entry.get().isFinishing());
    }

    /** Every answer the engine has heard from Weibo shares. */
    private List<String> weiboResults() {
        // Answers reach the engine through the GL thread, so settle lets queued calls land before
        // the log is filtered, keeping their order.
        Engine.settle(game);
        List<String> results = new ArrayList<String>();
        for (String call : Engine.calls()) {
            if (call.startsWith(WEIBO)) {
                results.add(call);
            }
        }
        return results;
    }

    @Test
    public void weiboSharesTextAndHearsTheAnswers() {
        // Version 10351 gets the multi form: multi true and the text under text_text.
        install("com.sina.weibo", 10351);
        ActivityController<WBEntryActivity> entry = weibo(info("shareType", "text", "shareText", "Hi from my pet"));
        Bundle request = sentToWeibo(entry);
        assertTrue(request.getBoolean("multi"));
        assertEquals("Hi from my pet", request.getString("text_text"));
        weiboReturns(entry, new Intent().putExtra("wb_errCode", 0));
        // Codes map as 0 success, 1 cancel and 2 failure with wb_errMsg; the list below follows
        // the order of these four shares.
        weiboReturns(weibo(info("shareType", "text", "shareText", "again")), new Intent().putExtra("wb_errCode", 1));
        weiboReturns(weibo(info("shareType", "text", "shareText", "again")),
                new Intent().putExtra("wb_errCode", 2).putExtra("wb_errMsg", "quota"));
        weiboReturns(weibo(info("shareType", "text", "shareText", "again")), null);
        assertEquals(Arrays.asList(WEIBO + "0, share success)", WEIBO + "2, Cancel)",
                WEIBO + "1, Share failed!:Errer msg:quota)", WEIBO + "1, Not installed)"), weiboResults());
    }

    @Test
    public void weiboMessageFormFollowsTheClientVersion() throws IOException {
        String picture = picture();
        weibo(info("shareType", "text", "shareText", "x"));
        assertEquals(Arrays.asList(WEIBO + "1, Not Installed)"), weiboResults());

        install("com.sina.weibo", 10351);
        Bundle multi = sentToWeibo(weibo(info("shareType", "image", "imagePath", picture, "shareText", "Pet")));
        // The image is passed as a parcelable under image_image.
        assertNotNull(multi.getParcelable("image_image"));
        assertEquals("Pet", multi.getString("text_text"));

        // Reinstalling with version 10350 switches to the single form.
        install("com.sina.weibo", 10350);
        Bundle single = sentToWeibo(weibo(info("shareType", "weblink", "webLink", "http://127.0.0.1/pet/7",
                "linkTitle", "My pet", "linkMsg", "Come", "thumbPath", picture)));
        // The single form has no multi key and puts the link's parts under media_ keys with a
        // parcelable thumbnail.
        assertTrue(!single.containsKey("multi"));
        assertEquals("My pet", single.getString("media_title"));
        assertEquals("Come", single.getString("media_description"));
        assertEquals("http://127.0.0.1/pet/7", single.getString("media_actionUrl"));
        assertNotNull(single.getParcelable("media_thumb"));
    }
}
