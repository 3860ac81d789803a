/*
 * Copies the input texture to the output unchanged, using an inline pass-through vertex shader and
 * a fragment shader that samples vTexture at the interpolated coordinate. The constructor builds
 * the program at once, so the object must be created on a thread with a current GL context.
 */
package com.coloros.effect.filter;

import static android.opengl.GLES20.*;

import com.coloros.effect.common.FilterConstance;
import com.coloros.effect.helper.ShaderHelper;

/**
 * 直接绘制输入纹理的Filter
 */
public class NoFilter extends BaseFilter {

    public NoFilter() {
        createProgram();
    }

    public void createProgram() {
        final String vertex =
                "attribute vec4 vPosition;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "           {\n" +
                "             gl_Position = vPosition;\n" +
                "             textureCoordinate = inputTextureCoordinate;\n" +
                "           }";
        final String fragmentShader =
                "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D vTexture;\n" +
                "\n" +
                "void main()\n" +
                " {\n" +
                "   gl_FragColor = texture2D( vTexture, textureCoordinate );\n" +
                " }";
        programId = ShaderHelper.buildProgram(vertex, fragmentShader);
        bindUniformLocations();
        bindAttribLocations();
    }

    public void bindUniformLocations() {
        textureLocation = glGetUniformLocation(programId, "vTexture");
    }

    /**
     * No extra uniforms are needed, since BaseFilter.bindInputTexture points vTexture at unit 0
     * through the location found in bindUniformLocations.
     */
    @Override
    public void setUniforms() {

    }

    public void bindAttribLocations() {
        positionAttrib = glGetAttribLocation(programId, "vPosition");
        texCoordAttrib = glGetAttribLocation(programId, "inputTextureCoordinate");
        vertexBuffer = FilterConstance.VERTEX_BUFFER;
        texCoordBuffer = FilterConstance.TEX_COORD_BUFFER;
    }

    @Override
    public void setVertexAttribs() {
        // Both attributes read two packed floats per vertex with an 8-byte stride, from the shared
        // FilterConstance buffers set in bindAttribLocations.
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 2 * 4, vertexBuffer);
        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 2 * 4, texCoordBuffer);
    }

}
