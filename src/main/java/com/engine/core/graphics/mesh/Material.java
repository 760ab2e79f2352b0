package com.engine.core.graphics.mesh;

import com.engine.core.render.texture.PageTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * The textures a node is drawn with; the first one is bound.
 */
public class Material {
    private final List<PageTexture> textures = new ArrayList<>();

    public void setTexture(PageTexture texture) {
        textures.clear();
        textures.add(texture);
    }

    public void addTexture(PageTexture texture) {
        textures.add(texture);
    }

    /** The GL name of the texture to bind, 0 for none. */
    public int getTextureId() {
        return textures.isEmpty() ? 0 : textures.get(0).id;
    }
}
