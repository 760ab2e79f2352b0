package com.engine.core.graphics.mesh;

/**
 * An RGBA colour, given in 0..255 and kept as 0..1.
 */
public class CellSpec {
    public float r, g, b, a;

    public CellSpec(int r, int g, int b, int a) {
        this.r = r / 255f;
        this.g = g / 255f;
        this.b = b / 255f;
        this.a = a / 255f;
    }
}
