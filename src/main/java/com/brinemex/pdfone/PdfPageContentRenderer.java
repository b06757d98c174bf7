/*
 * Turns a page's content stream into element objects instead of a drawn image. A
 * ContentStreamProcessor drives the operator callbacks inherited from PdfPageRenderer, and this
 * subclass passes each group on only when its bit is set in an element-type mask. It turns
 * finished text runs, images, painted paths and form XObjects into PdfPage*Element objects, each
 * with a page-space bounding box and a snapshot of the pen, brush and matrix. Elements go into a
 * caller-supplied list or, one at a time, to an enumeration handler that can stop processing. Form
 * XObjects recurse: the current list is pushed on a stack, a fresh list gathers the form's
 * children, and the result is wrapped in one composite element.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.readers.TtcReader;

import java.awt.Color;
import java.awt.Font;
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
import java.util.Stack;

import java.awt.FontMetrics;

class PdfPageContentRenderer extends PdfPageRenderer {

	/**
	 * Created in startProcessing from a 10x10 offscreen image; its transform is kept in step with
	 * matrix so getTransform can map local boxes into page space and so Java font metrics can be
	 * read.
	 */
	private Graphics2D graphics;
	/**
	 * Backing image for graphics; its pixels are not read here and it is released in dispose.
	 */
	private BufferedImage offscreenImage;
	/**
	 * Parses the page content and calls back into this renderer; calling stop() on it ends
	 * processing early.
	 */
	ContentStreamProcessor renderHelper;

	/**
	 * Bit mask of wanted element kinds, as decoded in the constructor: 1 text, 2 image XObjects, 4
	 * paths, 8 inline images, 0x10 form XObjects. drawFormXObject sets it to 31 for the length of
	 * a form.
	 */
	private int elementTypes;
	/**
	 * When null, errors passed to sendRenderError are dropped.
	 */
	PdfRenderErrorHandler renderErrorHandler;
	Object renderErrorSender;
	private PdfEnumPageElementsHandler enumHandler;
	/**
	 * A one-element array so the enumeration handler can write false back to request a stop; it is
	 * allocated only by the handler constructor.
	 */
	boolean[] handlerContinue;

	/**
	 * Target list for top-level elements in list mode, and for a form's children while a form is
	 * being processed.
	 */
	private List elementList;
	/**
	 * Holds the enclosing lists of form XObjects being processed; a non-empty stack means elements
	 * belong to a form.
	 */
	private Stack elementListStack;
	/**
	 * Computed once in the constructor; later changes to elementTypes do not update these flags.
	 */
	private boolean pathEnabled, xObjectEnabled, textEnabled, formEnabled,
			inlineImageEnabled;

	/**
	 * Shared setup for both public constructors. For example, elementTypes 5 (1 | 4) enables text
	 * and paths and leaves image XObjects, inline images and forms disabled.
	 */
	private PdfPageContentRenderer(int pageNum, PdfDocument doc,
			PdfRenderErrorHandler renderErrorHandler, Object renderErrorSender,
			int elementTypes) throws PdfException, IOException {
		super(pageNum, doc);
		this.renderErrorHandler = renderErrorHandler;
		this.renderErrorSender = renderErrorSender;
		this.elementTypes = elementTypes;

		pathEnabled = (this.elementTypes & 4) == 4;
		textEnabled = (this.elementTypes & 1) == 1;
		xObjectEnabled = (this.elementTypes & 2) == 2;
		inlineImageEnabled = (this.elementTypes & 8) == 8;
		formEnabled = (this.elementTypes & 0x10) == 16;

		renderHelper = new ContentStreamProcessor(this, page);
		// With inline images disabled the processor is told to skip their data, so drawInlineImage
		// has nothing to parse.
		if (!inlineImageEnabled)
			renderHelper.skipInlineImages = true;
		elementListStack = new Stack();
	}

	/**
	 * List mode: each top-level element is appended to elementList and enumHandler stays null.
	 */
	public PdfPageContentRenderer(int pageNum, PdfDocument doc,
			PdfRenderErrorHandler renderErrorHandler, Object renderErrorSender,
			int elementTypes, List elementList) throws PdfException,
			IOException {
		this(pageNum, doc, renderErrorHandler, renderErrorSender, elementTypes);
		this.elementList = elementList;
	}

	/**
	 * Handler mode: elementList stays null, so addElement forwards each top-level element to the
	 * handler instead.
	 */
	public PdfPageContentRenderer(int pageNum, PdfDocument doc,
			PdfRenderErrorHandler renderErrorHandler, Object renderErrorSender,
			int elementTypes, PdfEnumPageElementsHandler enumHandler)
			throws PdfException, IOException {
		this(pageNum, doc, renderErrorHandler, renderErrorSender, elementTypes);
		this.enumHandler = enumHandler;
		handlerContinue = new boolean[] { true };
	}

	/*----------------------------------------------------------------------
	 * 
	 * General Graphics State
	 * 
	 * ----------------------------------------------------------------------
	 */


	
	private Rectangle2D toBoxRectangle(PdfObject box) {
		double[] coords = page.readRegionBox((PdfArray) box);
		double x = coords[0];
		double y = coords[1];
		double w = coords[2];
		double h = coords[3];
		if (h > 0) {
			y = -y - h;
		} else {
			y = -y;
			h = -h;
		}
		return new Rectangle2D.Double(x, y, w, h);
	}

	/*----------------------------------------------------------------------
	 * 
	 * Render Helper Methods
	 * 
	 * ----------------------------------------------------------------------
	 */

	void initPageBox() {
		// Invoked from addElement when the enumeration handler clears its continue flag; stopping
		// the processor ends the remaining callbacks.
		renderHelper.stop();
	}

	/*----------------------------------------------------------------------
	 * 
	 * Render Handlers
	 * 
	 * ----------------------------------------------------------------------
	 */

	public void endOfPage() {
	}

	/**
	 * Forwards the error together with the sender given at construction.
	 */
	public void sendRenderError(Throwable renderError) {
		if (renderErrorHandler != null)
			renderErrorHandler.onRenderError(renderErrorSender, renderError);
	}

	/*----------------------------------------------------------------------
	 * 
	 * Process Content Stream
	 * 
	 * ----------------------------------------------------------------------
	 * 
	 */

	public void startProcessing() {
		// The matrix must be initialised before the processor runs, because every element captures
		// it; renderContents runs synchronously and all elements are produced before it returns.
		initMatrix();

		offscreenImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		graphics = offscreenImage.createGraphics();
		renderHelper.renderContents();
	}

	/*----------------------------------------------------------------------
	 * 
	 * Render Text
	 * 
	 * ----------------------------------------------------------------------
	 */

	public void beginText() {
		// Each text callback below returns at once when the text bit is off, so the inherited text
		// state is not updated and no text elements arise.
		if (!textEnabled)
			return;
		super.beginText();
	}

	public void updateTextFont(String fontResName, float sz)
			throws IOException, PdfException {
		if (!textEnabled)
			return;
		super.updateTextFont(fontResName, sz);
	}

	public void updateTextPosition(float tx, float ty) {
		if (!textEnabled)
			return;
		super.updateTextPosition(tx, ty);
	}

	public void updateTextMatrix(float a, float b, float c, float d, float e,
			float f) {
		if (!textEnabled)
			return;
		super.updateTextMatrix(a, b, c, d, e, f);
	}

	public void moveToStartOfNextLine() {
		if (!textEnabled)
			return;
		super.moveToStartOfNextLine();
	}

	public void updateTextCharSpace(float textCharSpace) {
		if (!textEnabled)
			return;
		super.updateTextCharSpace(textCharSpace);
	}

	public void updateTextWordSpace(float textWordSpace) {
		if (!textEnabled)
			return;
		super.updateTextWordSpace(textWordSpace);
	}

	public void updateTextHorizontalScale(float textHorizontalScale) {
		if (!textEnabled)
			return;
		super.updateTextHorizontalScale(textHorizontalScale);
	}

	public void updateTextRenderMode(int textRenderMode) {
		if (!textEnabled)
			return;
		super.updateTextRenderMode(textRenderMode);
	}

	public void updateTextLead(float textLead) {
		if (!textEnabled)
			return;
		super.updateTextLead(textLead);
	}

	public void updateTextRise(float textRise) {
		if (!textEnabled)
			return;
		super.updateTextRise(textRise);
	}

	public void updateTextPositionAndSetLeading(float tx, float ty) {
		if (!textEnabled)
			return;
		super.updateTextPositionAndSetLeading(tx, ty);
	}

	public void endText() {
		if (!textEnabled)
			return;
		super.endText();
	}

	/**
	 * Moves to the start of the next line: starts from the matrix saved by the last line move,
	 * when there is one, translates it by textLead on y, and stores the result as both the next
	 * line origin and the text rendering matrix. With textLead 12 the origin moves by (0, 12).
	 */
	protected void processTransformation_SingleQuote() {
		AffineTransform tm = AffineTransform.getTranslateInstance(0.0F,
				textLead);

		if (lastTd_GState != null) {
			matrix = (AffineTransform) lastTd_GState.clone();
		}

		matrix.concatenate(tm);

		lastTd_GState = (AffineTransform) matrix.clone();
		FTRmMatrix = (AffineTransform) matrix.clone();
	}

	/**
	 * Swaps the graphics matrix for the text rendering matrix FTRmMatrix, renders the run, saves
	 * the advanced matrix back into FTRmMatrix and then restores the graphics matrix, so text
	 * advances never leak into path or image placement.
	 */
	public void showText(String s, String operator) throws PdfException,
			IOException {
		if (!textEnabled)
			return;

		String ORIGIN_S = s;

		if (operator.equals(""))
			processTransformation_SingleQuote();

		// Copy of the graphics matrix, restored at the end of this method.
		AffineTransform bckGState = (AffineTransform) matrix.clone();

		matrix = (AffineTransform) FTRmMatrix.clone();
		graphics.setTransform(matrix);

		// The string that is rendered and recorded is the one returned by getActualtext, not the
		// raw operand.
		s = getActualtext(ORIGIN_S);

		// Fonts with baseEncoding 3 are handled as Type3Font, which is the cast used below.
		if (pdfViewerFont.baseEncoding == 3) {
			boolean checkTextWidth = false;

			if (!operator.equals("") && TcCharSpace == 0 && wordSpace == 0) {
				if (operator.equals("") || operator.equals(""))
					checkTextWidth = false;
			} else
				checkTextWidth = true;

			renderType3Text(s, operator, checkTextWidth);
			if (!s.equals(""))
				matrix.translate(textWidth * ((Type3Font) pdfViewerFont).getFontMatrix()[0] * fontSize, 0);
		} else {
			renderText(s, operator);
		}

		// The advanced matrix is kept as the starting point for the next text run.
		FTRmMatrix = (AffineTransform) matrix.clone();
		matrix = (AffineTransform) bckGState.clone();
		graphics.setTransform(matrix);
	}

	/**
	 * Walks the string one char at a time. For each char it looks up an advance width in
	 * thousandths of text space, records a page-space box, and translates both matrix and graphics
	 * by the advance. It ends by building one PdfPageTextElement for the whole run. Font type 5
	 * advances along y; all other types advance along x.
	 */
	protected void renderText(String str, String operator)
			throws PdfException, IOException {
		if (str.equals(""))
			return;

		int index = 0;
		int len = str.length();
		float charWidth = 0;
		float charWidth_1 = 0;
		float charCoordX = 0;
		String strChar;
		float TJCharWidth = 0;
		int Char_int_value = 0;
		int encodeIndex = ((PdfFontBase) pdfViewerFont).encodingIndex;
		float wordSpace2 = wordSpace;
		float TcCharSpace2 = TcCharSpace;

		// A width left pending from the previous run is applied once, then the flag is cleared so
		// it is not applied again.
		if (is_cm_after_BT == true && !operator.equals("")) {
			if (pdfViewerFont.fontType == 5) {
				AffineTransform translate = AffineTransform
						.getTranslateInstance(0f, textWidth);
				matrix.concatenate(translate);
				graphics.transform(translate);
			} else {
				AffineTransform translate = AffineTransform
						.getTranslateInstance(textWidth, 0f);
				matrix.concatenate(translate);
				graphics.transform(translate);
			}

			is_cm_after_BT = false;
		}

		// From here textWidth holds this run's advance only; the run box below uses it.
		textWidth = 0;

		// Captured before any advance, so the run box and the graphics-state snapshot are anchored
		// at the run's start.
		AffineTransform origGraphicsState = graphics.getTransform();

		ArrayList textBoxPerChar = new ArrayList();
		StringBuffer strBuffer = new StringBuffer();
		// Metrics are read at a fixed reference size and scaled to the current font size
		final float PDFTRONS_FONT_SIZE = 50.589F;
		FontMetrics metrics = null;
		float refFontSize = 0;
		double maxAsc = 0;
		double maxDesc = 0;
		double fontHeight = 0;

		// Ascent and descent are scaled to fontSize. For a font-processor font, ascent 800 with
		// 1000 units per em at fontSize 12 gives 9.6. Otherwise the Java font metrics are read at
		// the reference size and rescaled to jFont's own size.
		if (pdfViewerFont.isFontProcessorFont() == true) {
			FontWrapper ftProc = pdfViewerFont.getFontProcessorFont();
			maxAsc = Math.abs((float) ftProc.getAscent()
					/ ftProc.getUnits_per_em()) * fontSize;
			maxDesc = Math.abs((float) ftProc.getDescent()
					/ ftProc.getUnits_per_em()) * fontSize;
			fontHeight =  maxAsc + maxDesc;
		} else {
			graphics.setFont(jFont);
			refFontSize = jFont.getSize2D();
			Font font = jFont.deriveFont(PDFTRONS_FONT_SIZE);
			metrics = graphics.getFontMetrics(font);
			maxAsc = metrics.getMaxAscent() / PDFTRONS_FONT_SIZE * refFontSize;
			maxDesc = metrics.getMaxDescent() / PDFTRONS_FONT_SIZE * refFontSize;
			fontHeight =  maxAsc + maxDesc;
		}
		
		while (index < len) {
			charWidth_1 = 0;
			charWidth = 0;

			strChar = String.valueOf(str.charAt(index));
			String strChr = String.valueOf(str.charAt(index));
			Char_int_value = (int) strChr.charAt(0);

			// This char marks a TJ gap rather than a glyph. charWidth_1 is still 0 here, so the
			// gap is -TJ/1000 x fontSize; a TJ value of 250 at fontSize 10 gives -2.5. The sign is
			// flipped for rotated text.
			if (str.charAt(index) == (char) '\uffff') {
				// Entry index+1 pairs with char index; when the array is not longer than the
				// string no TJ adjustment is read and charWidth stays 0.
				if (str.length() < TJWidthArray.length)
					charWidth = TJWidthArray[index + 1];

				float gapWidth;
				if (isRotatedText == true)
					gapWidth = ((charWidth_1 - charWidth) / 1000f) * (-fontSize);
				else
					gapWidth = ((charWidth_1 - charWidth) / 1000f) * fontSize;

				// A horizontal scale of 0 is treated as no scaling.
				if (TzHorizontalScale != 0) {
					gapWidth = gapWidth * TzHorizontalScale;
				}

				// The gap gets a box of its own at the current graphics origin, with the scaled
				// font size as its cross extent, and the graphics advance by the gap.
				if (pdfViewerFont.fontType == 5) {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(0f, gapWidth);
					matrix.concatenate(translate);
					AffineTransform currentTransform = graphics.getTransform();
					double boxSize = Math.abs(fontSize);
					if (currentTransform.getScaleY() > 0)
						boxSize = Math.abs(fontSize * currentTransform.getScaleY());
					textBoxPerChar.add(new Rectangle2D.Double(currentTransform
							.getTranslateX(), currentTransform.getTranslateY(),
							boxSize, gapWidth));
					graphics.transform(translate);
				} else {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(gapWidth, 0f);
					matrix.concatenate(translate);
					AffineTransform currentTransform = graphics.getTransform();
					double boxSize = Math.abs(fontSize);
					if (currentTransform.getScaleY() > 0)
						boxSize = Math.abs(fontSize * currentTransform.getScaleY());
					textBoxPerChar.add(new Rectangle2D.Double(currentTransform
							.getTranslateX(), currentTransform.getTranslateY(),
							gapWidth, boxSize));
					graphics.transform(translate);
				}

				// The marker char is kept in the element text so per-char boxes and text stay
				// aligned.
				textWidth = textWidth + gapWidth;
				strBuffer.append(str.charAt(index));
			} else {
				if (str.length() < TJWidthArray.length)
					charWidth = TJWidthArray[index + 1];

				// With baseEncoding 4 the char code indexes widths directly; a missing table, an
				// out-of-range code or a width equal to the constant tested below all fall back to
				// objectNumber.
				if (pdfViewerFont.baseEncoding == 4) {
					char charValue = str.charAt(index);
					if (pdfViewerFont.widths == null || charValue < 0
							|| charValue >= pdfViewerFont.widths.length) {
						charWidth_1 = ((PdfFontBase) pdfViewerFont).objectNumber;
					} else {
						charWidth_1 = pdfViewerFont.widths[charValue];
						if (charWidth_1 == -2.1474836E09F)
							charWidth_1 = ((PdfFontBase) pdfViewerFont).objectNumber;
					}
				}

				else if ((pdfViewerFont.baseEncoding == 1)
						&& pdfViewerFont.isFontProcessorFont() == false
						&& !(pdfViewerFont.encodingName
								.equalsIgnoreCase(TtcReader.decodeString("")))
						&& !(pdfViewerFont.encodingName
								.equalsIgnoreCase("Symbol"))
						&& (((PdfFontBase) pdfViewerFont).encodingIndex == 32)
						&& pdfViewerFont.widths.length == 315) {

					// The font is asked for the char's width first; -1 means it has none, and then
					// the table lookup below is used.
					int charNonEMbWidth = -1;
					charNonEMbWidth = ((NonEmbeddedFont) pdfViewerFont)
							.getWidthForForNonEmbChar(str.charAt(index));
					if (charNonEMbWidth != -1) {
						charWidth_1 = charNonEMbWidth;
					} else {
						if (Char_int_value < 0)
							Char_int_value = 129
									- (Math.abs(Char_int_value)) + 127;

						// The table index is the distance between the char code and encodingIndex:
						// code 65 with encodingIndex 32 reads widths[33]. A null table or an
						// out-of-range index uses defaultWidth.
						int charIndex = (Char_int_value >= encodeIndex) ? (Char_int_value - encodeIndex)
								: (encodeIndex - Char_int_value);
						if (pdfViewerFont.widths != null && charIndex < pdfViewerFont.widths.length)
							charWidth_1 = pdfViewerFont.widths[charIndex];
						else
							charWidth_1 = pdfViewerFont.defaultWidth;
					}
				} else {
					if (Char_int_value < 0)
						Char_int_value = 129 - (Math.abs(Char_int_value)) + 127;

					int charIndex = (Char_int_value >= encodeIndex) ? (Char_int_value - encodeIndex)
							: (encodeIndex - Char_int_value);
					if (pdfViewerFont.widths != null && charIndex < pdfViewerFont.widths.length)
						charWidth_1 = pdfViewerFont.widths[charIndex];
					else
						charWidth_1 = pdfViewerFont.defaultWidth;
				}
				// Records the char's own box and appends its text; a Java font takes precedence
				// over a font-processor font.
				if (jFont != null) {
					drawBaseLine(strChar, pdfBrush, strBuffer, textBoxPerChar,
							maxAsc, maxDesc, fontHeight);
				} else if (fontProcessorFont != null) {
					drawBaseLineUsingFontProcessorFont(strChar, pdfBrush,
							strBuffer, textBoxPerChar, maxAsc, maxDesc,
							fontHeight, charWidth_1);
				}

				// For the first char of a TJ array that opens with a number, the matrix alone is
				// shifted back by that number; graphics does not move. The advance then uses the
				// glyph width only: width 600 at fontSize 10 with Tc 0 gives 6.
				if ((index == 0) && (firstTJCharWidthBeforeParan == true)) {
					charCoordX = 0;
					TJCharWidth = charWidth;
					float intialCharWidth = 0;

					if (isRotatedText == true)
						intialCharWidth = -TJCharWidth / 1000f * (-fontSize);
					else
						intialCharWidth = -TJCharWidth / 1000f * fontSize;

					if (pdfViewerFont.fontType == 5) {
						AffineTransform translate = AffineTransform
								.getTranslateInstance(0f, intialCharWidth);
						matrix.concatenate(translate);
					} else {
						AffineTransform translate = AffineTransform
								.getTranslateInstance(intialCharWidth, 0f);
						matrix.concatenate(translate);
					}

					charCoordX = 0;

					if (isRotatedText == true) {
						charCoordX = (charWidth_1 / 1000f) * (-fontSize)
								+ TcCharSpace2;
					} else {
						charCoordX = (charWidth_1 / 1000f) * (fontSize)
								+ TcCharSpace2;
					}

					TJCharWidth = charWidth;
				}

				else {
					// The usual advance is (width - TJ)/1000 x fontSize + Tc. Width 500, TJ 100,
					// fontSize 12 and Tc 1 give 4.8 + 1 = 5.8.
					if (isRotatedText == true) {
						charCoordX = ((charWidth_1 - charWidth) / 1000f)
								* (-fontSize) + TcCharSpace2;
					} else {
						charCoordX = ((charWidth_1 - charWidth) / 1000f)
								* (fontSize) + TcCharSpace2;
					}
				}

				if (strChar.equals(PdfTextState.decodeString(""))) {
					charCoordX += wordSpace2;
				}

				if (TzHorizontalScale != 0) {
					charCoordX = charCoordX * TzHorizontalScale;
				}

				// Both matrix and graphics are advanced, so the next char's box starts after this
				// one.
				if (pdfViewerFont.fontType == 5) {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(0f, charCoordX);
					matrix.concatenate(translate);
					graphics.transform(translate);
				} else {
					AffineTransform translate = AffineTransform
							.getTranslateInstance(charCoordX, 0f);
					matrix.concatenate(translate);
					graphics.transform(translate);
				}

				textWidth = textWidth + charCoordX;
			}

			index++;
		}

		// The run box in local space starts at the baseline, raised by textRise and extended up by
		// the ascent, with width textWidth and height ascent plus descent. Rotated text extends to
		// the left of the origin and is measured from the descent.
		Rectangle2D rect = null;
		if (isRotatedText == true) {
			textWidth = Math.abs(textWidth);
			rect = new Rectangle2D.Double((0F - textWidth), (0F - textRise
					- maxDesc), textWidth, fontHeight);
		} else {
			rect = new Rectangle2D.Double(0, (0F - textRise - maxAsc),
					textWidth, fontHeight);
		}

		// Mapped through the transform at run start, so the box is in page space.
		rect = origGraphicsState.createTransformedShape(rect).getBounds2D();

		// All glyphs of the text element share one graphics state.
		PdfGraphicsState gstate = new PdfGraphicsState(origGraphicsState,
				pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness,
				pdfPen.dashPhase, pdfPen.dashArray);

		// Font details are copied into the element so consumers need not keep the font object.
		PdfTextFontInfo fontInfo = new PdfTextFontInfo(
				pdfViewerFont.baseEncoding,
				((PdfFontBase) pdfViewerFont).baseFont, fontSize,
				pdfViewerFont.fontFlags,
				((PdfFontBase) pdfViewerFont).descent,
				((PdfFontBase) pdfViewerFont).ascent,
				pdfViewerFont.fontType, ((PdfFontBase) pdfViewerFont).useUnicodeMap,
				pdfViewerFont.embedded, ((PdfFontBase) pdfViewerFont).customEncoding);

		PdfTextState tState = new PdfTextState(TcCharSpace, wordSpace,
				TzHorizontalScale, textLead, textRise, textRenderMode);

		tState.setFontInfo(fontInfo);
		// The element is flagged as transformed when the text is rotated or the run's transform
		// has any shear.
		boolean isTransformed = isRotatedText
				|| origGraphicsState.getShearX() != 0
				|| origGraphicsState.getShearY() != 0;
		PdfPageTextElement text = new PdfPageTextElement(pageNum, strBuffer
				.toString(), rect, textBoxPerChar, tState, isTransformed);

		text.setGraphicsState(gstate);

		this.addElement(text);
	}

	/**
	 * Builds one char's box with the Java font: it encodes the char, optionally remaps it, appends
	 * it to the run text, measures the advance with TextLayout and maps a box of that width into
	 * page space. Rotated text flips the matrix by (-1, -1) for the measurement and restores it
	 * afterwards.
	 */
	protected void drawBaseLine(String s, PdfBrush brush1,
			StringBuffer strBuffer, ArrayList textBoxPerChar, double maxAsc,
			double maxDesc, double fontHeight) throws PdfException {

		float modifiedTextOffset = 0;
		AffineTransform bckGState = null;
		if (isRotatedText == true) {
			bckGState = (AffineTransform) matrix.clone();
			matrix.scale(-1, -1);
			graphics.setTransform(matrix);
		}

		modifiedTextOffset += textRise;

		// Reapplies the current dash pattern before the char is handled.
		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		String str = "";
		str = pdfViewerFont.getEncodedTextForNonEmbFont(s);
		String str1 = new String(str);
		// Map the string value to private use area
		String fontFamily = jFont.getFamily();
		if (TtcReader.decodeString("").length() > 0 && fontFamily.startsWith(TtcReader
				.decodeString(""))) {
			StringBuffer strb = new StringBuffer();
			int index = 0;
			int len = str1.length();
			while (index < len) {
				char unicodeChar = str1.charAt(index);
				// Chars above 255 become 0x97 before being OR-ed with 0xF000, so 'A' (0x41)
				// becomes 0xF041.
				if (unicodeChar > 255)
					unicodeChar = 0x0097;
				char encodedCharToBeRendered = (char) (0xF000 | unicodeChar);
				strb.append(encodedCharToBeRendered);
				index++;
			}
			str1 = strb.toString();
		}
		strBuffer.append(str1);

		double charWidth;

		// The box width is the laid-out advance of the possibly remapped string in the current
		// font render context.
		charWidth = (double) new TextLayout(str1, jFont,
				graphics.getFontRenderContext()).getAdvance();

		Rectangle2D rect = null;
		AffineTransform origGraphicsState = graphics.getTransform();
		if (isRotatedText == true) {
			textWidth = Math.abs(textWidth);
			rect = new Rectangle2D.Double(0 - charWidth, (0F - textRise
					- maxDesc), charWidth, fontHeight);
		} else {
			rect = new Rectangle2D.Double(0, (0F - textRise - maxAsc),
					charWidth, fontHeight);
		}
		rect = origGraphicsState.createTransformedShape(rect).getBounds2D();
		textBoxPerChar.add(rect);

		// Restores the unflipped matrix so later chars are not affected by the flip.
		if (isRotatedText == true) {
			matrix = (AffineTransform) bckGState.clone();
			graphics.setTransform(matrix);
		}
	}

	/**
	 * Builds one char's box from a font-processor outline drawn at scaleFactor, at least 50, and
	 * scaled down to fontSize. With no outline and no similar-font fallback, a box of
	 * charWidth/1000 x scaleFactor by scaleFactor is used instead. For width 500 at fontSize 10
	 * that box is 25 by 50, then scaled by 0.2 to 5 by 10.
	 */
	protected void drawBaseLineUsingFontProcessorFont(String s,
			PdfBrush brush1, StringBuffer strBuffer, ArrayList textBoxPerChar,
			double maxAsc, double maxDesc, double fontHeight, double charWidth)
			throws PdfException, IOException {

		AffineTransform m;
		float modifiedTextOffset = 0;
		AffineTransform bckGState = null;
		if (isRotatedText == true) {
			bckGState = (AffineTransform) matrix.clone();
			matrix.scale(-1, -1);
			graphics.setTransform(matrix);
		}

		modifiedTextOffset += textRise;

		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		brush1 = null;
		double scaleFactor = 50;
		if (fontSize > scaleFactor)
			scaleFactor = fontSize;
		double unitPerEm = pdfViewerFont.fontProcessorFont.getUnits_per_em();
		// Out parameter: getOutlineUsingFontProcessorFont sets element 0 when a similar font has
		// to stand in.
		boolean forcedToUseSimilarFont[] = new boolean[1];
		Shape shape = getOutlineUsingFontProcessorFont(s, scaleFactor,
				unitPerEm, forcedToUseSimilarFont);
		final boolean forceToUseSimilarFont = forcedToUseSimilarFont[0];
		final boolean drawCharBox = !(forcedToUseSimilarFont[0]);

		if (shape != null) {
			// Horizontal scale is applied to the outline only when it differs from 1.
			if (TzHorizontalScale != 1.0F) {
				shape = ((GeneralPath) shape).createTransformedShape(AffineTransform
						.getScaleInstance(TzHorizontalScale, 1));
			}
			// Scaling happens only downwards; a fontSize above 50 becomes the scaleFactor itself,
			// so no scaling is needed.
			if (fontSize < scaleFactor) {
				m = AffineTransform.getScaleInstance(fontSize / scaleFactor,
						fontSize / scaleFactor);
				shape = ((GeneralPath) shape).createTransformedShape(m);
			}

			// The run text gets the encoded char only when a box is recorded; the similar-font
			// path below appends nothing.
			strBuffer.append(pdfViewerFont.getEncodedTextForNonEmbFont(s));

			Rectangle2D rect = null;
			AffineTransform origGraphicsState = graphics.getTransform();
			if (isRotatedText == true) {
				textWidth = Math.abs(textWidth);
				rect = new Rectangle2D.Double((0F - shape.getBounds2D()
						.getWidth()), (0F - textRise - maxDesc), shape
						.getBounds2D().getWidth(), fontHeight);
			} else {
				rect = new Rectangle2D.Double(0, (0F - textRise - maxAsc),
						shape.getBounds2D().getWidth(), fontHeight);
			}
			rect = origGraphicsState.createTransformedShape(rect)
					.getBounds2D();
			textBoxPerChar.add(rect);
		} else if (drawCharBox == true) {

			charWidth /= 1000;
			charWidth *= scaleFactor;
			float charHeight = (float) scaleFactor;

			GeneralPath gp = new GeneralPath();
			Shape boxShape = new Rectangle2D.Double(0, 0, charWidth, charHeight);
			gp.append(boxShape, false);

			shape = gp;
			if (fontSize < scaleFactor) {
				m = AffineTransform.getScaleInstance(fontSize / scaleFactor,
						fontSize / scaleFactor);
				shape = ((GeneralPath) shape).createTransformedShape(m);
			}

			strBuffer.append(pdfViewerFont.getEncodedTextForNonEmbFont(s));

			Rectangle2D rect = null;
			AffineTransform origGraphicsState = graphics.getTransform();
			if (isRotatedText == true) {
				textWidth = Math.abs(textWidth);
				rect = new Rectangle2D.Double((0F - shape.getBounds2D()
						.getWidth()), (0F - textRise - maxDesc), shape
						.getBounds2D().getWidth(), fontHeight);
			} else {
				rect = new Rectangle2D.Double(0, (0F - textRise - maxAsc),
						shape.getBounds2D().getWidth(), fontHeight);
			}
			rect = origGraphicsState.createTransformedShape(rect)
					.getBounds2D();
			textBoxPerChar.add(rect);

		}
		// When a similar font is needed, a Java font is built from getSimilarFont's name, falling
		// back to a fixed name when that is null or blank. A few chars are then substituted and
		// moved into the 0xF000 range in the same way as drawBaseLine.
		if (forceToUseSimilarFont == true) {
			String similarFontName;
			similarFontName = getSimilarFont(fontName);

			if ((similarFontName == null)
					|| (similarFontName.trim().equals(""))) {
				similarFontName = PdfTextState.decodeString("");
			}
			// The font size is truncated to an int here.
			Font genJFont = new Font(similarFontName, fontStyle, (int) fontSize);

			String str1 = new String(s);
			String fontFamily = genJFont.getFamily();

			// Map the string value to private use area
			if (TtcReader.decodeString("").length() > 0 && fontFamily.startsWith(TtcReader
					.decodeString(""))) {
				StringBuffer str = new StringBuffer();
				int index = 0;
				int len = str1.length();
				while (index < len) {
					char unicode = str1.charAt(index);
					switch (unicode) {
					case '8':
						unicode = 'O';
						break;
					case '4':
						unicode = 'P';
						break;
					case 'l':
						unicode = '\u0097';
						break;
					case 'n':
						unicode = '\u00A2';
						break;
					case 'u':
						unicode = '\u00AE';
						break;
					case 'H':
						unicode = '\u00EA';
						break;
					case '\u0095':
						unicode = '\u0097';
						break;
					case 'v':
						unicode = '\u00E4';
						break;
					}

					if (unicode > 255)
						unicode = '\u0097';
					char encodedChar = (char) (0xF000 | unicode);
					str.append(encodedChar);
					index++;
				}
				str1 = str.toString();

			}
		}

		// Restores the matrix that was flipped for rotated text.
		if (isRotatedText == true) {
			matrix = (AffineTransform) bckGState.clone();
			graphics.setTransform(matrix);
		}

	}

	/**
	 * Lays out a Type 3 run in glyph space. It saves the graphics state, applies the rotation
	 * flip, the font matrix and a fontSize scale through updateCM, then advances the CTM by each
	 * char's glyph-space width while recording boxes. Restoring the state afterwards leaves
	 * textWidth for showText to convert into a text-space advance.
	 */
	protected void renderType3Text(String s, String operator,
			boolean chk_cm_Queued) throws PdfException, IOException {
		if (s.equals(""))
			return;

		int index = 0;
		int len = s.length();
		float charWidth = 0;
		float charWidth_1 = 0;
		float charCoordX = 0;
		char type3Char_int_value;
		float TJCharWidth = 0;
		int encodeIndex = ((PdfFontBase) pdfViewerFont).encodingIndex;
		float wordSpace1 = 0;
		float TcCharSpace1 = 0;
		Type3Font type3Font = (Type3Font) (pdfViewerFont);
		double[] fontMatrix = type3Font.getFontMatrix();

		// Char and word spacing, and TJ adjustments below, apply only when the caller asked for
		// the width check; otherwise they are zero.
		if (chk_cm_Queued == true) {
			wordSpace1 = wordSpace;
			TcCharSpace1 = TcCharSpace;
		}

		textWidth = 0;

		saveGraphicsState();
		if (isRotatedText == true) {
			updateCM(-1, 0, 0, -1, 0, 0);
		}

		updateCM((float) fontMatrix[0], (float) fontMatrix[1],
				(float) fontMatrix[2], (float) fontMatrix[3],
				(float) fontMatrix[4], (float) fontMatrix[5]);

		double[] charMatrix = new double[] { fontSize, 0F, 0F, fontSize, 0F,
				0F };

		updateCM((float) charMatrix[0], (float) charMatrix[1],
				(float) charMatrix[2], (float) charMatrix[3],
				(float) charMatrix[4], (float) charMatrix[5]);

		graphics.setTransform(matrix);
		AffineTransform origGraphicsState = graphics.getTransform();

		ArrayList textBoxPerChar = new ArrayList();
		String strType3 = "";
		// The element text is the font's Unicode mapping of the codes, while the widths below use
		// the raw codes.
		strType3 = type3Font.getUnicodeText(s);

		float maxHeightOfGlyph = 0;
		float heightOfGlyph;
		float ctm[] = new float[6];
		while (index < len) {
			heightOfGlyph = 0;
			// The value from getGlyphWidth is used as the glyph's height here, and the largest one
			// sets the run box's top.
			heightOfGlyph = type3Font.getGlyphWidth(s.charAt(index));
			if (heightOfGlyph > maxHeightOfGlyph)
				maxHeightOfGlyph = heightOfGlyph;

			if (chk_cm_Queued == true) {
				if (s.length() < TJWidthArray.length)
					charWidth = TJWidthArray[index + 1];
			} else
				charWidth = 0;

			type3Char_int_value = s.charAt(index);

			float charWidth_2 = 0;

			// The width index is the distance between the code and encodingIndex, as in
			// renderText; defaultWidth covers a null table or an out-of-range index.
			int charIndex = (type3Char_int_value >= encodeIndex) ? (type3Char_int_value - encodeIndex)
					: (encodeIndex - type3Char_int_value);
			if (pdfViewerFont.widths != null && charIndex < pdfViewerFont.widths.length)
				charWidth_2 = pdfViewerFont.widths[charIndex];
			else
				charWidth_2 = pdfViewerFont.defaultWidth;
			float charWidth_3;

			// Width in glyph units: (w - TJ/size) + Tc x 1000/size. With w 500, TJ 0, Tc 1 and
			// size 10 this gives 500 + 100 = 600. Rotated text negates only the first term.
			if (isRotatedText == true) {
				charWidth_3 = (charWidth_2 - charWidth
						/ type3Font.getFontSize2())
						* -1
						+ TcCharSpace1
						* 1000 / type3Font.getFontSize2();
			} else {


				charWidth_3 = (charWidth_2 - charWidth
						/ type3Font.getFontSize2())
						* 1
						+ TcCharSpace1
						* 1000 / type3Font.getFontSize2();
			}

			// Word spacing is added for the space char only, scaled the same way as Tc.
			if (s.charAt(index) == ' ')
				charWidth_3 += wordSpace1 * 1000 / type3Font.getFontSize2();

			// Unlike renderText, the horizontal scale is applied even when it is 0.
			charWidth_3 = charWidth_3 * TzHorizontalScale;

			textWidth += charWidth_3;
			ctm[0] = 1;
			ctm[1] = 0;
			ctm[2] = 0;
			ctm[3] = 1;
			ctm[4] = charWidth_3;
			ctm[5] = 0;

			// The CTM advance moves the next glyph's origin; graphics is advanced as well at the
			// end of the loop.
			updateCM(ctm[0], ctm[1], ctm[2], ctm[3], ctm[4], ctm[5]);

			Rectangle2D rect = null;
			AffineTransform m = AffineTransform.getTranslateInstance(
					charWidth_3, 0);
			if (isRotatedText == true) {
				// Per-char boxes are in the scaled glyph space and are mapped to page space after
				// the loop.
				rect = new Rectangle2D.Double(textWidth - charWidth_3
						- charWidth_3, 0.0 - (type3Font.fontSize - heightOfGlyph),
						charWidth_3, type3Font.fontSize);
			} else {
				rect = new Rectangle2D.Double(textWidth - charWidth_3, 0F
						- heightOfGlyph, charWidth_3, type3Font.fontSize);
			}
			textBoxPerChar.add(rect);
			index++;

			graphics.transform(m);
		}

		// Undoes the rotation flip, the font matrix, the size scale and every per-char advance, so
		// the only lasting advance is the one showText applies from textWidth.
		restoreGraphicsState();
		isTd_used = true;

		Rectangle2D rect = null;
		if (isRotatedText == true) {
			rect = new Rectangle2D.Double(0F - textWidth, 0.0
					- (type3Font.fontSize - maxHeightOfGlyph), textWidth,
					type3Font.fontSize);
		} else {
			rect = new Rectangle2D.Double(0, 0F - maxHeightOfGlyph, textWidth,
					type3Font.fontSize);
		}
		rect = origGraphicsState.createTransformedShape(rect).getBounds2D();

		// Convert the local co-ordinate (glyph bounding boxes) rectangle to
		// page
		// co-ordinates taking text and gstate matrix into account.

		ArrayList boundingBoxes = new ArrayList();
		for (int k = 0, size = textBoxPerChar.size(); k < size; k++) {
			Rectangle2D r = (Rectangle2D) textBoxPerChar.get(k);
			AffineTransform m = origGraphicsState;
			boundingBoxes.add(m.createTransformedShape(r).getBounds2D());
		}
		textBoxPerChar.clear();
		textBoxPerChar.addAll(boundingBoxes);
		boundingBoxes.clear();

		PdfGraphicsState gstate = new PdfGraphicsState(origGraphicsState,
				pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness,
				pdfPen.dashPhase, pdfPen.dashArray);

		PdfTextFontInfo fontInfo = new PdfTextFontInfo(
				pdfViewerFont.baseEncoding,
				((PdfFontBase) pdfViewerFont).baseFont, fontSize,
				pdfViewerFont.fontFlags,
				((PdfFontBase) pdfViewerFont).descent,
				((PdfFontBase) pdfViewerFont).ascent,
				pdfViewerFont.fontType, ((PdfFontBase) pdfViewerFont).useUnicodeMap,
				pdfViewerFont.embedded, ((PdfFontBase) pdfViewerFont).customEncoding);

		PdfTextState tState = new PdfTextState(TcCharSpace, wordSpace,
				TzHorizontalScale, textLead, textRise, textRenderMode);

		tState.setFontInfo(fontInfo);
		boolean isTransformed = isRotatedText
				|| origGraphicsState.getShearX() != 0
				|| origGraphicsState.getShearY() != 0;
		PdfPageTextElement text = new PdfPageTextElement(pageNum, strType3,
				rect, textBoxPerChar, tState, isTransformed);

		text.setGraphicsState(gstate);

		this.addElement(text);
	}

	/**
	 * Top-level elements go to the caller's list in list mode, or to the handler in handler mode,
	 * and the page stops when the handler clears its flag. While a form is open (stack not empty)
	 * every element goes to the form's own list instead.
	 */
	private void addElement(PdfPageElement element) {
		if (this.elementListStack.isEmpty()) {
			if (this.elementList != null) {
				this.elementList.add(element);
			} else if (this.enumHandler != null) {
				enumHandler.onEnumPageElements(pageNum, element
						.getElementType(), element, handlerContinue);
				if (!handlerContinue[0])
					initPageBox();
			}
		} else {
			this.elementList.add(element);
		}
	}

	/*----------------------------------------------------------------------
	 * 
	 * Render Images and Form XObjects
	 * 
	 * ----------------------------------------------------------------------
	 * 
	 */

	public void drawXObject(String imageResName) throws IOException,
			PdfException {
		// Passed on when either image XObjects or forms are wanted; drawImageXObject and
		// drawFormXObject then apply their own gates.
		if (xObjectEnabled || formEnabled)
			super.drawXObject(imageResName);
	}

	/**
	 * Inside a Type 3 glyph stream, each inline image is cached on the font by char code and by
	 * its order within the glyph, so a repeated glyph reuses the decoded image. Outside glyph
	 * streams the bytes are parsed and handled like an image XObject.
	 */
	public void drawInlineImage(byte[] imageBytes) throws IOException,
			PdfException {
		if (!inlineImageEnabled)
			return;

		if (this.numOfType3StreamsOccurred > 0) {
			// Counts the inline images met inside the glyph stream; minus one it is the zero-based
			// cache slot.
			numOfBI_InsideType3CharStream++;
			
			// Without a Type3Font there is no cache, so the image is skipped.
			if (!(pdfViewerFont instanceof Type3Font)) {
				return;
			}
			Type3Font tp3Font = (Type3Font) pdfViewerFont;
			Object imgObj;

			imgObj = tp3Font.getIndexedObject(this.currentType3CharCode,
					numOfBI_InsideType3CharStream - 1);

			PdfImageConverter imageStreamDecoder = (PdfImageConverter) imgObj;

			if (imageStreamDecoder != null) {
				if (imageStreamDecoder.imageParams.imageMask == false) {
					addImageElement(imageStreamDecoder, null);
				} else {
					// Mask images carry a copy of the current fill colour, because the mask is
					// painted in that colour.
					Color maskColor = new Color(pdfBrush.fillColor.getRed(),
							pdfBrush.fillColor.getGreen(),
							pdfBrush.fillColor.getBlue(),
							pdfBrush.fillColor.getAlpha());
					addImageElement(imageStreamDecoder, maskColor);
				}

				return;
			}

			if (imageBytes != null) {
				ObjectParser objParser = new ObjectParser();
				PdfObject imgObject = objParser.readInlineImage(imageBytes);

				PdfStream imgStream = (PdfStream) imgObject;

				imageStreamDecoder = processInlineImageStream(imgStream);

				if (imageStreamDecoder != null) {
					// Cached under the current char code so later uses of the same glyph take the
					// branch above.
					tp3Font.addIndexedObject(this.currentType3CharCode,
							imageStreamDecoder);
					if (imageStreamDecoder.imageParams.imageMask == false) {
						addImageElement(imageStreamDecoder, null);
					} else {
						// Make mask color
						Color maskColor = new Color(pdfBrush.fillColor.getRed(),
								pdfBrush.fillColor.getGreen(),
								pdfBrush.fillColor.getBlue(),
								pdfBrush.fillColor.getAlpha());

						addImageElement(imageStreamDecoder, maskColor);
					}

					return;
				}
			}
		} else {
			if (imageBytes != null) {
				ObjectParser objParser = new ObjectParser();
				PdfObject imgObject = objParser.readInlineImage(imageBytes);
				drawImageXObject((PdfStream) imgObject, true);
			}
		}
	}

	/**
	 * Chooses a decoder class from the last entry of filterTypes, the filter applied last, and
	 * records an image element with it. Values outside 0 to 9 record nothing.
	 */
	public void drawImageXObject(PdfStream stream, boolean isInlineImage)
			throws IOException, PdfException {
		if (!xObjectEnabled && isInlineImage && !inlineImageEnabled)
			return;
		ViewerImage image = new ViewerImage(stream, isInlineImage, this);
		PdfImageConverter imageStreamDecoder;

		switch (image.filterTypes[image.filterTypes.length - 1]) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			if ((imageStreamDecoder = new ImageStreamDecoder(image)) != null)
				addImageElement(imageStreamDecoder, null);
			return;

		case 6:
			if ((imageStreamDecoder = new PdfJpegImageBuilder(image)) != null)
				addImageElement(imageStreamDecoder, null);
			return;

		case 7:
			if ((imageStreamDecoder = new PdfCCITTImageConverter(image)) != null)
				addImageElement(imageStreamDecoder, null);
			return;

		case 8:
			if ((imageStreamDecoder = new ImageDecoder(image)) != null)
				addImageElement(imageStreamDecoder, null);
			return;

		case 9:
			if ((imageStreamDecoder = new Jbig2Image(image)) != null)
				addImageElement(imageStreamDecoder, null);
			return;

		}
	}

	/**
	 * Order matters here: push the list, gather into a fresh list, push the form's resources,
	 * build and render the wrapped bytes, pop the resources, restore the list and the mask, then
	 * record one composite element whose box is the form's BBox in page space.
	 */
	public void drawFormXObject(PdfStream stream) throws IOException,
			PdfException {
		if (!formEnabled)
			return;
		
		int originalElementTypes = elementTypes;
		// collect every element type inside the form
		this.elementTypes = 31;
		// The push here and the pop below bracket the form, so nested forms each fill their own
		// list and the enclosing list gets back only the composite.
		elementListStack.push(elementList);
		this.elementList = new ArrayList();
		PdfDict dict = stream.getDictionary();
		PdfObject resourceDict = getObject(dict.getValue(new PdfName(
				"Resources")));
		boolean resourceDictPushed = false;
		// Only a dictionary is pushed, and the flag ensures the resource stack is popped only when
		// something was pushed.
		if (resourceDict != null && resourceDict instanceof PdfDict) {
			resourceDictPushed = true;
			pushToMiscResourceStack(resourceDict);
		}

		decompressStream(stream);
		ByteBuffer contentStream = stream.getBuffer();
		PdfObject formMatrix = getObject(dict.getValue(new PdfName("Matrix")));
		PdfObject bbox = getObject(dict.getValue(new PdfName("BBox")));
		byte[] xObjectBytes = getFormXObjectBytesForRendering(contentStream,
				formMatrix, bbox);
		if (xObjectBytes != null)
			renderFormBytes(xObjectBytes);
		if (resourceDictPushed)
			popFromMiscResourceStack();
		List childElementList = elementList;
		elementList = (List) elementListStack.pop();
		elementTypes = originalElementTypes;
		// The nested run moved graphics, so it is set back to the current matrix before the box is
		// mapped.
		graphics.setTransform(matrix);
		AffineTransform origGraphicsState = graphics.getTransform();
		

		// Needs a BBox array, because toBoxRectangle casts it to PdfArray.
		Rectangle2D rect = toBoxRectangle(bbox);
		
		rect = origGraphicsState.createTransformedShape(rect).getBounds2D();


		PdfGraphicsState gstate = new PdfGraphicsState(origGraphicsState,
				pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness,
				pdfPen.dashPhase, pdfPen.dashArray);

		PdfPageCompositeElement formXObjectElement = new PdfPageCompositeElement(
				pageNum, gstate, rect);
		formXObjectElement.elements = childElementList;

		this.addElement(formXObjectElement);
	}

	/**
	 * Wraps the form content in q ... Q so its state changes end with the form. When Matrix is an
	 * array, its entries plus a decoded suffix are written before the content inside an inner q/Q
	 * pair. Entries 4 and 5 are rewritten as PdfFloat values before the entries are joined.
	 */
	protected byte[] getFormXObjectBytesForRendering(ByteBuffer contentStream,
			PdfObject matrix, PdfObject bbox) {
		String strCM = "";
		byte[] newcm = null;

		// A Matrix that is not an array is ignored; an array needs at least six entries for the
		// get calls below.
		if ((matrix != null) && (matrix instanceof PdfArray)) {
			List li = ((PdfArray) matrix).getList();
			PdfNumber pdfn1 = (PdfNumber) li.get(4);
			float xAxis = pdfn1.getFloat();
			pdfn1 = (PdfNumber) li.get(5);
			float yAxis = pdfn1.getFloat();

			li.set(4, new PdfFloat(xAxis));
			li.set(5, new PdfFloat(yAxis));

			if (li.size() > 0) {
				Iterator itr = li.iterator();

				while (itr.hasNext()) {
					strCM = strCM + itr.next();
				}
				strCM += PdfTextState.decodeString("");
			}
			strCM = strCM.trim();
			newcm = strCM.getBytes();
		}

		// The absolute bulk get copies everything from 0 to the limit without moving the buffer's
		// position.
		byte b[] = new byte[contentStream.limit()];
		contentStream.get(0, b);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write('q');
		stream.write(' ');

		if (newcm != null) {
			stream.write('q'); // EVENT: SAVECTM
			stream.write(' ');
			stream.write(newcm, 0, newcm.length);
			stream.write(' ');
			stream.write(' ');
			stream.write(b, 0, b.length);
			stream.write(' ');
			stream.write('Q'); // EVENT: RESTORECTM
			stream.write(' ');
		} else {
			stream.write(b, 0, b.length);
			stream.write(' ');
		}

		stream.write('Q');
		stream.write(' ');
		return stream.toByteArray();

	}

	private void renderFormBytes(byte[] bytes) throws IOException,
			PdfException {
		// The new processor calls back into this same renderer, so addElement sees the pushed
		// stack and collects into the form's list.
		new ContentStreamProcessor(this, bytes).renderContents();
	}

	/**
	 * Places the image as the unit square mapped through the rounded CTM. With scale 100 by 200
	 * and translation (50, 60), the square (0,-1)-(1,0) maps to bounds x 50 to 150 and y -140 to
	 * 60.
	 */
	private void addImageElement(PdfImageConverter imageStreamDecoder,
			Color maskColor) {
		// Decoded images are dropped here when neither image bit is set.
		if (xObjectEnabled || inlineImageEnabled) {
			graphics.setTransform(matrix);
			AffineTransform origGraphicsState = graphics.getTransform();

			double f[] = new double[6];
			origGraphicsState.getMatrix(f);

			// round the matrix entries to two decimals
			for (int i = 0, k =0;i< f.length;k++,i++)
			{
				// Rounds each matrix entry to two decimals, so 12.3456 becomes 12.35.
				f [k] = (double) Math.round(f [i]*100)/100;
			}

			origGraphicsState = new AffineTransform(f);

			Rectangle2D rect = origGraphicsState.createTransformedShape(
					new Rectangle2D.Double(0, -1, 1, 1)).getBounds2D();

			PdfGraphicsState gstate = new PdfGraphicsState(origGraphicsState,
					pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
					pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle,
					flatness, pdfPen.dashPhase, pdfPen.dashArray);

			PdfPageImageElement image = new PdfPageImageElement(pageNum,
					imageStreamDecoder, rect, maskColor);
			image.setGraphicsState(gstate);
			// Inline images are typed 8, matching their bit in the element mask.
			if (imageStreamDecoder.imageParams.inline)
				image.elementType = 8;
			this.addElement(image);
		}
	}

	/*----------------------------------------------------------------------
	 * 
	 * Path Constructions, Painting and Clipping Operators
	 * 
	 * ----------------------------------------------------------------------
	 */

	public void rectangleTo(double x, double y, double w, double h) {
		// Path building is gated like text. Of the painting calls below, only the fill,
		// fill-stroke and stroke variants record a path element.
		if (pathEnabled)
			super.rectangleTo(x, y, w, h);
	}

	public void moveTo(float x, float y) {
		if (pathEnabled)
			super.moveTo(x, y);
	}

	public void lineTo(float x1, float y1) {
		if (pathEnabled)
			super.lineTo(x1, y1);
	}

	public void curveTo_c(float x2, float y2, float x3, float y3, float x4,
			float y4) {
		if (pathEnabled)
			super.curveTo_c(x2, y2, x3, y3, x4, y4);
	}

	public void curveTo_v(float x3, float y3, float x4, float y4) {
		if (pathEnabled)
			super.curveTo_v(x3, y3, x4, y4);
	}

	public void curveTo_y(float x2, float y2, float x4, float y4) {
		if (pathEnabled)
			super.curveTo_y(x2, y2, x4, y4);
	}

	public void clipPath() {
		if (!pathEnabled)
			return;
		// Clipping is skipped when no path has been started.
		if(generalPath.getCurrentPoint()==null)
			return;
		super.clipPath();
	}

	public void clipPathUsingEvenOddRule() {
		if (pathEnabled)
			super.clipPathUsingEvenOddRule();
	}

	public void clipPathUsingNonZeroWindingRule() {
		if (pathEnabled)
			super.clipPathUsingNonZeroWindingRule();
	}

	public void closePath() {
		if (pathEnabled)
			super.closePath();
	}

	public void closeFillStrokePathUsingNonZeroWindingRule() {
		if (pathEnabled)
			super.closeFillStrokePathUsingNonZeroWindingRule();
	}

	public void closeFillStrokePathUsingEvenOddRule() {
		if (pathEnabled)
			super.closeFillStrokePathUsingEvenOddRule();
	}

	public void fillStrokePathUsingNonZeroWindingRule() {
		if (!pathEnabled)
			return;
		super.fillStrokePathUsingNonZeroWindingRule();
		// Runs after the inherited paint, which sets currPdfViewerShape; false selects the
		// non-zero winding rule.
		addPathElement(false);
	}

	public void fillStrokePathUsingEvenOddRule() {
		if (!pathEnabled)
			return;
		super.fillStrokePathUsingEvenOddRule();
		addPathElement(true);
	}

	public void fillPath() {
		if (!pathEnabled)
			return;
		super.fillPath();
		addPathElement(false);
	}

	public void fillPathUsingEvenOddRule() {
		if (!pathEnabled)
			return;
		super.fillPathUsingEvenOddRule();
		addPathElement(true);
	}

	public void strokePath(String opCode) {
		if (!pathEnabled)
			return;

		super.strokePath(opCode);
		addPathElement(false);
	}

	/**
	 * Records the shape that was just painted, with its bounds mapped through the current matrix
	 * and the fill, stroke and winding flags.
	 */
	private void addPathElement(boolean useEvenOdd) {
		if (!pathEnabled)
			return;
		graphics.setTransform(matrix);
		AffineTransform origGraphicsState = graphics.getTransform();
		Shape shape = (currPdfViewerShape.shape);
		Rectangle2D rect = origGraphicsState.createTransformedShape(
				shape.getBounds2D()).getBounds2D();

		PdfGraphicsState gstate = new PdfGraphicsState(origGraphicsState,
				pdfBrush.fillColor, pdfPen.strokeColor, pdfPen.width,
				pdfPen.miterLimit, pdfPen.capStyle, pdfPen.joinStyle, flatness,
				pdfPen.dashPhase, pdfPen.dashArray);

		PdfPagePathElement path = new PdfPagePathElement(pageNum, shape, rect,
				currPdfViewerShape.fill, currPdfViewerShape.stroke, useEvenOdd);
		path.setGraphicsState(gstate);
		
		this.addElement(path);
	}

	/**
	 * Patterns produce no elements here.
	 */
	public void setGraphicsPattern(PdfDict pattern, byte[] patternCommands,
			TilingPattern tp) throws IOException, PdfException {
	}

	/**
	 * Call only after processing has finished; graphics is null afterwards, so a later callback
	 * that uses it would throw.
	 */
	public void dispose() {
		graphics.dispose();
		offscreenImage.flush();
		graphics = null;
		offscreenImage = null;
	}

	/**
	 * Gated so that disabled text does not load fonts after a graphics-state restore.
	 */
	protected void readFontAfterGraphicsRestore(String fontResName, float fSize)
			throws IOException, PdfException {
		if (!textEnabled)
			return;
		super.readFontAfterGraphicsRestore(fontResName, fSize);
	}

	/**
	 * The Type 3 glyph-width operators are gated by the text bit like the other text callbacks.
	 */
	public void setCharWidth_d0(float wx, float wy) {
		if (textEnabled)
			super.setCharWidth_d0(wx, wy);
	}

	public void setChachedevice_d1(float wx, float wy, float llx, float lly,
			float urx, float ury) {
		if (textEnabled)
			super.setChachedevice_d1(wx, wy, llx, lly, urx, ury);
	}
}
