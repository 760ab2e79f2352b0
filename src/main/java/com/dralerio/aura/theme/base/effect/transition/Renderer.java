/*
 * Base for the transition renderers. It keeps the engine host and a frame bitmap texture, and
 * declares draw with a texture, a size, an offset, a scale and a matrix. The frame texture is
 * loaded through the host's texture manager on the first getTextureId call and reused afterwards.
 */
package com.dralerio.aura.theme.base.effect.transition;

import android.graphics.Bitmap;

import com.engine.core.Engine;
import com.dralerio.aura.theme.base.R;
import com.engine.core.util.GridUtils;
import com.engine.core.render.texture.PageTexture;

public abstract class Renderer {

    protected Engine host;
    private BitmapTexture texture;

    public Renderer(Engine host) {
        this.texture = new BitmapTexture();
        this.host = host;
    }

    public int getTextureId() {
        texture.load();
        return texture.id;
    }

    public abstract void draw(int textureId, int width, int height, float matrixOffset, float scale, float[] matrix);

    class BitmapTexture extends PageTexture {

        public BitmapTexture() {
            super(0, true);
        }

        public void load() {
            // An id of 0 means the texture is not loaded yet; any other value skips
            // reloading.
            if (id != 0)
                return;

            Bitmap bitmap = GridUtils.loadBitmap(host, R.drawable.desktop_frame);

            host.getTextureManager().loadTexture(this, bitmap);

        }
    }

}
