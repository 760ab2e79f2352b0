package com.galvavo.u9a76.gesture;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.app.core.gl.render.GlPrograms;
import com.engine.core.Engine;
import com.engine.core.gl.util.GLUtils2;
import com.galvavo.u9a76.animation.TweenScheduler;
import com.galvavo.u9a76.ui.view.RenderObject;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the engine's scene on the GL thread: each frame runs the posted scene tasks, advances the
 * tweens and draws the root that the hit tester holds.
 */
public class GlRenderer implements GLSurfaceView.Renderer {
    private final Engine engine;

    public GlRenderer(Engine engine) {
        this.engine = engine;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlPrograms.init();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        engine.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Viewport.setSize(width, height);
        GLUtils2.setViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        engine.getSceneManager().runSceneTasks();
        TweenScheduler.flush();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLUtils2.resetMatrix();
        GLUtils2.applyProjection();
        RenderObject root = engine.getHitTester().getRoot();
        if (root != null) {
            root.draw();
        }
    }

    /** Something changed: a frame is wanted. */
    public void invalidate() {
        engine.getSurfaceView().requestRender();
    }

    /** The tweens moved: the next frame is wanted. */
    public void render() {
        invalidate();
    }

    /** A node that draws itself reports here each frame; nothing more is needed of it. */
    public void register(RenderObject node) {
    }
}
