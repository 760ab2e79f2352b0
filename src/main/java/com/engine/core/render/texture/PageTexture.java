package com.engine.core.render.texture;

/**
 * A GL texture: its name (0 until it is loaded) and its size in pixels. A linear texture is
 * filtered smoothly, otherwise to the nearest pixel.
 */
public class PageTexture {
    public int id;
    public int width;
    public int height;
    public final boolean linear;

    public PageTexture(int id, boolean linear) {
        this.id = id;
        this.linear = linear;
    }
}
