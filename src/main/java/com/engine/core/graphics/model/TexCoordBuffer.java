package com.engine.core.graphics.model;

import com.engine.core.graphics.mesh.VertexBuffer;

/**
 * Texture coordinates (u, v) of a mesh's vertices.
 */
public class TexCoordBuffer extends VertexBuffer {

    public TexCoordBuffer(int capacity) {
        super(2, capacity);
    }

    public void setU(int index, float u) {
        set(index, 0, u);
    }

    public void setV(int index, float v) {
        set(index, 1, v);
    }

    public void setTexCoord(int index, float u, float v) {
        setU(index, u);
        setV(index, v);
    }

    /** A second set of coordinates for the same vertices, copied from this one. */
    public TexCoordBuffer createBuffer() {
        TexCoordBuffer copy = new TexCoordBuffer(count);
        for (int i = 0; i < count * 2; i++) {
            copy.buffer.put(i, buffer.get(i));
        }
        copy.count = count;
        return copy;
    }
}
