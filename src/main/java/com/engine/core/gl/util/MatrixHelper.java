package com.engine.core.gl.util;

import android.opengl.Matrix;

public class MatrixHelper {
    /** Rotates the matrix in place by degrees about the axis. */
    public static void rotate(float[] m, float degrees, float x, float y, float z) {
        Matrix.rotateM(m, 0, degrees, x, y, z);
    }
}
