package com.engine.core.gl.util;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.graphics.mesh.Vec3;

import java.util.ArrayDeque;

/**
 * Frame state for the scene: the model matrix stack that nodes push their transforms on, the
 * viewport and its projection, in pixels with the origin in the middle and y up.
 */
public class GLUtils2 {
    public static final float[] identityMatrix = new float[16];
    private static final float[] projection = new float[16];
    private static final ArrayDeque<float[]> stack = new ArrayDeque<>();
    private static float[] top = new float[16];
    private static final float[] product = new float[16];
    private static final Viewport viewport = new Viewport();
    private static int viewWidth, viewHeight;

    static {
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(top, 0);
    }

    /** Global drawing settings: scale multiplies every node's opacity. */
    public static class Viewport {
        public float scale = 1f;
    }

    public static Viewport getViewport() {
        return viewport;
    }

    public static void pushMatrix() {
        stack.push(top.clone());
    }

    public static void popMatrix() {
        top = stack.isEmpty() ? identityMatrix.clone() : stack.pop();
    }

    /** Starts a frame's matrix stack at the identity. */
    public static void resetMatrix() {
        stack.clear();
        Matrix.setIdentityM(top, 0);
    }

    /** The stack top times the given matrix becomes the stack top. */
    public static void multiply(float[] matrix) {
        Matrix.multiplyMM(product, 0, top, 0, matrix, 0);
        System.arraycopy(product, 0, top, 0, 16);
    }

    public static float[] current() {
        return top;
    }

    /** Sets the tint for what is drawn next and gives the stack top's origin in the scene. */
    public static void applyStyle(Vec3 tint, Vec3 worldPosition) {
        if (GlDraw.shader != null) {
            GLES20.glUniform3f(GlDraw.shader.tintLocation, tint.x, tint.y, tint.z);
        }
        worldPosition.set(top[12], top[13], top[14]);
    }

    /** A layer drawn in depth over what is already there. */
    public static void beginFrame() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // a surface drawn later at the same depth is drawn over the earlier one
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public static void endFrame() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Sets the viewport and a perspective projection in which the plane z = 0 shows one unit a
     * pixel; the camera stands twice the larger side away.
     */
    public static void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        float distance = 2f * Math.max(width, height);
        float near = distance / 10f;
        float[] frustum = new float[16];
        float[] camera = new float[16];
        Matrix.frustumM(frustum, 0, -width / 2f * near / distance, width / 2f * near / distance,
                -height / 2f * near / distance, height / 2f * near / distance, near, distance * 2f);
        Matrix.setIdentityM(camera, 0);
        Matrix.translateM(camera, 0, 0, 0, -distance);
        Matrix.multiplyMM(projection, 0, frustum, 0, camera, 0);
        applyProjection();
    }

    public static int getViewWidth() {
        return viewWidth;
    }

    public static int getViewHeight() {
        return viewHeight;
    }

    /** Hands the projection to the program in use. */
    public static void applyProjection() {
        if (GlDraw.shader != null) {
            GLES20.glUniformMatrix4fv(GlDraw.shader.projectionLocation, 1, false, projection, 0);
        }
    }
}
