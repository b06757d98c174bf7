/*
 * Probes a font source as a Type 1 font in one of four forms and then answers queries by
 * delegating to whichever reader matched. check() tries a CFF CID-keyed reader, then a PFB reader,
 * then an AFM metrics reader, then a PFM reader, and keeps the first that accepts the source along
 * with its found flag. Outline, glyph and property queries go to the PFB reader if present, else
 * the CID-keyed one, else a default such as null or 0. Name and ascent queries prefer AFM, then
 * PFM, PFB and CID-keyed data.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

class Type1Handler implements IType1Font {

    IType1AFM afmFont;
    /**
     * Each found flag is set true only by check() when the matching reader accepts the source;
     * that reader is then kept in the paired field.
     */
    private boolean afmFound;
    private String afmFilePath;
    IType1CIDKeyed cidKeyedFont;
    private boolean cidKeyedFound;
    private FontType fontType;
    private String pfbFilePath;
    IType1PFB pfbFont;
    private boolean pfbFound;
    private String pfmFilePath;
    IType1PFM pfmFont;
    private boolean pfmFound;
    /**
     * The source last passed to check(); each probe reads from it in turn.
     */
    private FontSource reader;

    /**
     * AFM and PFM readers are never consulted for properties.
     */
    public FontPropertyInfo getPropertyInfo(int propertyID) throws XFEException {
        return pfbFont != null ? pfbFont.getPropertyInfo(propertyID) : (cidKeyedFont != null ? cidKeyedFont.getPropertyInfo(propertyID) : null);
    }

    /**
     * Returns null whatever check() found, as does getFullName.
     */
    public String getFamilyName() {
        return null;
    }

    /**
     * The first found source wins even if it reports 0, since asc is still 0 at each test; the AFM
     * ascender is truncated, so 718.9 becomes 718, and 0 is returned when nothing was found.
     */
    public int getAscent() {
        int asc = 0;

        if (afmFound) {
            asc = (int) afmFont.getAscender();
            return asc;
        } else if (pfmFound && asc == 0) {
            asc = pfmFont.getAscent();
            return asc;
        } else if (pfbFound && asc == 0) {
            asc = pfbFont.getAscent();
            return asc;
        } else {
            if (cidKeyedFound && asc == 0) {
                asc = cidKeyedFont.getAscent();
            }

            return asc;
        }
    }

    /**
     * Returns false whatever check() found, as do isAFMFound and isPFBFound.
     */
    public boolean isPFMFound() {
        return false;
    }

    /**
     * PFM data supplies its Windows name; null when check() found nothing.
     */
    public String getFontName() {
        return afmFound ? afmFont.getFontName() : (pfmFound ? pfmFont.getWindowsName() : (pfbFound ? pfbFont.getFontName() : (cidKeyedFound ? cidKeyedFont.getFontName() : null)));
    }

    /**
     * Requires PFB data from check(), since pfbFont is used with no fallback, as in
     * getEmbedStreamLength1 and 2, getGlyphNameForCharcode, isForceBold and getFixedPitch;
     * otherwise a NullPointerException is thrown.
     */
    public long getEmbedStreamLength3() {
        return pfbFont.getEmbedStreamLength3();
    }

    public List<EncodingType> getSupportedEncodings() {
        return pfbFont != null ? pfbFont.getSupportedEncodings() : (cidKeyedFont != null ? cidKeyedFont.getSupportedEncodings() : null);
    }

    public IType1PFM getPFM() {
        return pfmFont;
    }

    /**
     * -1 means neither a PFB nor a CID-keyed reader is loaded.
     */
    public int getGlyphID(String utf8GlyphName) throws IOException {
        return pfbFont != null ? pfbFont.getGlyphID(utf8GlyphName) : (cidKeyedFont != null ? cidKeyedFont.getGlyphID(utf8GlyphName) : -1);
    }

    public boolean isAFMFound() {
        return false;
    }

    public FontType getFontType() {
        return fontType;
    }

    /**
     * Only PFB data yields an embedding stream; a CID-keyed font gives null.
     */
    public byte[] getStreamforEmbedding(boolean isForSubset, List<String> subsetChars) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getStreamforEmbedding(isForSubset, subsetChars) : (cidKeyedFont != null ? null : null);
    }

    public int[] getBBox() {
        return pfbFont != null ? pfbFont.getBBox() : (cidKeyedFont != null ? cidKeyedFont.getBBox() : null);
    }

    public long getEmbedStreamLength2() {
        return pfbFont.getEmbedStreamLength2();
    }

    /**
     * Path getters return null and the per-kind property counts 0, whatever check() loaded.
     */
    public String getPFMFilePath() {
        return null;
    }

    public int getPFBPropertyCount() {
        return 0;
    }

    public int getNumberOfGlyphs() {
        return pfbFont != null ? pfbFont.getNumberOfGlyphs() : (cidKeyedFont != null ? cidKeyedFont.getNumberOfGlyphs() : 0);
    }

    public Double getItalicAngle() {
        return pfbFont != null ? pfbFont.getItalicAngle() : null;
    }

    /**
     * AFM and PFM readers and the source given to check() are left open.
     */
    public void close() throws IOException {
        if (pfbFont != null) {
            pfbFont.close();
        }

        if (cidKeyedFont != null) {
            cidKeyedFont.close();
        }

    }

    public String getAFMFilePath() {
        return null;
    }

    public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException {
        return pfbFont.getGlyphNameForCharcode(charcode);
    }

    public FontPropertyInfo getAFMPropertyInfo(int propertyID) {
        return null;
    }

    public String getFullName() {
        return null;
    }

    /**
     * The CID-keyed test runs first, so a source both readers accept is treated as CID-keyed. Each
     * successful branch sets fontType and returns true at once, so at most one found flag becomes
     * true per call.
     */
    public boolean check(FontSource source) throws IOException {
        this.reader = source;
        boolean result = false;
        List cidKeyedValues = new ArrayList();
        cidKeyedValues = null;
        CFFType1CIDFont cidKeyedFontReader = new CFFType1CIDFont();

        if ((result = cidKeyedFontReader.check(this.reader))) {
            cidKeyedValues = cidKeyedFontReader.readCIDData(this.reader);
            this.cidKeyedFont = cidKeyedFontReader;
            if (this.cidKeyedFont != null) {
                this.cidKeyedFound = true;
            }

            this.fontType = FontType.Type1;
            return true;
        } else {
            Type1FontReader type1Reader = new Type1FontReader();

            // The flag and path fields are passed by value, so isType1Font cannot change them.
            // pfbFound is set only by the assignment below.
            if ((result = type1Reader.isType1Font(this.reader, this.pfbFound, this.pfmFound, this.afmFound, this.afmFilePath, this.pfbFilePath, this.pfmFilePath))) {
                this.fontType = FontType.Type1;
                // PFB data is loaded from the source before the reader is kept as pfbFont.
                type1Reader.readPFBData(this.reader);
                this.pfbFont = type1Reader;
                if (this.pfbFont != null) {
                    this.pfbFound = true;
                }

                return true;
            } else {
                MetricsLoaderB afmReader = new MetricsLoaderB();

                // initSource's result becomes afmFound directly, so a failed probe leaves afmFound
                // false and afmFont unset.
                this.afmFound = afmReader.initSource(this.reader, this.pfbFound, this.pfmFound, this.afmFound, this.afmFilePath, this.pfbFilePath, this.pfmFilePath);
                if (this.afmFound) {
                    this.fontType = FontType.Type1;
                    this.afmFont = afmReader;
                    return true;
                } else {
                    PfmReader pfmReader = new PfmReader();

                    // On failure here result still holds false from the PFB test, and that is what
                    // is returned.
                    this.pfmFound = pfmReader.loadMetrics(this.reader, this.pfbFound, this.pfmFound, this.afmFound, this.afmFilePath, this.pfbFilePath, this.pfmFilePath);
                    if (this.pfmFound) {
                        this.fontType = FontType.Type1;
                        this.pfmFont = pfmReader;
                        return true;
                    } else {
                        return result;
                    }
                }
            }
        }
    }

    public int getPFMPropertyCount() {
        return 0;
    }

    public boolean isPFBFound() {
        return false;
    }

    /**
     * Returns 0 for every glyph; no reader is consulted.
     */
    public float getAdvanceWidthX(int GlyphID, int TTF_EMSize) {
        return 0.0F;
    }

    public FontPropertyInfo getPFMPropertyInfo(int propertyID) {
        return null;
    }

    public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int unitsPerEm, EncodingType encodingType) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getOutlineForGlyphID(glyphID, fontSize, unitsPerEm, encodingType) : (cidKeyedFont != null ? cidKeyedFont.getOutlineForGlyphID(glyphID, fontSize, unitsPerEm, encodingType) : null);
    }

    /**
     * Always null; alreadyInstalled is left untouched.
     */
    public Font getJavaAWTFont(boolean hasToDisplay, boolean hasToInstall, boolean[] alreadyInstalled) {
        return null;
    }

    public String getPFBFilePath() {
        return null;
    }

    public boolean isForceBold() {
        return pfbFont.getForceBold();
    }

    /**
     * fontType starts as Type1 before any check(); flags start false and paths null.
     */
    public Type1Handler() {
        this.afmFound = false;
        this.cidKeyedFound = false;
        this.fontType = FontType.Type1;
        this.pfbFound = false;
        this.pfmFound = false;
        this.afmFound = false;
        this.cidKeyedFound = false;
        this.afmFilePath = null;
        this.pfbFilePath = null;
        this.pfmFilePath = null;
    }

    public Boolean getFixedPitch() {
        return pfbFont.getFixedPitch();
    }

    public String getGlyphName(int unicode) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getGlyphName(unicode) : (cidKeyedFont != null ? cidKeyedFont.getGlyphName(unicode) : null);
    }

    public FontPropertyInfo getPFBPropertyInfo(int propertyID) {
        return null;
    }

    /**
     * Unlike getBBox, tests the pfbFound flag and has no CID-keyed fallback.
     */
    public int[] getFontBBox() {
        return pfbFound ? pfbFont.getBBox() : null;
    }

    public int getAFMPropertyCount() {
        return 0;
    }

    /**
     * AFM or PFM data alone gives 0.
     */
    public int getUnits_per_em() {
        return pfbFont != null ? pfbFont.getUnits_per_em() : (cidKeyedFont != null ? cidKeyedFont.getUnits_per_em() : 0);
    }

    public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String glyphName) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getTwoArrLists(arrListCoordinates, arrListCommands, glyphName) : (cidKeyedFont != null ? cidKeyedFont.getTwoArrLists(arrListCoordinates, arrListCommands, glyphName) : 0);
    }

    public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int unitsPerEm, EncodingType encodingType) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getOutlineForCharcode(charcode, fontSize, unitsPerEm, encodingType) : (cidKeyedFont != null ? cidKeyedFont.getOutlineForCharcode(charcode, fontSize, unitsPerEm, encodingType) : null);
    }

    public long getEmbedStreamLength1() {
        return pfbFont.getEmbedStreamLength1();
    }

    public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
        return pfbFont != null ? pfbFont.getGlyphIDNameMap() : (cidKeyedFont != null ? cidKeyedFont.getGlyphIDNameMap() : null);
    }

    public GeneralPath getOutlineForGlyphName(String utf8GlyphName, float fontSize, int unitsPerEm, EncodingType encodingType) throws IOException, XFEException {
        return pfbFont != null ? pfbFont.getOutlineForGlyphName(utf8GlyphName, fontSize, unitsPerEm, encodingType) : (cidKeyedFont != null ? cidKeyedFont.getOutlineForGlyphName(utf8GlyphName, fontSize, unitsPerEm, encodingType) : null);
    }

    public int getPropertyCount() throws XFEException {
        return pfbFont != null ? pfbFont.getPropertyCount() : (cidKeyedFont != null ? cidKeyedFont.getPropertyCount() : 0);
    }

    /**
     * Unlike getAscent, AFM and PFM metrics are not used; 0 without PFB or CID-keyed data.
     */
    public int getDescent() {
        return pfbFont != null ? pfbFont.getDescent() : (cidKeyedFont != null ? cidKeyedFont.getDescent() : 0);
    }

    public String getCopyright() {
        return pfmFound ? pfmFont.getCopyright() : null;
    }
}
