package com.engine.core.scene.manager;

import com.engine.core.Engine;

/**
 * The engine's resource slot; textures are kept by the TextureManager.
 */
public class UpdateDispatcher {
    public UpdateDispatcher(Engine engine) {
    }
}
