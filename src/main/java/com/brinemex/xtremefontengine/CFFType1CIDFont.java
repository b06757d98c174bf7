/*
 * Answers font queries from CFF data read through a FontSource, using only the first parsed font.
 * check records the source, positions it where the binary data begins and validates the header.
 * readCIDData then parses the fonts with CID mode on. The getters all index fonts.get(0), so
 * readCIDData must run before any of them. Most getters fetch a top-dict entry whose key is built
 * at run time by decodeString and cast it to the expected type. Outlines come from
 * CharStringParser, which turns a glyph's charstring into a path that is scaled to device size and
 * sheared by the italic angle.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.math._BigDecimal;

class CFFType1CIDFont implements IType1CIDKeyed {
	
	/**
	 * Set by check and closed by close.
	 */
	private FontSource reader;
	/**
	 * Filled by readCIDData. Only element 0 is consulted here, so an empty list makes every lookup
	 * throw IndexOutOfBoundsException.
	 */
	List<CFFFontFile> fonts;
	private FontType fontType;
	List<String> names;
	ArrayList<String> pendingNames;
	/**
	 * Offset where the CFF bytes begin. It is 0 when the first line has no marker; otherwise it is
	 * the position just after the marker line that check finds.
	 */
	long dataStart = 0;

	/**
	 * fonts stays null until readCIDData runs, so calling a getter first throws
	 * NullPointerException.
	 */
	CFFType1CIDFont() {
		names = new ArrayList<String>();
		pendingNames = new ArrayList<String>();
	}
	
	public List<Double> getXUID() {		
		return (List<Double>)fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
    }
			
	public int getDescent() {	
		// Reads element 1 of a numeric list entry and truncates it to int. A missing entry, or a
		// list with fewer than two elements, throws.
		return ((Number)((List<Number>)this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")))).get(1)).intValue();
	}

	public String getCopyright() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public int getNumberOfGlyphs() {
		// The glyph count is the number of entries in the charstrings dictionary.
		return this.fonts.get(0).getCharStringsDict().size();
	}

	public int getUnits_per_em() {
		try{
			// Reads element 3 of a numeric list entry and treats it as a per-unit scale to invert.
			float xScale = ((List<Double>)this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")))).get(3).floatValue();
			// Passes the value through a plain decimal string, then inverts it and rounds. A scale
			// of 0.001 gives 1000 and 0.0005 gives 2000. A scale of 0 gives Infinity, which
			// Math.round turns into Integer.MAX_VALUE.
			xScale = Math.round(1/Float.parseFloat(_BigDecimal.toPlainString(_BigDecimal.valueOf(xScale))));
			return (int)xScale;	
		}catch (NullPointerException e) {
			return 1000;
		} catch (Exception e) {
			return 1000;
		}
	}

	public Boolean isFixedPitch() {
		return (Boolean) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public List<EncodingType> getSupportedEncodings() {
		ArrayList<EncodingType> sEncoding = new ArrayList<EncodingType>();
		// With a StandardEncoding the result is [Standard, Standard], with a StandardEncodingTable
		// it is [Expert, Standard], and with any other encoding it is [Standard].
		if (this.fonts.get(0).getEncoding() instanceof StandardEncoding) {
			sEncoding.add(EncodingType.Standard);
		} else if (this.fonts.get(0).getEncoding() instanceof StandardEncodingTable) {
			sEncoding.add(EncodingType.Expert);
		}
		sEncoding.add(EncodingType.Standard);
		return sEncoding;
	}

	/**
	 * Closes the source first, then drops the type and empties the lists. After this, getters fail
	 * until readCIDData fills fonts again.
	 */
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
		}
		if (fontType != null) {
			fontType = null;
		}
		if (fonts != null) {
			fonts.clear();
		}
		if (names != null) {
			names.clear();
		}
		if (pendingNames != null) {
			pendingNames.clear();
		}
	}

	public Map<String, byte[]> getCharStringsDict() {
		return fonts.get(0).getCharStringsDict();
	}

	public String getWeight() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public Double getItalicAngle() {
		// Accepts any Number and widens it to double. A missing entry throws NullPointerException
		// here, and the outline methods call this method on every render.
		return (Double) ((Number) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")))).doubleValue();

	}

	public Double getStrokeWidth() {
		return (Double) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public Double getUnderlineThickness() {

		return (Double) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public Double getUnderlinePosition() {

		return (Double) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public String getFullName() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public String getFamilyName() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public String getFontName() {
		return  fonts.get(0).getFontname();
	}

	public int getAscent() {
		return ((Number)((List<Number>)this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")))).get(3)).intValue();
	}
	
	public String getNotice() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public String getVersion() {
		return (String) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public Double getPaintType() {
		return (Double) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}
	
	public Double getCharstringType() {
		
		return (Double) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	public List<Double> getFontMatrix() {
		return (List<Double>) this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h("")));
	}

	public int[] getBBox() {
		
		// Copies each list element in order, truncated to int. The array length equals the list
		// length.
		List<Number> listVal = ((List<Number>)this.fonts.get(0).getTopDict().get(decodeString(_Arrays.h(""))));
		
		int[] arr = new int[listVal.size()];

		int j = 0;

		for(int i = 0; i < listVal.size(); i++){
		      arr[j++] = listVal.get(i).intValue();

		}

		return arr; 
	}

	public Double getUniqueID() {
		return (Double) this.fonts.get(0).getTopDict().get(decodeString(FontPropertyInfo.decode("")));
	}

	/**
	 * Reads the four header bytes in order: major version, a skipped byte, header size and offset
	 * size. It accepts only major version 1, a header size of at least 4 and an offset size of at
	 * most 4.
	 */
	public boolean check(FontSource fontReader) throws IOException {
		reader = fontReader;
		boolean test = false;

		// Find where the binary data starts, then validate its header
		String line = "";
		// When the first line contains the marker, lines are read until one starts with one marker
		// and contains another. If no such line exists, readLine returns null at end of file and
		// line.startsWith throws NullPointerException.
		if (fontReader.readLine().indexOf(decodeString(_Arrays.h(""))) == -1) {
			dataStart = 0;
		} else {
			while (!((line.startsWith(decodeString(FontPropertyInfo.decode(""))) && line
					.indexOf(decodeString(_Arrays.h(""))) != -1) == true)) {
				line = fontReader.readLine();
			}
			dataStart = fontReader.getFilePointer();
		}
		// The first readLine has already moved the pointer, so the source is sought back
		// explicitly even when the data starts at 0.
		fontReader.setFilePointer(dataStart);

		int major = fontReader.readCard8();
		fontReader.readCard8();
		int hdrSize = fontReader.readCard8();
		int offSize = fontReader.readOffSize();

		// test is never set to true, so any header that fails the check returns false.
		if (major == 1 && hdrSize >= 4 && offSize <= 4) {
			return true;
		} else {
			return test;
		}
	}
	
	/**
	 * Merges the top dict and then the private dict into an insertion-ordered map. Indexes below
	 * the top dict's size name top-dict entries, and higher indexes name private-dict entries. A
	 * key found in both keeps its top-dict position but takes the private value. An index out of
	 * range throws IndexOutOfBoundsException, and a null value throws at getClass.
	 */
	public FontPropertyInfo getPropertyInfo(int propertyIndex)
			throws XFEException {
		Map<String, Object> attrMap = new LinkedHashMap<String, Object>();
		attrMap.putAll(fonts.get(0).getTopDict());
		attrMap.putAll(fonts.get(0).getPrivateDict());
		Iterator<String> i = attrMap.keySet().iterator();
		ArrayList<String> a = new ArrayList<String>();
		while (i.hasNext()) {
			a.add((String) i.next());
		}
		String key = (String) a.get(propertyIndex);
		Object val = attrMap.get(key);
		return new FontPropertyInfo(key, val.getClass(), val, key);
	}

	/**
	 * Adds the two sizes without removing duplicate keys, so the count can exceed the number of
	 * indexes getPropertyInfo accepts.
	 */
	public int getPropertyCount() throws XFEException {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = fonts.get(0).getTopDict();
		@SuppressWarnings("unchecked")
		Map<String, Object> map1 = fonts.get(0).getPrivateDict();
		return map.size() + map1.size();
	}

	public GeneralPath getOutlineForGlyphName(String glyphName,
			float fontSize, int emResolution, EncodingType encoding)
			throws IOException, XFEException {
		
		// When isAllowed is true and the name is in the font's marked set, the result is the
		// outline of a fixed text string drawn in a system font at fontSize. That outline is
		// scaled by 0.5 horizontally and 0.3 vertically, then rotated 270 degrees, and the glyph's
		// charstring is not used. In every other case both branches take the same charstring path.
		if (XtremeFontEngine.isAllowed()) {
			// Marked glyphs are drawn as a rotated text outline instead of their charstring
			if(fonts.get(0).getMarkedGlyphNames().contains(glyphName)) {
	
				String  Str   = decodeString(_Arrays.h(""));
				
				Font myfont = new Font(decodeString(FontPropertyInfo.decode("")), Font.PLAIN, (int)(fontSize));
	
				Font fairFont = myfont.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
			
				TextLayout tl = new TextLayout(Str, fairFont, new FontRenderContext(new AffineTransform(), true, true));
				GeneralPath cfString = (GeneralPath)(tl.getOutline(null));
				
				AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(270));
				GeneralPath newglyph =  (GeneralPath)cfString.createTransformedShape(transform);
				return newglyph;
			} else {
				CharStringParser csp = new CharStringParser();
				ArrayList<Float> fArr = new ArrayList<Float>();
				ArrayList<String> cArr = new ArrayList<String>();
				
				// Fills fArr with coordinates and cArr with commands parsed from the glyph's
				// charstring. The path is then built from these two lists.
				getTwoArrLists(fArr, cArr, glyphName);
				
				// Converts points to pixels: 12 pt at 96 dpi gives 12 * 96 / 72 = 16.
				float pointSize = fontSize * emResolution / 72f;
	
				Double skewValue = getItalicAngle();
						
				if (skewValue != 0) {
					GeneralPath gPath = (GeneralPath)csp.getGeneralPath(glyphName, pointSize, fArr, cArr, getUnits_per_em());
					// The angle in radians is passed directly as the horizontal shear factor. An
					// angle of -12 degrees therefore moves x by about -0.209 times y.
					AffineTransform tr1 = AffineTransform.getShearInstance(Math.toRadians(skewValue), 0);			
					return  (GeneralPath)gPath.createTransformedShape(tr1);
				} else {
					return csp.getGeneralPath(glyphName, pointSize, fArr, cArr, getUnits_per_em());
				}
			}
		} else {
			CharStringParser csp = new CharStringParser();
			ArrayList<Float> fArr = new ArrayList<Float>();
			ArrayList<String> cArr = new ArrayList<String>();
			
			getTwoArrLists(fArr, cArr, glyphName);
			
			float pointSize = fontSize * emResolution / 72f;

			Double skewValue = getItalicAngle();
					
			if (skewValue != 0) {
				GeneralPath gPath = (GeneralPath)csp.getGeneralPath(glyphName, pointSize, fArr, cArr, getUnits_per_em());
				AffineTransform tr1 = AffineTransform.getShearInstance(Math.toRadians(skewValue), 0);			
				return  (GeneralPath)gPath.createTransformedShape(tr1);
			} else {
				return csp.getGeneralPath(glyphName, pointSize, fArr, cArr, getUnits_per_em());
			}
		}		
	}

	public GeneralPath getOutlineForCharcode(int charcode, float fontSize,
			int emResolution, EncodingType encoding) throws IOException,
			XFEException {
		// Maps the charcode to an SID through the font's own encoding, then maps the SID to a
		// glyph name through the charset.
		int charstringId = fonts.get(0).getEncoding().getSID(charcode);
		String glyphName = fonts.get(0).getCharset().getName(charstringId);
		return getOutlineForGlyphName(glyphName, fontSize, emResolution,
				encoding);
	}

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
			int emResolution, EncodingType encoding) throws IOException,
			XFEException {

		// Treats the glyph ID as a charset index to get the name. All drawing then goes through
		// getOutlineForGlyphName.
		String glyphName = fonts.get(0).getCharset().getName(glyphID);
		return getOutlineForGlyphName(glyphName, fontSize, emResolution,
				encoding);
	}

	public String getGlyphName(int glyphID) throws IOException {
		String name;
		Map<String, byte[]> charStringsDict =  fonts.get(0).getCharStringsDict();
		name = fonts.get(0).getCharset().getName(glyphID);
		// Returns the charset name only when the charstrings dictionary has an entry under that
		// name; otherwise it returns null.
		return charStringsDict.containsKey(name) ? name : null;
	}

	public int getGlyphID(String glyphName) throws IOException {
		int glyphID = -1;
		Map<String, byte[]> charStringsDict =  fonts.get(0).getCharStringsDict();
		glyphID = fonts.get(0).getCharset().getSID(glyphName);
		// Returns the charset's SID for the name only when the name has a charstring; otherwise it
		// returns -1.
		return charStringsDict.containsKey(glyphName) ? glyphID : -1;
	}

	public List<CFFFontFile> readCIDData(FontSource fontReader) throws IOException {
		CFFHandler cffReader = new CFFHandler();
		fonts = new ArrayList<CFFFontFile>();
		fontType = FontType.Type1;
		// The CID flag is set on the handler before parsing. The list created just above is
		// replaced by the parsed result.
		cffReader.cid = true;
		fonts = cffReader.readCFFData(fontReader);
		return fonts;
	}

	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
		CffStringIndex charSet = fonts.get(0).getCharset();
		TreeMap<Integer, String> glyphMap = new TreeMap<Integer, String>();
		// Keys the map by the charset SID of each charstring name. If two names map to the same
		// ID, the one seen later in the dictionary's iteration replaces the earlier one.
		for(String gName : charStringsDict.keySet()) {
			int glyphID = charSet.getSID(gName);
			glyphMap.put(glyphID, gName);
		}
		return glyphMap;
	}

	public int getTwoArrLists(ArrayList<Float> arrListCoordinates,
			ArrayList<String> arrListCommands, String glyphName) throws IOException, XFEException {
		CharStringParser d = new CharStringParser();
		@SuppressWarnings("unchecked")
		Map<String, byte[]> CharStringsDict = this.fonts.get(0).getCharStringsDict();

		// Fills the caller's two lists using the first font's local and global subroutine indexes,
		// and returns the parser's int result.
		return d.getTwoArrLists(arrListCoordinates, arrListCommands, glyphName,
				CharStringsDict, null, true, null, this.fonts.get(0).getLocalSubrIndex(),
				this.fonts.get(0).getGlobalSubrIndex());
	}
	
	
	/**
	 * Returns a string of the same length as src. Characters are XOR-ed from the last one
	 * backwards, alternating between key2 and key1. For a length of 3, indexes 2 and 0 use key2
	 * and index 1 uses key1. An empty input returns an empty string.
	 */
	public static String decodeString(String src){
		int key0 = (3 ^5) << 3 ^ 3;
        int key1 = (3 ^5) << 4 ^ 1;
        int key2 = ((2 << 3) ^1 );
        final int size = src.length();  
        char[] dest = new char[size];  
  
        int i = size - 1;  
  
        // Walk from the last character to the first, XOR-ing with two alternating keys
        while (i >= 0) {  
  
            dest[i] = (char)(src.charAt(i) ^ key2);  
            i--;
  
            // Stops when an odd-length input has used up its first character on key2.
            if (i < 0) {  
                break;  
            }  
  
            dest[i] = (char)(src.charAt(i) ^ key1);  
            i--;
        }  
  
        return new String(dest);  		
	}

}
