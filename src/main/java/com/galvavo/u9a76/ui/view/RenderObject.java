package com.galvavo.u9a76.ui.view;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.app.engine.ui.animation.tween.Tween;
import com.engine.core.Engine;
import com.engine.core.gl.util.GLUtils2;
import com.engine.core.gl.util.GlDraw;
import com.engine.core.graphics.mesh.Material;
import com.engine.core.graphics.mesh.Matrix4;
import com.engine.core.graphics.mesh.MeshBuilder;
import com.engine.core.graphics.mesh.MeshData;
import com.engine.core.graphics.mesh.Vec3;
import com.engine.core.graphics.mesh.VertexBuffer;
import com.engine.core.render.texture.PageTexture;
import com.galvavo.u9a76.gesture.GlRenderer;
import com.galvavo.u9a76.gesture.Viewport;
import com.galvavo.u9a76.u793a.u58eb.holder.TweenHolder;
import com.galvavo.u9a76.ui.gesture.GestureListener;

import java.nio.Buffer;

/**
 * A node of the scene: a mesh in client buffers with its material, a local transform (position,
 * rotation in degrees, scale about the origin, then the extra transform), an opacity of 0..255,
 * a size that hit tests and off-screen renders use, and the tween and gesture listener it holds.
 */
public class RenderObject implements TweenHolder {
    protected MeshBuilder builder;
    protected MeshData meshHolder;
    protected Material material;
    protected int opacity = 255;
    /** The four corners a hit test checks, x and y first: lower right, lower left, upper right, upper left. */
    protected float[] lowerRightCorner = new float[4];
    protected float[] lowerLeftCorner = new float[4];
    protected float[] upperRightCorner = new float[4];
    protected float[] upperLeftCorner = new float[4];

    private final Engine engine;
    private final boolean dynamic;
    private boolean visible = true;
    private boolean doubleSided;
    private ContainerNode parent;
    private Tween tween;
    private GestureListener gestureListener;
    private final Vec3 position = new Vec3();
    private final Vec3 rotation = new Vec3();
    private final Vec3 scale = new Vec3(1, 1, 1);
    private final Vec3 origin = new Vec3();
    private final Vec3 tint = new Vec3(1, 1, 1);
    private final Vec3 worldPosition = new Vec3();
    private final Matrix4 transform = new Matrix4();
    private final float[] modelMatrix = new float[16];
    private final float[] localMatrix = new float[16];
    private final float[] nodeMatrix = new float[16];
    private float width, height;
    private int viewWidth, viewHeight;
    private PageTexture renderTexture;
    private int frameBuffer;

    /**
     * @param colored whether the mesh is drawn with its vertex colours (a dynamic node); others
     *                are drawn white and take their opacity as a whole
     */
    public RenderObject(Engine engine, int maxVertices, int maxFaces, Boolean isStatic, Boolean hasColors, Boolean colored) {
        this(engine, new MeshBuilder(maxVertices, maxFaces), null, new Material(), colored);
    }

    /** A node that draws the given mesh. */
    public RenderObject(Engine engine, MeshBuilder builder, MeshData model, Material material) {
        this(engine, builder, model, material, false);
    }

    private RenderObject(Engine engine, MeshBuilder builder, MeshData model, Material material, boolean colored) {
        this.engine = engine;
        this.builder = builder;
        this.meshHolder = model != null ? model : new MeshData(builder);
        this.material = material;
        this.dynamic = colored;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public Engine getEngine() {
        return engine;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public ContainerNode getParent() {
        return parent;
    }

    public void setParent(ContainerNode parent) {
        this.parent = parent;
    }

    public void markDirty() {
        setDirty(true);
    }

    /** A dirty node is drawn again on the next frame. */
    public void setDirty(boolean dirty) {
        if (dirty) {
            requestRedraw();
        }
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getScale() {
        return scale;
    }

    public Vec3 getOrigin() {
        return origin;
    }

    public Vec3 getRotation() {
        return rotation;
    }

    public Vec3 getTint() {
        return tint;
    }

    /** Where the node's origin was in the scene when it was last drawn. */
    public Vec3 getWorldPosition() {
        return worldPosition;
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public MeshBuilder getMesh() {
        return meshHolder.mesh;
    }

    public VertexBuffer getPositions() {
        return getMesh().getPositions();
    }

    public Material getMaterial() {
        return material;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    /** Puts the transform and opacity back to their start. */
    public void initState() {
        position.set(0, 0, 0);
        rotation.set(0, 0, 0);
        origin.set(0, 0, 0);
        scale.set(1, 1, 1);
        opacity = 255;
    }

    public void applyAlpha(float alpha) {
        opacity = Math.max(0, Math.min(255, Math.round(alpha)));
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public boolean isMirrored() {
        return scale.x * scale.y * scale.z < 0;
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    public GestureListener getGestureListener() {
        return gestureListener;
    }

    @Override
    public Tween getTween() {
        return tween;
    }

    @Override
    public void setTween(Tween tween) {
        this.tween = tween;
    }

    public void requestRedraw() {
        GlRenderer renderer = engine.getRenderer();
        if (renderer != null) {
            renderer.invalidate();
        }
    }

    /** The buffers are drawn as they are each frame, so a change only needs a new frame. */
    public void updatePositions() {
        requestRedraw();
    }

    public void updateColors() {
        requestRedraw();
    }

    public void reattach() {
        requestRedraw();
    }

    public boolean isBatching() {
        return false;
    }

    /** The size a hit test and an off-screen render use, centred on the node. */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        float w = width / 2, h = height / 2;
        setCorner(lowerRightCorner, w, -h);
        setCorner(lowerLeftCorner, -w, -h);
        setCorner(upperRightCorner, w, h);
        setCorner(upperLeftCorner, -w, h);
    }

    private static void setCorner(float[] corner, float x, float y) {
        corner[0] = x;
        corner[1] = y;
        corner[2] = 0;
        corner[3] = 1;
    }

    /** Whether the scene point lies in the quad of the four corners. */
    public boolean contains(float x, float y) {
        float[][] quad = {lowerRightCorner, lowerLeftCorner, upperLeftCorner, upperRightCorner};
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            float[] a = quad[i], b = quad[(i + 1) % 4];
            float cross = (b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0 && sign != 0 && s != sign) {
                return false;
            }
            if (s != 0) {
                sign = s;
            }
        }
        return sign != 0;
    }

    /** Called before each draw; a node that follows the viewport resizes itself here. */
    public void update() {
        updateSize();
    }

    public void updateSize() {
    }

    /** Puts this node's transform on the matrix stack and keeps the result for its own mesh. */
    public void refresh() {
        float[] local = localMatrix;
        Matrix.setIdentityM(local, 0);
        Matrix.translateM(local, 0, position.x + origin.x, position.y + origin.y, position.z + origin.z);
        Matrix.rotateM(local, 0, rotation.x, 1, 0, 0);
        Matrix.rotateM(local, 0, rotation.y, 0, 1, 0);
        Matrix.rotateM(local, 0, rotation.z, 0, 0, 1);
        Matrix.scaleM(local, 0, scale.x, scale.y, scale.z);
        Matrix.translateM(local, 0, -origin.x, -origin.y, -origin.z);
        Matrix.multiplyMM(nodeMatrix, 0, local, 0, transform.values, 0);
        GLUtils2.multiply(nodeMatrix);
        System.arraycopy(GLUtils2.current(), 0, modelMatrix, 0, 16);
    }

    public void draw() {
        if (!visible) return;
        update();
        GLUtils2.pushMatrix();
        refresh();
        GLUtils2.popMatrix();
        finishDraw();
    }

    /** Draws the node's own mesh, if it has one, where refresh placed it. */
    public void finishDraw() {
        if (getMesh().getIndexCount() > 0) {
            drawMesh();
        }
    }

    public void drawMesh() {
        uploadModel();
        drawVertices();
    }

    /** Hook for what a node draws over its content. */
    public void drawOverlay() {
    }

    /** Draws the mesh with the texture and colours already bound, under the node's model matrix. */
    public void drawTriangles() {
        uploadModel();
        drawElements();
    }

    /** Draws the mesh with its texture, under the model matrix already handed to the program. */
    public void drawVertices() {
        bindTexture();
        if (doubleSided) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
        drawElements();
        unbindTexture();
    }

    private void uploadModel() {
        if (GlDraw.shader != null) {
            GLES20.glUniformMatrix4fv(GlDraw.shader.matrixLocation, 1, false, modelMatrix, 0);
        }
    }

    private void drawElements() {
        GlDraw shader = GlDraw.shader;
        if (shader == null) {
            return;
        }
        ((Buffer) getPositions().getBuffer()).position(0);
        GLES20.glEnableVertexAttribArray(shader.vertexLocation);
        GLES20.glVertexAttribPointer(shader.vertexLocation, 3, GLES20.GL_FLOAT, false, 0, getPositions().getBuffer());
        GLES20.glUniform1f(shader.alphaLocation, dynamic ? 1f : opacity / 255f * GLUtils2.getViewport().scale);
        ((Buffer) getMesh().getIndices()).position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, getMesh().getIndexCount(), GLES20.GL_UNSIGNED_SHORT, getMesh().getIndices());
    }

    public void bindTexture() {
        GlDraw shader = GlDraw.shader;
        if (shader == null) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.getTextureId());
        ((Buffer) getMesh().getTexCoords().getBuffer()).position(0);
        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        GLES20.glVertexAttribPointer(shader.positionLocation, 2, GLES20.GL_FLOAT, false, 0, getMesh().getTexCoords().getBuffer());
        if (dynamic) {
            ((Buffer) getMesh().getColors().getBuffer()).position(0);
            GLES20.glEnableVertexAttribArray(shader.colorLocation);
            GLES20.glVertexAttribPointer(shader.colorLocation, 4, GLES20.GL_FLOAT, false, 0, getMesh().getColors().getBuffer());
        } else {
            GLES20.glDisableVertexAttribArray(shader.colorLocation);
            GLES20.glVertexAttrib4f(shader.colorLocation, 1, 1, 1, 1);
        }
    }

    public void unbindTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Takes the viewport's size as the size to draw at. */
    public void updateLayout() {
        viewWidth = Viewport.width;
        viewHeight = Viewport.height;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void applyViewport() {
        GLUtils2.applyProjection();
    }

    /**
     * Draws the node into a texture of its size and returns it; later calls draw into the same
     * texture again.
     */
    public PageTexture render() {
        int w = Math.max(1, (int) width), h = Math.max(1, (int) height);
        int[] ids = new int[1];
        if (renderTexture == null) {
            GLES20.glGenTextures(1, ids, 0);
            renderTexture = new PageTexture(ids[0], true);
            renderTexture.width = w;
            renderTexture.height = h;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTexture.id);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, renderTexture.id, 0);
            GLES20.glGenRenderbuffers(1, ids, 0);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, w, h);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, ids[0]);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        int oldWidth = GLUtils2.getViewWidth(), oldHeight = GLUtils2.getViewHeight();
        GLUtils2.setViewport(w, h);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLUtils2.beginFrame();
        draw();
        GLUtils2.endFrame();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (oldWidth > 0) {
            GLUtils2.setViewport(oldWidth, oldHeight);
        }
        return renderTexture;
    }
}
