package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;
import com.brinemex.pdfone.filters.PdfFilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

class Type3Font extends PdfFontBase
{
	private PdfDict charProcs;
	private double fontMatrix[];
	private double glyphWidths2[];
	private PdfDict resources;
	private PdfPage page;
	private float fontSize2;

	float glyphHeight;

	private HashMap indexedObjects;
    private HashMap glyphCache;

	PdfDict getResources() {
		return resources;
	}

	Object getIndexedObject(int id, int gen) {
		if (indexedObjects == null)
			return null;

		String key = String.valueOf(id);
		Object obj = indexedObjects.get(key);

		if (obj == null) {
			return null;
		}
		ArrayList objectList = (ArrayList) obj;
		if (gen < objectList.size() && gen >= 0) {
			return objectList.get(gen);
		}
		return null;
	}

	void setResources(PdfDict resources) {
		this.resources = resources;
	}

	/**
	 * Returns a value computed from the first line of the char proc of a char code.
	 * 0 is returned if there is no char proc for the char code.
	 *
	 * @throws java.io.IOException is thrown for problems in reading char procs
	 * @throws PdfException		   is thrown for filters errors in char procs
	 */
	float getGlyphWidth(int charPosition) throws IOException, PdfException {
		String charProcName = null;
		byte[] glyphData = null;
		Object obj = glyphCache.get(String.valueOf(charPosition));
		if (obj != null) {
			glyphData = (byte[]) obj;
		} else {

			//cut out "/"
			charProcName = getGlyphNameFromDifferences(charPosition);
			if (charProcName != null) {
				PdfObject procRef =
						resolveObject(charProcs.getValue(new PdfName(charProcName.substring(1))));
				if (procRef != null &&
					procRef instanceof PdfStream) {
					PdfStream glyphOutlineProc = (PdfStream) procRef;
					PdfFilter.decompress(glyphOutlineProc);
					glyphData = new byte[glyphOutlineProc.streamBuffer.capacity()];
					for (int i = 0; i < glyphData.length; i++) {
						glyphData[i] = glyphOutlineProc.streamBuffer.get(i);
					}
					glyphCache.put(String.valueOf(charPosition), glyphData);
				}
			}
		}

		// if charprocs doesnt have the corresponding value for the charCode, then return 0
		if (glyphData == null) {
			return 0;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(glyphData)));
		String firstLine = br.readLine();
		br.close();
		if (firstLine == null)
			return 0;
		String tokens[] = firstLine.split(FdfParser.decodeString(""));
		if (tokens.length < 6)
			return 0;
		return (Float.parseFloat(tokens[5]) - Float.parseFloat(tokens[3]));
	}


	float getFontSize2() {
		return fontSize2;
	}

	void addIndexedObject(int obNumber, Object obj) {
		if (indexedObjects == null) {
			indexedObjects = new HashMap();
		}
		String key = String.valueOf(obNumber);
		Object newObj = indexedObjects.get(key);
		if (newObj != null) {
			((ArrayList) newObj).add(obj);
		} else {
			newObj = new ArrayList();
			((ArrayList) newObj).add(obj);
			indexedObjects.put(key, newObj);
		}
	}

	void setCharProcs(PdfDict charProcs) {
		this.charProcs = charProcs;
	}

	PdfDict getCharProcs() {
		return charProcs;
	}

	/**
	 * Returns the font transform in 6 item list
	 */
	double[] getFontMatrix(){
		if(fontMatrix == null || fontMatrix.length != 6)
			return new double[]{1,0,0,1,0,0};
		else
		    return fontMatrix;
	}

	byte[] getFontMatrixBytes(){
		String fontMatrixBytes  = "";
		if (fontMatrix != null && fontMatrix.length == 6) {
	       for(int i=0; i < fontMatrix.length; i++){
			   fontMatrixBytes += fontMatrix[i] + PdfAction.decodeString("");
	       }
		   fontMatrixBytes += "";
		}
		else
			fontMatrixBytes = FdfParser.decodeString("");
		return fontMatrixBytes.getBytes();

	}

	/**
	 * Get the char proc for the corresponding glyph code
	 * @return Bytes representing the glyph outline for the charposition in CharProcs entry. null is returned if there is no char proc for the charposition.
	 */
	byte[] getGlyphData(int charPosition) throws IOException, PdfException {
		byte[] glyphData;
		Object obj = glyphCache.get(String.valueOf(charPosition));
		if (obj != null) {
			glyphData = (byte[]) obj;
			return glyphData;
		} else {
			//cut out "/"
			String charProcName = getGlyphNameFromDifferences(charPosition);
			if (charProcName == null)
				return null;
			PdfObject procRef =
					resolveObject(charProcs.getValue(new PdfName(charProcName.substring(1))));
			if (procRef != null &&
				procRef instanceof PdfStream) {
				PdfStream glyphOutlineProc = (PdfStream) procRef;
				PdfFilter.decompress(glyphOutlineProc);
				glyphData = new byte[glyphOutlineProc.streamBuffer.capacity()];
				for (int i = 0; i < glyphData.length; i++) {
					glyphData[i] = glyphOutlineProc.streamBuffer.get(i);
				}
				glyphCache.put(String.valueOf(charPosition), glyphData);
				return glyphData;
			} else {
				return null;
			}
		}
	}

	void setFontMatrix(double fontMatrix[]) {
		this.fontMatrix = fontMatrix;
	}

	void setGlyphWidths(double glyphWidths2[]) {
		this.glyphWidths2 = glyphWidths2;
	}

	double[] getGlyphWidths() {
		return glyphWidths2;
	}

	void setFontSize(float fontSize2) {
		this.fontSize2 = fontSize2;
	}

	/**
	 * Maps the char codes of the text to unicode using the ToUnicode stream, which is parsed
	 * on first use. The text is returned unchanged if there is no mapping.
	 */
	String getUnicodeText(String text) throws PdfException {
		if (charCodeToUnicodeMap == null) {
			CMapReader parser = new CMapReader();
			if (ToUnicodeStream != null) {
				if (charCodeToUnicodeMap == null) {
					charCodeToUnicodeMap = new HashMap();
				}
				parser.readCMapFromBuffer(ToUnicodeStream, charCodeToUnicodeMap);
			}
		}
		if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty()) {
			return mapCharCodes(charCodeToUnicodeMap, text);
		}
		return text;
	}

	// null chars are dropped; unmapped chars are kept as they are
	private String mapCharCodes(HashMap unicodeMap, String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char charCode = text.charAt(i);
			if (charCode != '\0') {
				Object mapped = unicodeMap.get(new Integer(charCode));
				if (mapped != null) {
					if (mapped instanceof Integer) {
						buffer.append((char) ((Integer) mapped).intValue());
					} else {
						int[] unicodeValues = (int[]) mapped;
						for (int j = 0; j < unicodeValues.length; j++) {
							buffer.append((char) unicodeValues[j]);
						}
					}
				} else {
					buffer.append(text.charAt(i));
				}
			}
		}
		return buffer.toString();
	}

   public Type3Font(PdfPage page) {
		font = null;
		isFontProcessorFont = false;
		this.page = page;
        glyphCache = new HashMap();
        baseEncoding = 3;
	}
	protected void dispose() throws IOException
    {
        if(glyphCache != null)
          glyphCache.clear();
        if (indexedObjects != null)
			indexedObjects.clear();

		super.dispose();
	}
	protected String[] getEncodedTexForEmbFont(String text)
    {
		return null;
	}

	private PdfObject resolveObject(PdfObject pdfObj)
			throws IOException, PdfException {
		return page.originDoc.reader.resolveObject(pdfObj);
	}

}
