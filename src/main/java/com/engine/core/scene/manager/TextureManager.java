/*
 * Turns a bitmap into a GL texture: a new texture name is made, filtering and edge clamping are
 * set, the pixels are uploaded at level 0, and the name and size are written into the given
 * PageTexture. It needs a current GL context.
 */
package com.engine.core.scene.manager;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.engine.core.Engine;
import com.engine.core.render.texture.PageTexture;

/**
 * Uploads bitmaps as GL textures, on the GL thread. The pixels are copied at once, so the caller
 * may recycle the bitmap afterwards.
 */
public class TextureManager {

    public TextureManager(Engine engine) {
    }

    public void loadTexture(PageTexture texture, Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // Smooth filtering only for a linear texture, nearest-pixel otherwise; neither uses
        // mipmaps.
        int filter = texture.linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // Clamping with unmipmapped filters lets sizes that are not powers of two work in OpenGL
        // ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        texture.id = ids[0];
        texture.width = bitmap.getWidth();
        texture.height = bitmap.getHeight();
    }

    public PageTexture createTexture(Bitmap bitmap, boolean linear) {
        // The name starts at 0 and is replaced once the upload is done.
        PageTexture texture = new PageTexture(0, linear);
        loadTexture(texture, bitmap);
        return texture;
    }
}
