/*
 * Blends the input texture with a second, ETC1-compressed texture, using a fragment shader decoded
 * from the "mergeFilter.fs" asset. loadEtc1Texture creates a single texture object on its first
 * call and uploads ETC1 data into it, and createProgram, run on a GL thread, builds the program
 * and finds its locations. During drawToOutput, setUniforms binds that texture to unit
 * textureUnitOffset + 1 while BaseFilter binds the input to unit 0. loadEtc1Texture must therefore
 * run before drawing, or textureIds is still null.
 */
package com.coloros.effect.filter;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.ETC1Util;

import com.coloros.effect.common.FilterConstance;
import com.coloros.effect.common.ShaderDecoder;
import com.coloros.effect.helper.ShaderHelper;

public class MergeFilter extends BaseFilter {

    private int[] textureIds;

    /**
     * Subclasses can move the second texture to another unit; with the default of 0 it uses
     * GL_TEXTURE1, one past the input on unit 0.
     */
    protected int textureUnitOffset = 0;
    private int secondTextureLocation;

    private Context context;

    public MergeFilter(Context context) {
        this.context = context;
    }

    public void loadEtc1Texture(ETC1Util.ETC1Texture texture) {
        // The texture object is made once; later calls write into the same object, and a null
        // texture still creates it but uploads nothing.
        if (textureIds == null) {
            textureIds = new int[1];
            generateTextures(textureIds, 1);
        }
        if (texture != null) {
            glActiveTexture(GL_TEXTURE0 + textureUnitOffset + 1);

            glBindTexture(GL_TEXTURE_2D, textureIds[0]);
            // ETC1Util uploads the compressed data directly when the device supports ETC1, and
            // otherwise decodes it to RGB 565 with the given format and type.
            ETC1Util.loadTexture(GL_TEXTURE_2D, 0, 0,
                    GL_RGB, GL_UNSIGNED_SHORT_5_6_5, texture);
            // Unbind the texture
            glBindTexture(GL_TEXTURE_2D, 0);
        }
    }

    private void bindSecondTexture() {
        glActiveTexture(GL_TEXTURE0 + textureUnitOffset + 1);
        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
        // A sampler uniform takes the unit number, not the GL_TEXTUREn constant, so this is
        // textureUnitOffset + 1.
        glUniform1i(secondTextureLocation, textureUnitOffset + 1);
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
        final String fragmentShader = ShaderDecoder.loadDecodedAsset(context, "assets:/mergeFilter.fs");
        programId = ShaderHelper.buildProgram(vertex, fragmentShader);
        bindUniformLocations();
        bindAttribLocations();
    }

    public void bindUniformLocations() {
        textureLocation = glGetUniformLocation(programId, "inputImageTexture");
        secondTextureLocation = glGetUniformLocation(programId, "inputImageTexture2");
    }

    @Override
    public void setUniforms() {
        bindSecondTexture();
    }

    public void bindAttribLocations() {
        positionAttrib = glGetAttribLocation(programId, "vPosition");
        texCoordAttrib = glGetAttribLocation(programId, "inputTextureCoordinate");
        vertexBuffer = FilterConstance.VERTEX_BUFFER;
        texCoordBuffer = FilterConstance.TEX_COORD_BUFFER;
    }

    @Override
    public void setVertexAttribs() {
        // Load the vertex position
        glVertexAttribPointer(positionAttrib, 2, GL_FLOAT, false, 2 * 4, vertexBuffer);

        glVertexAttribPointer(texCoordAttrib, 2, GL_FLOAT, false, 2 * 4,
                texCoordBuffer);
    }

    private void generateTextures(final int[] textures, int textureId) {

        // glGenTextures fills as many entries as its count argument; the loop then sets filtering
        // and edge clamping on each entry, which here is one.
        glGenTextures(textureId, textures, 0);

        for (int i = 0; i < textures.length; i++) {
            // Bind the texture handle to the 2D texture target.
            glBindTexture(GL_TEXTURE_2D, textures[i]);

            // Configure the texture filtering and clamp the texture to its edges.
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            // Nearest sampling is used when shrinking and linear when enlarging, and clamping
            // stops edge samples from wrapping to the far side.
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        }
    }
}
