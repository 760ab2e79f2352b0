package com.engine.core.gesture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.engine.core.Engine;

/**
 * The engine's GL ES 2.0 surface. A translucent one shows what lies behind it where the scene
 * draws nothing. Frames are drawn when asked for.
 */
public class EngineSurfaceView extends GLSurfaceView {

    public EngineSurfaceView(Context context, Engine engine, boolean translucent) {
        super(context);
        setEGLContextClientVersion(2);
        if (translucent) {
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
