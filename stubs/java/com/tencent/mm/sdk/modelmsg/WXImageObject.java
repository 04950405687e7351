package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's image (the WeChat app is the host). */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    private String mImagePath;

    public void setImagePath(String path) {
        mImagePath = path;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("imagePath", mImagePath);
    }
}
