package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Stand-in for the Weibo SDK's web page link (the Weibo app is the host). */
public class WebpageObject extends BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    private Bitmap mThumb;

    public void setThumbImage(Bitmap thumb) {
        mThumb = thumb;
    }

    @Override
    public void toBundle(Bundle bundle, String key) {
        bundle.putString(key + "_identify", identify);
        bundle.putString(key + "_title", title);
        bundle.putString(key + "_description", description);
        bundle.putString(key + "_actionUrl", actionUrl);
        bundle.putParcelable(key + "_thumb", mThumb);
    }
}
