/*
 * Per-font and per-character lookups over AFM font metrics. It declares every method of
 * IType1AFMAttributes with the same signature but does not extend it. An IType1AFM reference is
 * therefore not assignable to IType1AFMAttributes unless the implementing class also implements
 * that interface.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

public interface IType1AFM {

    /**
     * Width getters come in named variants: the W0, W and W1 forms return int arrays, while the X
     * and Y forms return a single int.
     */
    int[] getCharWidth_W0(String charName);

    int[] getCharWidth_W(String charName);

    int[] getCharWidth(String charName, int index);

    String getWeight();

    int getUnderlineThickness();

    String getCharName(int charCode);

    int getUnderlinePosition();

    int getCharWidth_W1X(String charName);

    int[] getFontBBox();

    Double getItalicAngle();

    String getVersion();

    int[] getWeightVector();

    float getAscender();

    int getCharWidth_W0Y(String charName);

    int getMappingScheme();

    int[] getCharWidth_W1(String charName);

    int[] getCharWidth();

    int getCharWidth_W1Y(String charName);

    String[] getCompositeData(String charName);

    float getDescender();

    boolean isFixedPitch();

    int getCharacters();

    LinkedList<Double> getTrackKernData();

    int getCharIndex(String charName);

    String getCharName(String name);

    int getEscChar();

    int getStdHW();

    int[] getVVector();

    String[] getBlendAxisTypes();

    String getFamilyName();

    int getStdVW();

    int getCharWidth_W0X(String charName);

    /**
     * The result is a list of lists of strings, so callers index both levels.
     */
    LinkedList<LinkedList<String>> getKernPairValue(String firstName, String secondName);

    String getEncodingScheme();

    int[] getCharBounding(String charName);

    boolean isBaseFont();

    String getFontName();

    String[] getBlendDesignPositions();

    String getNotice();

    float getXHeight();

    String getCharacterSet();

    LinkedList<String> getBlendDesignMap();

    int[] getVVector(String charName);

    int getCharWidth_WX(String charName);

    int getDirection();

    boolean isFixedV();

    float getCapHeight();

    int getCharWidth_WY(String charName);

    String getFullName();
}
