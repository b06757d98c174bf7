/*
 * Collects positioned text from a PDF page instead of painting it: path, clip, image and pattern
 * callbacks do nothing, and each text-showing callback computes per-character and whole-run
 * rectangles in device space. A 10x10 scratch Graphics2D is used only for its transform and font
 * metrics. Each run becomes a PdfPageTextElement filed in a PageTextIndex bucket keyed by its
 * spacing value, the y of the run's transformed unit square truncated to two decimals.
 * startProcessing must run before any text callback because it creates that Graphics2D; endOfPage
 * lays out every bucket, and collectElementsInRange searches them all.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;


class PageTextRenderer extends PdfPageRenderer {

	/**
	 * Maps a Double spacing key to its PageTextIndex; as a TreeMap it keeps keys ascending, so
	 * layout and search visit buckets from the smallest key up.
	 */
	TreeMap pageBuckets;
	/**
	 * Receives every bucket key at endOfPage; each call appends all current keys, so calling it
	 * twice adds the same keys again.
	 */
	ArrayList pendingKeys;

	/**
	 * Bound to this page's content in the constructor, with its skipInlineImages flag set before
	 * any processing starts.
	 */
	ContentStreamProcessor processor;
    /**
     * Created in startProcessing and released in dispose; it only backs the Graphics2D below and
     * is never read.
     */
    private BufferedImage scratchImage;
    /**
     * Its transform tracks the current text origin while a run is measured, and its
     * FontRenderContext and FontMetrics size the glyphs.
     */
    private Graphics2D graphics;
    /**
     * Filled once by the static block and used as the space width whenever a font gives no usable
     * space glyph.
     */
    static int spaceWidth = 0;

    /**
     * May be null, in which case sendRenderError drops errors silently.
     */
    PdfRenderErrorHandler renderErrorHandler;
	/**
	 * Passed back unchanged to the handler with each error.
	 */
	Object errorContext;

	static {
		// Width of a space character in the default 8pt font
		Font aFont = new Font(PdfRenderingOptions.decodeString(""),
				Font.PLAIN,8);
		// The small image exists only to obtain a Graphics2D for FontMetrics; it is disposed
		// straight after measuring.
		Graphics2D graphics2 = new BufferedImage(10,10,
				BufferedImage.TYPE_INT_RGB).createGraphics();

		graphics2.setFont(aFont);
		FontMetrics fontMetric = graphics2.getFontMetrics();
		// charWidth returns an integer pixel width, so the stored space width is already rounded.
		spaceWidth = fontMetric.charWidth(' ');
		graphics2.dispose();
	}

    /**
     * Stores the error handler and builds the content processor; graphics stays null here, so
     * startProcessing must run before any text callback.
     */
    PageTextRenderer(int pageNum, PdfDocument pdfDocument,
    		PdfRenderErrorHandler renderErrorHandler, Object errorContext)
    				throws PdfException, IOException {
    	super(pageNum, pdfDocument);
    	this.renderErrorHandler = renderErrorHandler;
    	this.errorContext = errorContext;
        processor = new ContentStreamProcessor(this, page);
        processor.skipInlineImages = true;
        pageBuckets = new TreeMap();
        pendingKeys = new ArrayList();
    }

    /**
     * This and the other empty path, clip, image and pattern callbacks below do nothing in this
     * class, so only text operators produce elements.
     */
    public void curveTo_y(float x1, float y1, float x3, float y3) {}

    public void lineTo(float x, float y) {}

    public void clipPathUsingEvenOddRule() {}

    public void moveTo(float x, float y) {}

    public void closePath() {}

    public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {}

    public void drawInlineImage(byte[] inlineImageBytes) throws IOException, PdfException {}

    public void drawImageXObject(PdfStream imageStream, boolean isInline) throws IOException, PdfException {}

    public void curveTo_v(float x2, float y2, float x3, float y3) {}

    public void closeFillStrokePathUsingNonZeroWindingRule() {}

    public void fillPathUsingEvenOddRule() {}

    public void fillPath() {}

    public void rectangleTo(double x, double y, double w, double h) {}

    public void clipPathUsingNonZeroWindingRule() {}

    public void strokePath(String operator) {}

    public void fillStrokePathUsingEvenOddRule() {}

    public void clipPath() {}

    public void closeFillStrokePathUsingEvenOddRule() {}

    public void setGraphicsPattern(PdfDict resources, byte[] patternStream, TilingPattern patternCell)
    		throws IOException, PdfException {}

    public void fillStrokePathUsingNonZeroWindingRule() {}

    /**
     * Resets the matrix through initMatrix and creates the scratch graphics before renderContents,
     * because the text callbacks that renderContents triggers read and transform graphics.
     */
    public void startProcessing() {
		initMatrix();
		scratchImage = new BufferedImage(10,10, BufferedImage.TYPE_INT_RGB);
		graphics = scratchImage.createGraphics();
        processor.renderContents();
    }

    /**
     * Elements whose truncated spacing is equal share one bucket; a missing bucket is created with
     * this page number and that spacing. Keys are compared with Double.compareTo, so 0.0 and -0.0
     * end up in separate buckets.
     */
    private void addTextElement(PdfPageTextElement element) {
		PageTextIndex pageTextIndex;
		Object value = pageBuckets.get(new Double(element.getSpacing()));
    	if ( null == value ) {
			pageTextIndex = new PageTextIndex(pageNum, element.getSpacing());
			pageTextIndex.addElement(element);
    		pageBuckets.put(new Double(element.getSpacing()), pageTextIndex);
    	}
    	else {
        	pageTextIndex = (PageTextIndex) value;
			pageTextIndex.addElement(element);
    	}
	}

    /**
     * Measures one character with jFont: appends its encoded text to textBuffer, takes the advance
     * from a TextLayout, and adds a box of that width and fontHeight, transformed by the current
     * graphics transform, to charBoundingRects. For rotated text the matrix is flipped by
     * scale(-1,-1) for the measurement and restored afterwards.
     */
    protected void drawBaseLine(String string, PdfBrush brush, StringBuffer textBuffer, ArrayList charBoundingRects,
                      double ascent, double descent, double fontHeight) throws PdfException {
        AffineTransform tempMatrix = null;
        if (isRotatedText) {
            // The saved clone lets the final step put back the exact matrix; without it the flip
            // would compound on every character.
            tempMatrix = (AffineTransform)matrix.clone();
            matrix.scale(-1, -1);
            graphics.setTransform(matrix);
        }
        float rise = 0.0f;
        rise = rise + textRise;

        if (dashPattern != null) {
            setDashPattern(dashPattern, dashPhase);
        }

        String encodedStringToUnwrap = "";
        // encode the text for the non-embedded font
        encodedStringToUnwrap = pdfViewerFont.
                getEncodedTextForNonEmbFont(string);
        // The remapping below runs only when the name from PdfRenderingOptions is non-empty and
        // jFont's family starts with it.
        String newString = new String(encodedStringToUnwrap);
        if (PdfRenderingOptions.decodeString("").length() > 0 && jFont.getFamily().startsWith(
                PdfRenderingOptions.decodeString(""))) {
            int i = 0;
            StringBuffer producedString = new StringBuffer();
            while (i < newString.length()) {
                char inChar = newString.charAt(i);
                char outChar = 0;
                // characters outside Latin-1 become 0x97
                if (inChar > 255)
                    inChar = (char) 0x97;
                // For example 'A' (0x41) becomes 0xF041, and any char above 255 is first set to
                // 0x97 and so becomes 0xF097.
                outChar = (char)(inChar | 0xF000);
                producedString.append(outChar);

                i += 1;
            }

            newString = producedString.toString();
        }
        textBuffer.append(newString);
        // The width is measured on the remapped string so that it matches the glyphs this font
        // actually uses.
        double width = new TextLayout(newString, jFont, graphics.getFontRenderContext()).getAdvance();

        AffineTransform at = graphics.getTransform();
        Rectangle2D.Double boundingRect = null;
        if (isRotatedText) {
            // Rotated boxes extend left of the origin and are placed from the descent; unrotated
            // ones start at the origin with their top at -(textRise + ascent), e.g. rise 2 and
            // ascent 8 give y = -10.
            boundingRect = new Rectangle2D.Double(0.0f - width, 0.0f - textRise - descent, width,fontHeight);
        }
        else {
           boundingRect = new Rectangle2D.Double(0.0f, 0.0f - textRise - ascent, width, fontHeight);
        }

        Shape boundingRect2D = at.createTransformedShape(boundingRect);
        // getBounds2D turns the transformed, possibly rotated shape into an axis-aligned
        // device-space box.
        charBoundingRects.add(boundingRect2D.getBounds2D());

        if (isRotatedText) {
            matrix = (AffineTransform)tempMatrix.clone();
            graphics.setTransform(matrix);
         }
    }

	/**
	 * Valid only after startProcessing; called before it, or called twice, it throws
	 * NullPointerException because graphics is null.
	 */
	public void dispose() {
		graphics.dispose();
		scratchImage.flush();
		graphics = null;
		scratchImage = null;
	}

	/**
	 * Builds a new Font at the given integer point size on every call and returns the space width
	 * in whole pixels; the static spaceWidth is left unchanged.
	 */
	static int spaceWidthForSize(int fontSize120) {
		// Width of a space character in the default font at the given size
		Font aFont = new Font(PdfTextState.decodeString(""), Font.PLAIN,
				fontSize120);
		Graphics2D graphics2 = new BufferedImage(10,10,
				BufferedImage.TYPE_INT_RGB).createGraphics();

		graphics2.setFont(aFont);
		FontMetrics fontMetric = graphics2.getFontMetrics();
		int spaceWidth = fontMetric.charWidth(' ');
		graphics2.dispose();

		return spaceWidth;
	}

	/**
	 * Measures a Type 3 run: the font matrix and then a fontSize scale are applied to the CTM, and
	 * that transform is captured once as graphicsTrasform. Each glyph advance is then added to
	 * textWidth and to both the CTM and graphics. The per-glyph boxes, built in glyph space, are
	 * mapped through the captured transform only after the loop, and the state is restored before
	 * the element is built.
	 */
	protected void renderType3Text(String text, String operator,
			boolean isTdTmTc) throws PdfException, IOException {
		if ( text.equals("")) {
			return;
		}

		float wordspace = 0;
		float x_skewAngle = 0;
		float y_skewAngle = 0;
		int encodeVal = ((PdfFontBase) pdfViewerFont).encodingIndex;
		Type3Font cfpFont = (Type3Font)pdfViewerFont;
		double[] fontMatrixArray = cfpFont.getFontMatrix();

		float charSpace = 0;
		// When isTdTmTc is false, character and word spacing stay 0, so advances come from the
		// glyph widths and TJ adjustments alone.
		if (isTdTmTc) {
			wordspace = this.wordSpace;
			charSpace = TcCharSpace;
		}
		float charWidth = 0;
		textWidth = 0;
		char[] textArray = text.toCharArray();
		saveGraphicsState();
		if (isRotatedText) {
			// flip the text space for rotated text
			updateCM(-1, 0, 0, -1,0,0);
		}
		updateCM((float)fontMatrixArray[0],(float)fontMatrixArray[1],(float)fontMatrixArray[2],
				(float)fontMatrixArray[3],(float)fontMatrixArray[4],(float)fontMatrixArray[5]);

		double[] d = {fontSize,0,0,fontSize,0,0};
		updateCM((float)d[0],(float)d[1],(float)d[2],(float)d[3],(float)d[4],
				(float)d[5]);

		graphics.setTransform(matrix);
		AffineTransform graphicsTrasform = graphics.getTransform();

		ArrayList charBoundingRects = new ArrayList();

		String actualText = cfpFont.getUnicodeText(text);
		float charheightUptoDescent = 0;
		float charheightUptoAscent = 0;
		for (int i = 0; i < textArray.length; i++) {
			char charToPrint = textArray[i];
			float[] tjWidth = {0, 0};
			float tempCharWidth = cfpFont.getGlyphWidth(charToPrint);
			// The tallest glyph width seen becomes the ascent used for the run's box.
			if (tempCharWidth > charheightUptoAscent)charheightUptoAscent = tempCharWidth;
			tjWidth[0] = 0;
			tjWidth[1] = 0;
			// A TJ adjustment is read from TJWidthArray[i + 1] only when TJWidthArray is longer
			// than the text.
			if (isTdTmTc && text.length() < TJWidthArray.length) {
				tjWidth[1] = TJWidthArray[i +1];
			}

			// Codes are shifted by encodingIndex: with encodeVal 32, code 65 becomes 33, and a
			// code below it is mirrored, so code 10 becomes 22.
			if (charToPrint >= encodeVal) {
			      charToPrint = (char) (charToPrint - encodeVal);
			}
			else {
				charToPrint = (char) (encodeVal - charToPrint);
			}

			// Codes past the end of widths, or a null widths array, fall back to defaultWidth.
			if (pdfViewerFont.widths != null && charToPrint < pdfViewerFont.widths.length) {
			    charWidth = pdfViewerFont.widths[charToPrint];
			}
			else {
				charWidth = pdfViewerFont.defaultWidth;
			}
			if (isRotatedText) {
				// The advance is negated for rotated text and computed as charWidth - tj/size +
				// Tc*1000/size, with Tw*1000/size added for a space; e.g. width 500, no TJ and Tc
				// 0 give -500, then scaled by Tz.
				float widthInUserSpace = ((charWidth - (tjWidth[1] / cfpFont.getFontSize2())) * -1) + (charSpace * 1000/cfpFont.getFontSize2());
				if (text.charAt(i) == ' ') {
					widthInUserSpace = widthInUserSpace + (wordspace * 1000/ cfpFont.getFontSize2());
				}

				float charSpaceApplicableWidth =  widthInUserSpace* TzHorizontalScale;
				textWidth += charSpaceApplicableWidth;

				float[] c_old = {1, 0, 0, 1, charSpaceApplicableWidth ,0};
				updateCM(c_old[0],c_old[1],c_old[2],c_old[3],c_old[4],c_old[5]);

				AffineTransform characterNewMatrix = AffineTransform.getTranslateInstance(charSpaceApplicableWidth, 0);

				Rectangle2D.Double shape2 = null;
				if (isRotatedText) {
					shape2 = new Rectangle2D.Double(textWidth
							- charSpaceApplicableWidth - charSpaceApplicableWidth, 0.0
							- (cfpFont.glyphHeight - tempCharWidth), charSpaceApplicableWidth,
							cfpFont.glyphHeight);
				}
				else {
					shape2 = new Rectangle2D.Double(
							(textWidth - charSpaceApplicableWidth),
							(0.0f - tempCharWidth), charSpaceApplicableWidth,
							cfpFont.glyphHeight);
				}
				// Each box is kept in glyph space here and mapped to device space only after the
				// loop.
				charBoundingRects.add(shape2);
				graphics.transform(characterNewMatrix);
			}
			else {
				// Unrotated example: width 600, TJ -100, fontSize2 10, Tc 0.2 gives 600 + 10 + 20
				// = 630, times Tz.
				float widthInUserSpace = ((charWidth - (tjWidth[1] / ((Type3Font)cfpFont).getFontSize2())) * 1) + (charSpace * 1000 /((Type3Font)cfpFont).getFontSize2());
				if (text.charAt(i) == ' ') {
					widthInUserSpace = widthInUserSpace + (wordspace * 1000 / ((Type3Font)cfpFont).getFontSize2());
				}

				float charSpaceApplicableWidth =  widthInUserSpace * TzHorizontalScale;
				textWidth = textWidth + charSpaceApplicableWidth ;
				float[] c_old = {1,0,0,1,charSpaceApplicableWidth ,0};
				updateCM(c_old[0],c_old[1],c_old[2],c_old[3],c_old[4],c_old[5]);
				AffineTransform characterNewMatrix = AffineTransform.getTranslateInstance(charSpaceApplicableWidth, 0);

				Rectangle2D.Double shape2 = null;

				shape2 = new Rectangle2D.Double(textWidth
						- charSpaceApplicableWidth, 0.0f - tempCharWidth,
						charSpaceApplicableWidth, cfpFont.glyphHeight);

				charBoundingRects.add(shape2);
				graphics.transform(characterNewMatrix);
			}
		}

		// Restoring state undoes the font-matrix, size and per-glyph changes to the CTM; textWidth
		// keeps the run's total advance for showText.
		restoreGraphicsState();
		isTd_used = true;

		Shape textBoundingRectangle = null;
		Rectangle2D.Double shape1 = null;
		if (isRotatedText) {
			shape1 = new Rectangle2D.Double(
					0.0f-textWidth, 0.0 - (cfpFont.glyphHeight -charheightUptoAscent), textWidth,
					cfpFont.glyphHeight);
		}
		else {
			shape1 = new Rectangle2D.Double(0,
					(0.0f - charheightUptoAscent), textWidth, cfpFont.glyphHeight);
		}
		// The run box is mapped with the transform captured before the loop, that is, from the
		// run's start.
		textBoundingRectangle = graphicsTrasform.createTransformedShape(shape1);
		Rectangle2D singleCharSizeRectangle = graphicsTrasform.createTransformedShape(new Rectangle2D.Double(0,0,1,1)).getBounds2D();
		// The spacing key is the top of the transformed unit square: with translate(72, 700) and
		// scale(12, 12) the corners span y 700 to 712, so the key is 700.
		double spacing = singleCharSizeRectangle.getY();
		ArrayList rects = new ArrayList();
		for (int i = 0; i < charBoundingRects.size(); i++) {
			Rectangle2D rect = null;
			Rectangle2D rectTemp = (Rectangle2D) charBoundingRects.get(i);
			rect = graphicsTrasform.createTransformedShape(rectTemp).getBounds2D();
			rects.add(rect);
		}
		charBoundingRects.clear();
		charBoundingRects.addAll(rects);
		rects.clear();
		text = null;
		PdfGraphicsState gState = new PdfGraphicsState(graphicsTrasform,
				pdfBrush.fillColor,
				pdfPen.strokeColor, pdfPen.width, pdfPen.miterLimit,
				pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
				pdfPen.dashArray);

		PdfTextFontInfo info = new PdfTextFontInfo(pdfViewerFont.baseEncoding,((PdfFontBase)pdfViewerFont).baseFont,
				fontSize, pdfViewerFont.fontFlags,  ((PdfFontBase)pdfViewerFont).descent,
				((PdfFontBase)pdfViewerFont).ascent, pdfViewerFont.fontType, ((PdfFontBase)pdfViewerFont).useUnicodeMap,
				pdfViewerFont.embedded, ((PdfFontBase)pdfViewerFont).customEncoding);

		PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace,
				TzHorizontalScale, textLead, textRise, textRenderMode);
		textState.setFontInfo(info);

		// Rotated or sheared runs ask the element to take its font info from the actual text.
		boolean deriveFIFromActualText =  isRotatedText
				|| graphicsTrasform.getShearX() != 0.0 || graphicsTrasform.getShearY() != 0.0;
		PdfPageTextElement pageTextElement1 = new PdfPageTextElement(this.pageNum, actualText, 
				textBoundingRectangle.getBounds2D(), charBoundingRects, textState, deriveFIFromActualText);
		pageTextElement1.setGraphicsState(gState);
		pageTextElement1.setSpacing(truncateToTwoDecimals(spacing));
		addTextElement(pageTextElement1);
	}

	/**
	 * Truncates toward zero through the decimal string rather than rounding: 700.4567 gives 700.45
	 * and -3.789 gives -3.78, while 5.0 has fewer than two digits after the point and is returned
	 * unchanged.
	 */
	private double truncateToTwoDecimals(double d) {
		String doublSiztString = String.valueOf(d);
		int positionToPointAfter = doublSiztString.indexOf('.');
		if (-1 == positionToPointAfter) {
			return d;
		}
		else if (positionToPointAfter+2 < doublSiztString.length()){
			return Double.parseDouble(doublSiztString.substring(0, positionToPointAfter + 3));
		}
		else {
			return d;
		}
	}


	/**
	 * Measures a non-Type-3 run: it optionally shifts the origin by the previous run's width,
	 * derives ascent and descent, then loops over characters, advancing matrix and graphics by
	 * each computed width while collecting glyph boxes and advance cells. Afterwards it computes a
	 * space width and the run box, both in device space, and files one element.
	 */
	protected void renderText(String text, String operator) 
			throws PdfException, IOException {
		int encodeVal = 0;
		float wordspace = 0;
		float x_skewAngle = 0;
		float y_skewAngle = 0;

		if (text.equals("")) {
			return;
		}

		encodeVal = ((PdfFontBase)pdfViewerFont).encodingIndex;
		wordspace = this.wordSpace;
		float charSpace = TcCharSpace;
		float charWidth = 0;

		// advance past the text drawn since BT before starting over
		boolean isBTBeforeRendingText = is_cm_after_BT && !operator.equals("");
		// A pending cm after BT with a non-empty operator first moves matrix and graphics by the
		// previous run's textWidth, along y for fontType 5 and along x otherwise. This has to
		// happen before textWidth is reset just below.
		if (isBTBeforeRendingText) {
			if (pdfViewerFont.fontType == 5) {
				AffineTransform trans = AffineTransform.getTranslateInstance(0,
						textWidth);
				matrix.concatenate(trans);
				graphics.transform(trans);
			}
			else {
				AffineTransform trans = AffineTransform.getTranslateInstance(
						textWidth, 0);
				matrix.concatenate(trans);
				graphics.transform(trans);
			}
			is_cm_after_BT = false;
		}
		textWidth = 0;
		// This start-of-run transform is used for the run box, the space width and the spacing
		// key.
		AffineTransform at = graphics.getTransform();

		ArrayList charBoundingRects = new ArrayList();
		ArrayList charsSizeList = new ArrayList();
		StringBuffer textStr = new StringBuffer();

		FontMetrics lfdm;
		float charheightUptoDescent = 0;
		float charheightUptoAscent = 0;
		double fontHeight = 0.0;

		if (pdfViewerFont.isFontProcessorFont()) {
			FontWrapper fontWrapper = pdfViewerFont.getFontProcessorFont();
			// Metrics scale from font units: ascent 800 over 1000 units per em at fontSize 12
			// gives 9.6.
			charheightUptoAscent = Math.abs((float)fontWrapper.getAscent()/fontWrapper.getUnits_per_em())* fontSize;
			charheightUptoDescent = Math.abs((float)fontWrapper.getDescent()/fontWrapper.getUnits_per_em())* fontSize;
			fontHeight = charheightUptoAscent + charheightUptoDescent;
		}
		else {
	         graphics.setFont(jFont);
	         Font font3 = jFont;
	         float sizeLimit = 50.589f;
	         float size3 = jFont.getSize2D();
	         // Metrics are read at a fixed reference size and rescaled: a max ascent of 47 at
	         // 50.589 scales to about 11.15 for a 12pt jFont.
	         lfdm = graphics.getFontMetrics(font3.deriveFont(50.589f));
	         charheightUptoAscent = (float) (((float)lfdm.getMaxAscent()/sizeLimit) *size3);
	         charheightUptoDescent = (float) (((float)lfdm.getMaxDescent()/sizeLimit) *size3);
	         fontHeight = charheightUptoAscent + charheightUptoDescent;
		}

		//loop through text
		for (int i = 0; i < text.length(); i++) {
			charWidth = 0;
			float tempCharWidth = 0;
			String tempCharToPrint = null;
			String pdf14CharToPrint = null;

			float[] tjWidth = { 0, 0 };

			tempCharToPrint = String.valueOf(text.charAt(i));
			pdf14CharToPrint = String.valueOf(text.charAt(i));

			char pdfCharacterValue = text.charAt(i);
			// Char 65535 only moves the origin by its TJ adjustment, since tempCharWidth is 0: TJ
			// -250 at fontSize 10 gives 2.5, or -2.5 when rotated, then times Tz when Tz is
			// non-zero.
			if (pdfCharacterValue == (char) 65535) {
				if (text.length() < TJWidthArray.length) {
					tjWidth[1] = TJWidthArray[i + 1];
				}

				float charTRSpaceValue ;
				if( isRotatedText ) {
					charTRSpaceValue = ( tempCharWidth - tjWidth[1] )/1000f*-fontSize;
				} else {
					charTRSpaceValue = ( tempCharWidth - tjWidth[1] )/1000f*fontSize;
				}

				if (TzHorizontalScale != 0) {
					charTRSpaceValue = charTRSpaceValue * TzHorizontalScale;
				}
				AffineTransform trans = null;
				Rectangle2D.Double boundRect = null;
				AffineTransform oldMatrix2 = null;
				if (pdfViewerFont.fontType == 5) {
					trans = AffineTransform.getTranslateInstance(0,
							charTRSpaceValue);
					matrix.concatenate(trans);
					oldMatrix2 = graphics.getTransform();
					// This cell starts at the graphics translation, with the advance and
					// fontHeight as its size, and is not transformed; the same object goes into
					// both lists.
					boundRect = new Rectangle2D.Double(
							oldMatrix2.getTranslateX(),
							oldMatrix2.getTranslateY(), fontHeight,
							charTRSpaceValue);
				}
				else {
					trans = AffineTransform.getTranslateInstance(
							charTRSpaceValue, 0);
					matrix.concatenate(trans);
					oldMatrix2 = graphics.getTransform();
					boundRect = new Rectangle2D.Double(
							oldMatrix2.getTranslateX(),
							oldMatrix2.getTranslateY(), charTRSpaceValue,
							fontHeight);
				}

				charBoundingRects.add(boundRect);
				charsSizeList.add(boundRect);
				graphics.transform(trans);
				textWidth += charTRSpaceValue;
				textStr.append(text.charAt(i));
			}
			else {
				
				if (text.length() < TJWidthArray.length) {
					tjWidth[1] = TJWidthArray[i + 1];
				}
				int x_encodeVal = pdf14CharToPrint.charAt(0);

				// For baseEncoding 4, widths are indexed by the raw code with no encodingIndex
				// shift, and a missing entry falls back to the font's objectNumber field.
				if (pdfViewerFont.baseEncoding == 4) {
					if (pdfViewerFont.widths != null
							&& pdfCharacterValue >= 0 && pdfCharacterValue < pdfViewerFont.widths.length) {
					   
					    charWidth = pdfViewerFont.widths[(char) pdfCharacterValue];
						if (charWidth == -2.1474836E09F) {
							charWidth = ((PdfFontBase) pdfViewerFont).objectNumber;
						}
					}
					else {
						charWidth = ((PdfFontBase) pdfViewerFont).objectNumber;
					}
				}
				else{
					// In this narrow non-embedded case the NonEmbeddedFont width is preferred, and
					// -1 from it means there is none, so the shifted widths lookup below is used
					// instead.
					if (pdfViewerFont.baseEncoding == 1 && 
					!pdfViewerFont.isFontProcessorFont() && 
					!pdfViewerFont.baseFont.equalsIgnoreCase(PdfTextState.decodeString("")) &&
					!pdfViewerFont.baseFont.equalsIgnoreCase("Symbol") &&
					((PdfFontBase) pdfViewerFont).encodingIndex == 32 && 
					pdfViewerFont.widths.length == 315) {
					  	int tempCharWidth2NonEmb = -1;
					  	tempCharWidth2NonEmb = ((NonEmbeddedFont)pdfViewerFont).getWidthForForNonEmbChar(text.charAt(i));
						if(tempCharWidth2NonEmb != -1) {
							charWidth = tempCharWidth2NonEmb;
					  	}
					  	else {
							if (pdfCharacterValue < 0) {
								pdfCharacterValue = (char) (129
										- Math.abs(pdfCharacterValue) + 127);
							}
							if (pdfCharacterValue >=  encodeVal) {
								pdfCharacterValue = (char) (pdfCharacterValue - encodeVal);
							}
							else{
								pdfCharacterValue = (char) (encodeVal - pdfCharacterValue);
							}
							if(pdfViewerFont.widths != null && pdfCharacterValue < pdfViewerFont.widths.length) {
								charWidth = pdfViewerFont.widths[pdfCharacterValue];
							}
							else {
								charWidth = pdfViewerFont.defaultWidth;
							}
					 	}
				  }
				  else{
					if (pdfCharacterValue < 0) {
						pdfCharacterValue = (char) (129
								- Math.abs(pdfCharacterValue) + 127);
					}
					if (pdfCharacterValue >= encodeVal) {
					    pdfCharacterValue = (char) (pdfCharacterValue - encodeVal);
					}
				    else{
						pdfCharacterValue = (char) (encodeVal - pdfCharacterValue);
					}

					if (pdfViewerFont.widths != null && pdfCharacterValue < pdfViewerFont.widths.length) {
					    charWidth = pdfViewerFont.widths[pdfCharacterValue];
					}
					else {
						charWidth = pdfViewerFont.defaultWidth;
					}
				}
			  }
			  // When both jFont and fontProcessorFont are null, the character adds neither text
			  // nor a glyph box, yet the origin still advances.
			  if (jFont != null) {
					drawBaseLine(tempCharToPrint, pdfBrush, textStr, charBoundingRects, charheightUptoAscent,
							charheightUptoDescent, fontHeight);
			 }
			 else if (fontProcessorFont != null) {
					drawBaseLineUsingFontProcessorFont(tempCharToPrint, pdfBrush, textStr, charBoundingRects, charheightUptoAscent,
							charheightUptoDescent, fontHeight, charWidth);
			 }
               // On the first char, with firstTJCharWidthBeforeParan set, the TJ adjustment moves
               // only matrix as its own translation, and the char width is then converted without
               // it.
               if (i == 0 && firstTJCharWidthBeforeParan) {
                  float charTRSpaceValue = 0 ;

				  if(isRotatedText) {
					  charTRSpaceValue = (0 - tjWidth[1])/1000f*-fontSize;
				  }
				  else{
					  charTRSpaceValue = (0 - tjWidth[1])/1000f*fontSize;
				  }

				  if (pdfViewerFont.fontType == 5) {
				  	AffineTransform trans = AffineTransform.getTranslateInstance(0, charTRSpaceValue);
				    matrix.concatenate(trans);
				   }
				   else{
					AffineTransform trans = AffineTransform.getTranslateInstance(charTRSpaceValue, 0);
					matrix.concatenate(trans);
			       }
			   if(isRotatedText){
					charWidth = (charWidth/1000f*-fontSize) + charSpace;
				}
				else{
					charWidth = (charWidth/1000f*fontSize) + charSpace;
				}
				}
				else
				if(isRotatedText){
					// Example: width 500, TJ -100, fontSize 12 and Tc 0.5 give (600/1000)*12 + 0.5
					// = 7.7; a rotated run uses -fontSize instead.
					charWidth = ((charWidth - tjWidth[1])/1000f*-fontSize) + charSpace;
				}
				else{
					charWidth = ((charWidth - tjWidth[1])/1000f*fontSize) + charSpace;
				}

				// Word spacing is added only when the char equals the string from
				// PdfRenderingOptions.
				if (tempCharToPrint.equals(PdfRenderingOptions.decodeString(""))) {
					charWidth = charWidth + wordspace;
				}
				// A Tz of 0 leaves the width unscaled rather than collapsing it; Tz 0.9 turns 7.7
				// into 6.93.
				if (TzHorizontalScale != 0) {
					charWidth = charWidth * TzHorizontalScale;
				}
				AffineTransform trans = null;
				
				// Advances run along y for fontType 5 and along x otherwise. matrix and graphics
				// both move, so the next character is measured from the new origin, and each cell
				// is recorded from the transform before the move.
				if (pdfViewerFont.fontType == 5) {
					trans = AffineTransform.getTranslateInstance(0,
							charWidth);
					matrix.concatenate(trans);
					AffineTransform charTransform = graphics.getTransform();

					double tempFontSize  = Math.abs(fontSize);
					// The cell's cross size is |fontSize| times the y scale only when that scale
					// is positive: fontSize 12 with scale 2 gives 24, while a negative scale keeps
					// 12.
					if( charTransform.getScaleY() > 0 ) {
						tempFontSize = Math.abs(fontSize * charTransform.getScaleY());
					}

					Rectangle2D.Double boundRect = new Rectangle2D.Double(0, 0,
							tempFontSize, charWidth);
					Shape trans1 = charTransform.createTransformedShape(boundRect);
					charsSizeList.add(trans1.getBounds2D());
					graphics.transform(trans);
				}
				else {
					trans = AffineTransform.getTranslateInstance(charWidth, 0);
					matrix.concatenate(trans);

					AffineTransform charTransform = graphics.getTransform();

					double tempFontSize  = Math.abs(fontSize);
					if( charTransform.getScaleY() > 0 ) {
						tempFontSize = Math.abs(fontSize * charTransform.getScaleY());
					}

					Rectangle2D.Double boundRect = new Rectangle2D.Double(0, 0, charWidth,
							tempFontSize);
					Shape trans1 = charTransform.createTransformedShape(boundRect);
					charsSizeList.add(trans1.getBounds2D());
					graphics.transform(trans);
				}
				textWidth = textWidth + charWidth;
			}
			
		}

		// width of a space character, transformed to device space
		double spacing;
		// Computes the device width of one space, which is stored on the element through
		// setScale(w).
		double widthOfSpace=0;
		double w;
		if (pdfViewerFont.baseEncoding == 4) {
			if(pdfViewerFont.isFontProcessorFont()){
				try{
					// A font-processor font measures the space glyph's right edge (x + width) at
					// fontSize; any exception falls back to the static spaceWidth.
					Shape shape = (pdfViewerFont.getFontProcessorFont()).getShapeForGlyphName(fontSize,PdfTextState.decodeString(""), false);
					widthOfSpace = shape.getBounds2D().getWidth() + shape.getBounds2D().getX();
				}
				catch(Exception ex){
					widthOfSpace = PageTextRenderer.spaceWidth;
				}
			}
			else{
				widthOfSpace = PageTextRenderer.spaceWidth;
			}
			w = at.createTransformedShape(new Rectangle2D.Double(0, 0,widthOfSpace, charheightUptoAscent)).
					getBounds2D().getWidth();
			spacing = w;
		}
		else{
			int unicodeofSpace = 32;
			double widthOfSpace1;
			widthOfSpace1 = -1;
			int spaceX_encodeVal = unicodeofSpace;
			// Space code 32 is shifted like other codes, so encodeVal 0 reads widths[32] and
			// encodeVal 32 reads widths[0]; an encodeVal above 32 uses defaultWidth.
			if (spaceX_encodeVal >= encodeVal) {
				unicodeofSpace = spaceX_encodeVal - encodeVal;
				if (pdfViewerFont.widths != null
						&& unicodeofSpace < pdfViewerFont.widths.length) {
					widthOfSpace = pdfViewerFont.widths[unicodeofSpace];
					widthOfSpace1 = widthOfSpace;
				}
				else {
					widthOfSpace = pdfViewerFont.defaultWidth;
					widthOfSpace1 = widthOfSpace;
				}
			}
			else {
				widthOfSpace = pdfViewerFont.defaultWidth;
				widthOfSpace1 = widthOfSpace;
			}

			if (widthOfSpace1 > 0) {
				// A positive width is taken per 1000 and scaled by fontSize, so 250 at size 12
				// gives 3.0 text units before the transform.
				widthOfSpace1 = widthOfSpace1 / 1000;
				widthOfSpace1 = widthOfSpace1 * fontSize;

				Shape trans1 = at.createTransformedShape(new Rectangle2D.Double(0, 0, widthOfSpace1,
						charheightUptoAscent));
				w = trans1.getBounds2D().getWidth();
				spacing = w;
			}
			else if (pdfViewerFont.isFontProcessorFont()) {
		          	try {
					Shape shape = 
					(pdfViewerFont.getFontProcessorFont()).getShapeForGlyphName(fontSize, PdfRenderingOptions.decodeString(""), false);
					widthOfSpace = (shape.getBounds2D().getWidth() + shape.getBounds2D().getX());
				}
				catch (Exception ex) {
					widthOfSpace = PageTextRenderer.spaceWidth;
				}
				Shape trans1 = at.createTransformedShape(new Rectangle2D.Double(0, 0,widthOfSpace, charheightUptoAscent));
				w = trans1.getBounds2D().getWidth();
				spacing = w;
			}
			else{
				// Here a zero or negative width goes into the transform unscaled.
				Shape trans1 = at.createTransformedShape(new Rectangle2D.Double(0, 0,widthOfSpace, charheightUptoAscent));
				w = trans1.getBounds2D().getWidth();
				spacing = w;
			}
 		}

		Shape textBoundingRectangle = null;
		Rectangle2D.Double shape1 = null;
		if (isRotatedText) {
			// A rotated run accumulates a negative width, so its absolute value is used and the
			// box extends left of the origin, placed from the descent.
			textWidth = Math.abs(textWidth);
			shape1 = new Rectangle2D.Double(0.0f - textWidth, 0.0f - textRise - charheightUptoDescent,
					textWidth, fontHeight);
		}
		else {
			shape1 = new Rectangle2D.Double(0.0f, 0.0f - textRise - charheightUptoAscent, textWidth,
					fontHeight);
		}
		textBoundingRectangle = at.createTransformedShape(shape1);

		Rectangle2D singleCharSizeRectangle = at.createTransformedShape(new Rectangle2D.Double(0,0,1,1)).
				getBounds2D();
		// Same spacing key as in the Type 3 path: the top of the transformed unit square at the
		// run's start.
		double fontSize21 = singleCharSizeRectangle.getY();
		PdfGraphicsState gState = new PdfGraphicsState(at,
				pdfBrush.fillColor,
				pdfPen.strokeColor, pdfPen.width, pdfPen.miterLimit,
				pdfPen.capStyle, pdfPen.joinStyle, flatness, pdfPen.dashPhase,
				pdfPen.dashArray);

		PdfTextFontInfo info = new PdfTextFontInfo(pdfViewerFont.baseEncoding,
				((PdfFontBase)pdfViewerFont).baseFont, fontSize, pdfViewerFont.fontFlags, ((PdfFontBase)pdfViewerFont).descent,
				((PdfFontBase)pdfViewerFont).ascent, pdfViewerFont.fontType, ((PdfFontBase)pdfViewerFont).useUnicodeMap,
				pdfViewerFont.embedded,((PdfFontBase)pdfViewerFont).customEncoding);
		
		PdfTextState textState = new PdfTextState(TcCharSpace, wordSpace, TzHorizontalScale, textLead, textRise, textRenderMode);
		textState.setFontInfo(info);
		
		boolean deriveFIFromActualText =  isRotatedText
				|| at.getShearX() != 0.0 || at.getShearY() != 0.0;
		PdfPageTextElement pageTextElement1 = new PdfPageTextElement(this.pageNum,
				textStr.toString(), textBoundingRectangle.getBounds2D(), charBoundingRects, textState,
				deriveFIFromActualText);
		// The element receives both the glyph boxes from drawBaseLine and the advance cells from
		// the loop.
		pageTextElement1.setCharBoundingRectsWithCharSpaceList(charsSizeList);
		pageTextElement1.setGraphicsState(gState);
		pageTextElement1.setSpacing(truncateToTwoDecimals(fontSize21));
		pageTextElement1.setScale(w);
		addTextElement(pageTextElement1);
	}

	/**
	 * Starts again from the matrix saved at the last Td, when there is one, and moves it by
	 * textLead along y. Both saved copies are clones, so later changes to matrix cannot alter
	 * them.
	 */
	protected void processTransformation_SingleQuote() {
		AffineTransform mat2 = AffineTransform.getTranslateInstance(0,textLead);

		if (lastTd_GState != null) {
			matrix = (AffineTransform) lastTd_GState.clone();
		}

		matrix.concatenate(mat2);
		lastTd_GState = (AffineTransform) matrix.clone();
		FTRmMatrix = (AffineTransform) matrix.clone();
	}

	/**
	 * Swaps the running text matrix FTRmMatrix into matrix for rendering, stores the advanced
	 * result back into FTRmMatrix, and then restores the caller's matrix and graphics transform.
	 * Each call therefore continues from where the previous one ended.
	 */
	public void showText(String text, String operator) throws PdfException,
			IOException {
		if (operator.equals("")) {
			processTransformation_SingleQuote();
		}
		AffineTransform oldMatrix = (AffineTransform)matrix.clone();
		matrix = (AffineTransform) FTRmMatrix.clone();

		graphics.setTransform(matrix);
		text = getActualtext(text);
		if (pdfViewerFont.baseEncoding == 3) {
			// charSpaceApplied is false only when operator is non-empty and both Tc and Tw are
			// zero; every other case leaves it true.
			boolean charSpaceApplied = true;
			if (!operator.equals("") && TcCharSpace == 0.0f
					&& wordSpace == 0.0f) {
				charSpaceApplied = false;
			}
			else if (operator.equals("")
					|| operator
							.equals("")) {
				charSpaceApplied = true;
			}

			renderType3Text(text, operator, charSpaceApplied);
			// After a Type 3 run the matrix moves by textWidth * fontMatrix[0] * fontSize, e.g.
			// 1000 * 0.001 * 12 = 12 units.
			if (!text.equals(""))
				matrix.translate(textWidth * ((Type3Font) pdfViewerFont).getFontMatrix()[0] * fontSize, 0);
		}
		else {
			renderText(text, operator);
		}

		FTRmMatrix = (AffineTransform) matrix.clone();
		matrix = (AffineTransform) oldMatrix.clone();
		graphics.setTransform(matrix);

	}

	/**
	 * Asks every bucket in ascending key order and concatenates the results, so the returned list
	 * is grouped by spacing key.
	 */
	List collectElementsInRange(String actualText, int direction, int textRenderMode,
			int firstCharIndex) throws PdfException, IOException {
		List elements = new ArrayList();
		Iterator bucketItr = pageBuckets.values().iterator();
		PageTextIndex ptr = null;
		while (bucketItr.hasNext()) {
			ptr = (PageTextIndex) bucketItr.next();
			List elementSet = ptr.search(actualText, textRenderMode,
					firstCharIndex);
			elements.addAll(elementSet);
		}

		return elements;
	}

	/**
	 * Each bucket lays out its own elements; buckets are independent, so their order only affects
	 * when each one is processed.
	 */
	public void endOfPage() {
		if (!pageBuckets.isEmpty()) {
			Iterator itr = pageBuckets.values().iterator();
			PageTextIndex ptr = null;
			while (itr.hasNext()) {
				ptr = (PageTextIndex) itr.next();
				ptr.layoutText();
			}
		}

		Iterator keys = pageBuckets.keySet().iterator();
		while (keys.hasNext()) {
			pendingKeys.add(keys.next());
		}
	}

	//	Report errors
	public void sendRenderError(Throwable renderError) {
		// Errors are forwarded only when a handler was given, with the stored context.
		if (renderErrorHandler != null) {
			renderErrorHandler.onRenderError(errorContext, renderError);
		}
	}

	private void processFormContent(byte[] content) throws IOException, PdfException {
		// The new processor calls back into this renderer, so form text lands in the same buckets
		// and shares the current matrix state.
		new ContentStreamProcessor(this, content).renderContents();
	}

	public void drawFormXObject(PdfStream formXObjectStream) throws IOException, PdfException {
		PdfDict formDict = formXObjectStream.getDictionary();
		PdfObject resources = getObject(formDict.getValue(new PdfName("Resources")));
		boolean resourcesPushed = false;
		// Only a dictionary Resources entry is pushed, and it is popped after the content runs, so
		// names inside the form resolve against the form's own resources.
		if (resources != null && resources instanceof PdfDict) {
			resourcesPushed = true;
			pushToMiscResourceStack(resources);
		}
		decompressStream(formXObjectStream);
		ByteBuffer streamBuffer = formXObjectStream.getBuffer();
		PdfObject formMatrix = getObject(formDict.getValue(new PdfName("Matrix")));
		PdfObject bbox = getObject(formDict.getValue(new PdfName("BBox")));
		byte[] content = getFormXObjectBytesForRendering(streamBuffer, formMatrix, bbox);
		if (content != null) {
			processFormContent(content);
		}
		if (resourcesPushed) {
			popFromMiscResourceStack();
		}
	}

	/**
	 * Builds content wrapped as "q q <matrix> <content> Q Q" when Matrix is an array, and as "q
	 * <content> Q" otherwise. The outer pair keeps state changes made inside the form from
	 * reaching the page.
	 */
	protected byte[] getFormXObjectBytesForRendering(ByteBuffer streamBuffer, PdfObject formMatrix,
			PdfObject bbox) {
		String matrixString = "";
		byte[] matrixBytes = null;
		if (formMatrix != null && formMatrix instanceof PdfArray) {
			List values = ((PdfArray) formMatrix).getList();
			// A Matrix array with fewer than six entries throws IndexOutOfBoundsException, and a
			// non-numeric fifth or sixth entry throws ClassCastException.
			float translateX = ((PdfNumber) values.get(4)).getFloat();
			float translateY = ((PdfNumber) values.get(5)).getFloat();
			values.set(4, new PdfFloat(translateX));
			values.set(5, new PdfFloat(translateY));
			if (values.size() > 0) {
				Iterator valueItr = values.iterator();
				while (valueItr.hasNext()) {
					// Entries are appended one after another via their toString, then followed by
					// the string from PdfTextState and trimmed.
					matrixString = new StringBuffer().insert(0, matrixString).append(valueItr.next()).toString();
				}
				matrixString = new StringBuffer().insert(0, matrixString)
						.append(PdfTextState.decodeString("")).toString();
			}
			matrixBytes = matrixString.trim().getBytes();
		}
		byte[] contentBytes = new byte[streamBuffer.limit()];
		// The absolute bulk get copies bytes 0 to limit without moving the buffer's position.
		streamBuffer.get(0, contentBytes);

		// wrap the form content in q ... Q, with the form matrix if present
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write('q');
		stream.write(' ');
		if (matrixBytes != null) {
			stream.write('q');
			stream.write(' ');
			stream.write(matrixBytes, 0, matrixBytes.length);
			stream.write(' ');
			stream.write(' ');
			stream.write(contentBytes, 0, contentBytes.length);
			stream.write(' ');
			stream.write('Q');
			stream.write(' ');
		}
		else {
			stream.write(contentBytes, 0, contentBytes.length);
			stream.write(' ');
		}
		stream.write('Q');
		stream.write(' ');
		return stream.toByteArray();
	}

	protected void createImage(PdfStream imageStream) throws PdfException, IOException {
		// Only streams whose Subtype name matches the PdfTextState string go on to
		// drawFormXObject. A dictionary with no Subtype makes the cast value null, so getName
		// throws NullPointerException.
		if (((PdfName) imageStream.getDictionary().getMap().get(new PdfName("Subtype"))).getName()
				.equalsIgnoreCase(PdfTextState.decodeString(""))) {
			drawFormXObject(imageStream);
		}
	}

	/**
	 * Measures one character from the font-processor outline: the outline is fetched at a size of
	 * at least 50, stretched by Tz and scaled down by fontSize/50 when smaller. With result[0]
	 * false and no outline, a box of charWidth/1000 * sizeLimit by sizeLimit is used instead. With
	 * result[0] true and no outline, no box or text is added.
	 */
	protected void drawBaseLineUsingFontProcessorFont(String string, PdfBrush brush, StringBuffer textBuffer, ArrayList charBoundingRects,
			double charheightUptoAscent, double charheightUptoDescent,
			double fontHeight, double charWidth) throws PdfException, IOException {
		AffineTransform tempMatrix = null;
		if (isRotatedText) {
			tempMatrix = (AffineTransform)matrix.clone();
			matrix.scale(-1, -1);
			graphics.setTransform(matrix);
		}
		float rise = 0.0f;
		rise = rise + textRise;

		if (dashPattern != null) {
		    setDashPattern(dashPattern, dashPhase);
		}
		brush = null;

		Shape shape = null;

		double sizeLimit = 50.0f;
		// Example: fontSize 12 fetches the outline at 50 and scales it by 0.24; fontSize 72
		// fetches it at 72 and leaves it unscaled.
		if ( fontSize > 50.0f ) {
			sizeLimit = (double)fontSize;
		}

		double unitsPerEm = pdfViewerFont.fontProcessorFont.getUnits_per_em();

		boolean[] result = new boolean[1];
		shape = getOutlineUsingFontProcessorFont(string,sizeLimit, unitsPerEm,result);

		boolean isCharPresentInOTF = true;
		isCharPresentInOTF = result[0];
		boolean isCharPresent1 =  !result[0];

		if (shape != null) {
			// Tz stretches x only, and the outline must be a GeneralPath for the casts here.
			if (TzHorizontalScale != 1) {
				AffineTransform scaleTransfprm = AffineTransform.getScaleInstance(
						TzHorizontalScale, 1);
				shape = ((GeneralPath) shape).createTransformedShape(scaleTransfprm);
			}
			Shape scaledShape = shape;
			
			if (fontSize < 50.0f) {
				double scale = fontSize / 50.0d;
				AffineTransform scaleTransform = AffineTransform.getScaleInstance(scale, 
						scale);
				scaledShape = ((GeneralPath) shape).createTransformedShape(scaleTransform);
			}

			String encodedStringToUnwrap = "";
			// encode the text for the non-embedded font
			encodedStringToUnwrap = pdfViewerFont.
					getEncodedTextForNonEmbFont(string);

			textBuffer.append(encodedStringToUnwrap);
			
			AffineTransform transform = graphics.getTransform();//initial screen transform
			Rectangle2D.Double boundingRect = null;
			if (isRotatedText) {
				boundingRect = new Rectangle2D.Double(0.0f - scaledShape.getBounds2D().getWidth(), 0.0f - textRise - charheightUptoDescent, scaledShape.getBounds2D().getWidth(),fontHeight);
			}
			else {
				// Only the scaled outline's width is used; the height is fontHeight, and the top
				// sits at -(textRise + ascent).
				boundingRect = new Rectangle2D.Double(0.0f, 0.0f - textRise - charheightUptoAscent, scaledShape.getBounds2D().getWidth(), fontHeight);
			}
			Shape boundingRect2D = transform.createTransformedShape(boundingRect);
			charBoundingRects.add(boundingRect2D.getBounds2D());
		}
		else if(isCharPresent1) {
			// char  not present in OTF so create rectangle using its width
			double charTRSpaceValue = (charWidth/ 1000);
			charTRSpaceValue = charTRSpaceValue * sizeLimit;
			GeneralPath generalPath = new GeneralPath();
			// The substitute box works in the same 50-or-larger space as the outlines, so the same
			// fontSize/50 scaling applies.
			Shape shape1 = new Rectangle2D.Double(0,0,charTRSpaceValue, sizeLimit);
			generalPath.append(shape1,false);

			GeneralPath demp = generalPath;
			Shape scaledShape = generalPath;
		
			if (fontSize < 50.0f) {
				double scale = fontSize / 50.0d;
				AffineTransform scaleTransform = AffineTransform.getScaleInstance(scale,
						scale);
				scaledShape = ((GeneralPath) demp).createTransformedShape(scaleTransform);
			}

			String encodedStringToUnwrap = "";
			// encode the text for the non-embedded font
			encodedStringToUnwrap = pdfViewerFont.
					getEncodedTextForNonEmbFont(string);
			textBuffer.append(encodedStringToUnwrap);

			AffineTransform transform = graphics.getTransform();//initial screen transform
			Rectangle2D.Double boundingRect = null;
			if (isRotatedText) {
				boundingRect = new Rectangle2D.Double(0.0f - scaledShape.getBounds2D().getWidth(), 0.0f - textRise - charheightUptoDescent, scaledShape.getBounds2D().getWidth(),fontHeight);
			}
			else {
				boundingRect = new Rectangle2D.Double(0.0f, 0.0f - textRise - charheightUptoAscent, scaledShape.getBounds2D().getWidth(), fontHeight);
			}
			Shape boundingRect2D = transform.createTransformedShape(boundingRect);

			charBoundingRects.add(boundingRect2D.getBounds2D());
		}

			if (isCharPresentInOTF) {
				String fontName2 = getSimilarFont(fontName);
				if (fontName2 == null || fontName2.trim().equals("")) {
					fontName2 = PdfTextState.decodeString("");
				}
				// The fallback java.awt Font uses getSimilarFont, or the PdfTextState name when
				// that is blank, with fontSize truncated to int.
				Font aFont = new Font(fontName2,fontStyle,(int)fontSize);
				String newString = new String(string);
				if (PdfRenderingOptions.decodeString("").length() > 0 && aFont.getFamily().startsWith(
						PdfRenderingOptions.decodeString(""))) {
					int i = 0;
					StringBuffer producedString = new StringBuffer();
					while (i < newString.length()) {
						char inChar = newString.charAt(i);
						char outChar = 0;
						switch (inChar) {
							case 72 : //H
								outChar = 234;
								break;
							case 108 : //l
								outChar = 151;
								break;
							case 110 : //n
								outChar = 162;
								break;
							case 117 : //u
								outChar = 174;
								break;
							case 56 : //8
								outChar = 79;
								break;
							case 52 : //4
								outChar = 80;
								break;
							case 149 :
								outChar = 151;
								break;
							// Case 118 has no break, so it sets inChar and falls through to
							// default, which copies it into outChar.
							case 118 : //v
								inChar = 228;
							default :
								outChar = inChar;
						}

						// characters outside Latin-1 become 0x97
						if (outChar > 255) {
							outChar = 0x97;
						}
						outChar |= 0xf000;
						producedString.append(outChar);

						i+=1;
					}

					newString = producedString.toString();

				}
			}

			// Puts back the matrix saved before the rotated flip so that the flip does not build
			// up across characters.
			if (isRotatedText) {
				matrix = (AffineTransform)tempMatrix.clone();
				graphics.setTransform(matrix);
		    }
	}
}
