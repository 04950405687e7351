/*
 * Runs the Sina Weibo share step that ShareWeibo starts by intent. It reads the app key and
 * content from the intent extras, builds a Weibo message and sends it to the Weibo client, then
 * turns the client's reply into a ShareWeibo.shareResult code before closing itself. The static
 * s_mbProcessShare flag, cleared by ShareWeibo just before launch, lets onCreate send only once,
 * so a recreated instance only handles the reply. Replies reach handleWeiboResponse through
 * onNewIntent or, after recreation, onCreate, and it calls back onResponse. Every path here that
 * reports a result also finishes the activity.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Intent that launched the activity; its extras carry the app key and the share content that
     * sendWBMessage reads.
     */
    private Intent mIntent;
    /**
     * Set by onRestart so that onResume can tell a return to the foreground from the first resume
     * after onCreate.
     */
    private boolean mRestarted = false;

    /**
     * Static and shared by all instances; each onCreate creates it again with the launching app
     * key, and onNewIntent uses it.
     */
    public static IWeiboShareAPI mWeiboAPI = null;
    /**
     * ShareWeibo sets this false right before starting the activity; onCreate sends only while it
     * is false and then sets it true, so a recreated instance does not send the same content a
     * second time.
     */
    public static boolean s_mbProcessShare = true;

    /**
     * Values of the shareType extra, matching what ShareWeibo puts in the intent; a missing extra
     * reads as SHARE_TYPE_TEXT.
     */
    public final static int SHARE_TYPE_TEXT = 0;
    public final static int SHARE_TYPE_IMAGE = 1;
    public final static int SHARE_TYPE_WEBLINK = 2;

    // 在需要接收微博响应时需要实现 IWeiboHandler.Response接口 , 之后调用
    // mWeiboAPI.handleWeiboResponse 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = getIntent();
        // 初始化
        mWeiboAPI = WeiboShareSDK.createWeiboAPI(WBEntryActivity.this, mIntent.getStringExtra("appKey"));

        // 这里我们可以直接判断调一下 新浪微博是否安装
        boolean bInstall = mWeiboAPI.isWeiboAppInstalled();
        // Without the client nothing can be sent, so this reports result 1 and closes before
        // registering the app.
        if (bInstall == false)
        {
            ShareWeibo.shareResult(1, "Not Installed");
            finish();
            return;
        }

        // 注册到新浪
        mWeiboAPI.registerApp();

        if (savedInstanceState != null) {  // 因为内存不足要求重新创建Activity 如果不加这句重新创建这个Activity的时候就不会回调onResponse() 这个函数了
            mWeiboAPI.handleWeiboResponse(getIntent(), this);
        }

        // 只在由 ShareWeibo 启动时发送一次分享
        if( s_mbProcessShare == false) {
            sendWBMessage( mIntent );
            // The flag is set even when sendWBMessage has already reported a failure and finished,
            // so no later onCreate retries.
            s_mbProcessShare = true;
        }

        ShareWeibo.LogD("WBEntryActivity:onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 收到新浪微博的response的时候会跳转到该界面，而不会创建新的Activity, 所以当前的Activity也能够收到微博的handleWeiboResponse回调
        mWeiboAPI.handleWeiboResponse(intent, this);
        ShareWeibo.LogD("WBEntryActivity:onNewIntent");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShareWeibo.LogD("WBEntryActivity:onRestart");
        // Weibo's answer, if any, arrives through onNewIntent after this; onResume decides.
        mRestarted = true;
    }

    @Override
    protected void onResume() {
        ShareWeibo.LogD("WBEntryActivity:onResume");
        super.onResume();
        // Restarted without an answer (onResponse finishes the activity): report result 1 and
        // close it.
        if (mRestarted && !isFinishing()) {
            ShareWeibo.shareResult(1, "Not installed");
            finish();
        }
    }

    private void sendWBMessage(Intent intent)
    {
        // 判断微博客户端是否支持分享API
        if (mWeiboAPI.isWeiboAppSupportAPI() == false)
        {
            ShareWeibo.shareResult(1, "isWeiboAppSupportAPI is false");
            finish();
            return;
        }

        // A type outside the three constants matches no case, so an empty message is still built
        // and sent.
        int nShareType = intent.getIntExtra("shareType", SHARE_TYPE_TEXT);
        // 客户端API版本不低于10351时使用多消息分享
        if(mWeiboAPI.getWeiboAppSupportAPI() >= 10351)
        {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();   // 初始化微博的分享消息

            // In the multi-message form the image and web cases also attach a text object; the web
            // case reuses linkTitle as that text.
            switch (nShareType) {
                case SHARE_TYPE_IMAGE:
                    ImageObject imageObject = new ImageObject();
                    String strImagePath = intent.getStringExtra("imagePath");
                    Bitmap imageBmp = BitmapFactory.decodeFile(strImagePath);
                    imageObject.setImageObject(imageBmp);
                    weiboMessage.imageObject = imageObject;

                    TextObject textObjectIm = new TextObject();
                    textObjectIm.text = intent.getStringExtra("shareText");
                    weiboMessage.textObject = textObjectIm;

                    break;

                // Only this case turns a null extra into an empty string; the other cases pass the
                // extras on as they are.
                case SHARE_TYPE_TEXT:
                    TextObject textObject = new TextObject();
                    String strText = intent.getStringExtra("shareText");
                    if (strText == null)
                        strText = "";

                    textObject.text = strText;
                    weiboMessage.textObject = textObject;
                    break;

                case SHARE_TYPE_WEBLINK:
                    WebpageObject mediaObject = new WebpageObject();
                    /**
                     * 用于标识该Media对象的唯一性,必须是非空字符串。建议使用UUID唯一标识。如果多个Media对象的identify相同,会认为是同一个Media
                     */
                    mediaObject.identify = Utility.generateGUID();

                    String strURL = intent.getStringExtra("webLink");
                    mediaObject.title = intent.getStringExtra("linkTitle");
                    mediaObject.description = intent.getStringExtra("linkMsg");

                    // thumbPath is only decoded as a file path here; there is no lookup in the app
                    // assets.
                    String strThumbPath = intent.getStringExtra("thumbPath");
                    Bitmap thumbBmp = BitmapFactory.decodeFile( strThumbPath );
                    // 设置缩略图
                    mediaObject.setThumbImage(thumbBmp);
                    mediaObject.actionUrl = strURL;

                    weiboMessage.mediaObject = mediaObject;

                    TextObject textObjectWeb = new TextObject();
                    textObjectWeb.text = intent.getStringExtra("linkTitle");
                    weiboMessage.textObject = textObjectWeb;
                    break;
            }

            // 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面
            boolean bReqDone = mWeiboAPI.sendRequest(request);
            // On success the activity stays open until onResponse, or onResume after a restart, closes it.
            if(bReqDone == false)
            {
                ShareWeibo.shareResult(1, "share multiMsg request failed");
                finish();
            }
        }

        else {
            // Older clients take one media object, so the image case sends no text and the web
            // case sends no title text.
            WeiboMessage weiboMessage = new WeiboMessage();
            switch (nShareType) {
                case SHARE_TYPE_TEXT:
                    TextObject textObject = new TextObject();
                    textObject.text = intent.getStringExtra("shareText");
                    weiboMessage.mediaObject = textObject;
                    break;

                case SHARE_TYPE_WEBLINK:
                    WebpageObject mediaObject = new WebpageObject();

                    /**
                     * 用于标识该Media对象的唯一性,必须是非空字符串。建议使用UUID唯一标识。如果多个Media对象的identify相同,会认为是同一个Media
                     */
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = intent.getStringExtra("linkTitle");
                    mediaObject.description = intent.getStringExtra("linkMsg");

                    String strThumbPath = intent.getStringExtra("thumbPath");
                    Bitmap thumbBmp = BitmapFactory.decodeFile( strThumbPath );
                    // 设置缩略图
                    mediaObject.setThumbImage(thumbBmp);
                    mediaObject.actionUrl = intent.getStringExtra("webLink");
                    weiboMessage.mediaObject = mediaObject;
                    break;

                case SHARE_TYPE_IMAGE:
                    ImageObject imageObject = new ImageObject();
                    String strImagePath = intent.getStringExtra("imagePath");
                    Bitmap imageBmp = BitmapFactory.decodeFile(strImagePath);
                    imageObject.setImageObject(imageBmp);
                    weiboMessage.mediaObject = imageObject;
                    break;
            }

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            // Uses the bare millisecond time as the transaction, without the type prefix that
            // ShareWechat.buildTransaction adds.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            // A successful send reports nothing here; the result arrives later through onResponse.
            boolean bReqDone = mWeiboAPI.sendRequest(request);
            if(bReqDone == false)
            {
                ShareWeibo.shareResult(1, "share msg request failed");
                finish();
            }
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {

        int nShareStatus = 0;
        String strTip = "";
        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResp.errCode) {
            // Weibo codes map to ShareWeibo codes. Weibo's 0 stays 0. Weibo's 1 (cancel) becomes
            // 2. Weibo's 2 (fail) becomes 1, with the client's errMsg appended. Any other code
            // reports nothing, but the activity still closes.
            case 0:
                ShareWeibo.shareResult(0, "share success");
                break;

            case 1:
                ShareWeibo.shareResult(2, "Cancel");
                break;

            case 2:
                strTip = "Share failed!:Errer msg:" + baseResp.errMsg;
                ShareWeibo.shareResult(1, strTip);
                break;
        }

        ShareWeibo.LogD("sinaWB->shared result:" + nShareStatus + " msg:" + strTip);

        // Finishing here makes isFinishing true, so a following onResume does not report a second
        // result.
        finish();
    }
}
