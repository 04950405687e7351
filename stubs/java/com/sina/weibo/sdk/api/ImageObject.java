package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Stand-in for the Weibo SDK's image (the Weibo app is the host). */
public class ImageObject extends BaseMediaObject {
    private Bitmap mImage;

    public void setImageObject(Bitmap image) {
        mImage = image;
    }

    @Override
    public void toBundle(Bundle bundle, String key) {
        bundle.putParcelable(key + "_image", mImage);
    }
}
