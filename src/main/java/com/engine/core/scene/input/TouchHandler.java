package com.engine.core.scene.input;

import com.engine.core.Engine;

/**
 * The engine's input slot; touches are routed by the TouchDispatcher.
 */
public class TouchHandler {
    public TouchHandler(Engine engine) {
    }
}
