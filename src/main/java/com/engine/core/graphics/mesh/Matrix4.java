package com.engine.core.graphics.mesh;

import android.opengl.Matrix;

/**
 * A 4x4 transform in OpenGL's column order; a new one is the identity.
 */
public class Matrix4 {
    public final float[] values = new float[16];

    public Matrix4() {
        Matrix.setIdentityM(values, 0);
    }

    public void setScale(float x, float y, float z) {
        values[0] = x;
        values[5] = y;
        values[10] = z;
    }
}
