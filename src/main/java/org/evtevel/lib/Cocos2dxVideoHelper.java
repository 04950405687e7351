package org.evtevel.lib;

import android.widget.FrameLayout;

/** Holds the activity and the frame layout that the game's video views would join. */
public class Cocos2dxVideoHelper {
    private final Cocos2dxActivity mActivity;
    private final FrameLayout mLayout;

    public Cocos2dxVideoHelper(final Cocos2dxActivity activity, final FrameLayout layout) {
        mActivity = activity;
        mLayout = layout;
    }
}
