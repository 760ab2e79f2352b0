/*
 * Builds a shader program from vertex and fragment source and records where its named inputs sit,
 * so drawing code can reach them through the static shader field. Compile and link failures are
 * only logged, never thrown, so a broken program still yields an object.
 */
package com.engine.core.gl.util;

import android.opengl.GLES20;

import com.dralerio.base.support.Logger;

/**
 * A linked shader program and where its inputs are. positionLocation is the texture-coordinate
 * attribute (the page's position in its texture); vertexLocation is the vertex position.
 */
public class GlDraw {
    /** The program in use. */
    public static GlDraw shader;

    public final int program;
    public final int vertexLocation;
    public final int positionLocation;
    public final int colorLocation;
    public final int matrixLocation;
    public final int projectionLocation;
    public final int alphaLocation;
    public final int tintLocation;

    public GlDraw(String vertexSource, String fragmentSource) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error("GlDraw", GLES20.glGetProgramInfoLog(program), null);
        }
        // GL returns -1 for a name the linked program lacks or does not use, and uniform calls
        // given -1 are ignored.
        vertexLocation = GLES20.glGetAttribLocation(program, "a_Position");
        positionLocation = GLES20.glGetAttribLocation(program, "a_TexCoord");
        colorLocation = GLES20.glGetAttribLocation(program, "a_Color");
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Model");
        projectionLocation = GLES20.glGetUniformLocation(program, "u_Projection");
        alphaLocation = GLES20.glGetUniformLocation(program, "u_Alpha");
        tintLocation = GLES20.glGetUniformLocation(program, "u_Tint");
    }

    private static int compile(int type, String source) {
        // The shader name is returned even when compiling fails; linking with it then fails and
        // logs too.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error("GlDraw", GLES20.glGetShaderInfoLog(shader), null);
        }
        return shader;
    }
}
