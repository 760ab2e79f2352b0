/*
 * Holds a fixed number of floats per vertex at consecutive slots; add appends at the count, while
 * the setters overwrite a given vertex without changing the count.
 */
package com.engine.core.graphics.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One attribute of a mesh's vertices (position, colour or texture coordinates), packed in a
 * direct buffer that GL reads as it is.
 */
public class VertexBuffer {
    protected final int components;
    protected final FloatBuffer buffer;
    protected int count;

    public VertexBuffer(int components, int capacity) {
        this.components = components;
        // Four bytes per float, in native byte order as GL expects; at least one slot is allocated
        // even for zero capacity.
        buffer = ByteBuffer.allocateDirect(Math.max(capacity, 1) * components * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** The vertices added so far. */
    public int size() {
        return count;
    }

    public FloatBuffer getBuffer() {
        return buffer;
    }

    public void add(float... values) {
        // The vertex goes at the old count, which then grows by one.
        put(count++, values);
    }

    private void put(int index, float... values) {
        for (int i = 0; i < values.length; i++) {
            // Writes are absolute, so the buffer's position never moves; with three components,
            // vertex 2 fills floats 6, 7 and 8.
            buffer.put(index * components + i, values[i]);
        }
    }

    protected void set(int index, int component, float value) {
        buffer.put(index * components + component, value);
    }

    public void setX(int index, float x) {
        set(index, 0, x);
    }

    public void setY(int index, float y) {
        set(index, 1, y);
    }

    public void setPosition(int index, Vec3 position) {
        put(index, position.x, position.y, position.z);
    }

    public void setColor(int index, float r, float g, float b, float a) {
        put(index, r, g, b, a);
    }
}
