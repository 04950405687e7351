package org.evtevel.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Drives the engine from the GL thread: it starts with the surface's size and draws each frame. */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    public Cocos2dxRenderer() {
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        nativeInit(width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        nativeRender();
    }

    static native void nativeInit(int width, int height);
    static native void nativeRender();
    static native void nativeOnPause();
    static native void nativeOnResume();
}
