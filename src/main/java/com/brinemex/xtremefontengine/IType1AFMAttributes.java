/*
 * Read-only, font-wide values from AFM metrics: names, version, notice, bounding box, heights,
 * underline, pitch and blend data. IType1AFM declares all of these again alongside its
 * per-character lookups.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFMAttributes {

    int getCharacters();

    int getEscChar();

    boolean isFixedPitch();

    int[] getCharWidth();

    String getFullName();

    int[] getWeightVector();

    int[] getVVector();

    String getCharacterSet();

    String getVersion();

    String getEncodingScheme();

    String getWeight();

    int getStdHW();

    float getAscender();

    int getMappingScheme();

    boolean isFixedV();

    String getFamilyName();

    int getUnderlinePosition();

    int getDirection();

    String getFontName();

    String[] getBlendDesignPositions();

    int getStdVW();

    int[] getFontBBox();

    float getXHeight();

    float getCapHeight();

    float getDescender();

    String[] getBlendAxisTypes();

    boolean isBaseFont();

    /**
     * The italic angle is a boxed Double, unlike the float heights, so unboxing a null result
     * throws NullPointerException.
     */
    Double getItalicAngle();

    LinkedList<String> getBlendDesignMap();

    String getNotice();

    int getUnderlineThickness();
}
