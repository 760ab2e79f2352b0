/*
 * A mutable point whose rotations turn it about one axis by radians and whose multiply applies an
 * affine matrix.
 */
package com.engine.core.graphics.mesh;

/**
 * A point or vector; rotations turn it about the origin.
 */
public class Vec3 {
    public float x, y, z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vec3 other) {
        set(other.x, other.y, other.z);
    }

    public void rotateX(float radians) {
        // The arguments to set are all evaluated before any field changes, so each new value uses
        // the old coordinates; rotating (0, 1, 0) by π/2 gives (0, 0, 1).
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        set(x, y * cos - z * sin, y * sin + z * cos);
    }

    public void rotateY(float radians) {
        // Rotating (1, 0, 0) by π/2 gives (0, 0, -1).
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        set(x * cos + z * sin, y, z * cos - x * sin);
    }

    public void rotateZ(float radians) {
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        set(x * cos - y * sin, x * sin + y * cos, z);
    }

    /** Turns the point about the vertical axis, in degrees. */
    public void rotate(float degrees) {
        rotateY((float) Math.toRadians(degrees));
    }

    /** This point transformed by the matrix. */
    public void multiply(Matrix4 matrix) {
        // Entries 12 to 14 add the translation; the bottom row is never read, so no division by w
        // happens.
        float[] m = matrix.values;
        set(m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]);
    }
}
