package com.engine.core.graphics.mesh;

/**
 * A node's share of a mesh: copies of a node draw the same geometry.
 */
public class MeshData {
    public final MeshBuilder mesh;

    public MeshData(MeshBuilder mesh) {
        this.mesh = mesh;
    }

    /** Another share of the same geometry. */
    public MeshData newMeshData() {
        return new MeshData(mesh);
    }
}
