/*
 * Holds the source of one GLSL shader pair and turns it into the shared default program. init
 * passes the pair to a new GlDraw, stores it in DEFAULT and makes it current. use binds any
 * GlDraw's program with glUseProgram and records that GlDraw in GlDraw.shader, so the recorded
 * shader and the bound one stay in step.
 */
package com.app.core.gl.render;

import android.opengl.GLES20;

import com.engine.core.gl.util.GlDraw;

/**
 * The engine's shader program: a textured, vertex-coloured mesh under a model matrix and a
 * projection, with premultiplied alpha.
 */
public class GlPrograms {
    /**
     * Each vertex is transformed by projection times model, so the model matrix acts first. The
     * texture coordinate and colour pass through unchanged.
     */
    private static final String VERTEX = "uniform mat4 u_Projection;\n"
            + "uniform mat4 u_Model;\n"
            + "attribute vec3 a_Position;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "attribute vec4 a_Color;\n"
            + "varying vec2 v_TexCoord;\n"
            + "varying vec4 v_Color;\n"
            + "void main() {\n"
            + "  gl_Position = u_Projection * u_Model * vec4(a_Position, 1.0);\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "  v_Color = a_Color;\n"
            + "}\n";
    /**
     * The texel is multiplied by the vertex colour and by the tint; the tint's alpha is 1, so it
     * leaves alpha alone. u_Alpha then scales all four channels, which keeps colour premultiplied:
     * 0.5 halves r, g, b and a alike.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "uniform float u_Alpha;\n"
            + "uniform vec3 u_Tint;\n"
            + "varying vec2 v_TexCoord;\n"
            + "varying vec4 v_Color;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture, v_TexCoord) * v_Color * vec4(u_Tint, 1.0) * u_Alpha;\n"
            + "}\n";

    /** Built when the GL surface is created. */
    public static GlDraw DEFAULT;

    /**
     * This calls GLES20, so it must run on the GL thread once the surface exists. Each call
     * replaces DEFAULT.
     */
    public static void init() {
        DEFAULT = new GlDraw(VERTEX, FRAGMENT);
        use(DEFAULT);
    }

    /**
     * Binding the program and setting GlDraw.shader together keeps the recorded shader equal to
     * the one GL uses.
     */
    public static void use(GlDraw draw) {
        GLES20.glUseProgram(draw.program);
        GlDraw.shader = draw;
    }
}
