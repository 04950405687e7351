package org.evtevel.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

/**
 * The surface the engine draws on; its renderer runs on the GL thread, where the engine's calls
 * are queued.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxActivity mActivity;
    private RelativeLayout mLayout;
    private Cocos2dxRenderer mCocos2dxRenderer;
    private Cocos2dxEditText mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(final Context context) {
        super(context);
    }

    public void setActivity(final Cocos2dxActivity activity) {
        mActivity = activity;
    }

    public void setLayout(final RelativeLayout layout) {
        mLayout = layout;
    }

    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
        mCocos2dxRenderer = renderer;
        setRenderer(mCocos2dxRenderer);
    }

    public void setCocos2dxEditText(final Cocos2dxEditText editText) {
        mCocos2dxEditText = editText;
    }
}
