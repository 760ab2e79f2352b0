package com.engine.core.graphics.mesh;

import com.engine.core.graphics.model.TexCoordBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A mesh's vertices (positions, colours, texture coordinates) and its triangles, kept in client
 * buffers that are drawn as they are each frame.
 */
public class MeshBuilder {
    private final VertexBuffer positions;
    private final VertexBuffer colors;
    private final TexCoordBuffer texCoords;
    private final ShortBuffer indices;
    private int indexCount;

    public MeshBuilder(int maxVertices, int maxFaces) {
        positions = new VertexBuffer(3, maxVertices);
        colors = new VertexBuffer(4, maxVertices);
        texCoords = new TexCoordBuffer(maxVertices);
        indices = ByteBuffer.allocateDirect(Math.max(maxFaces, 1) * 3 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    }

    /** Adds a vertex; the normal is not kept, since nothing is lit. */
    public void addVertex(float x, float y, float z, float u, float v, float nx, float ny, float nz,
                          float r, float g, float b, float a) {
        positions.add(x, y, z);
        texCoords.add(u, v);
        colors.add(r, g, b, a);
    }

    public void addTriangle(int a, int b, int c) {
        indices.put(indexCount++, (short) a);
        indices.put(indexCount++, (short) b);
        indices.put(indexCount++, (short) c);
    }

    public VertexBuffer getPositions() {
        return positions;
    }

    public VertexBuffer getColors() {
        return colors;
    }

    public TexCoordBuffer getTexCoords() {
        return texCoords;
    }

    public ShortBuffer getIndices() {
        return indices;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public MeshBuilder getBuilder() {
        return this;
    }
}
