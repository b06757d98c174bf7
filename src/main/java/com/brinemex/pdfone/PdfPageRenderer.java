/*
 * Turns the operators of a page's content stream, one call per operator, into drawing state: a
 * current path, a pen and brush, a matrix with save stacks, the current fonts and the colour
 * spaces. Every y coordinate is negated on arrival, and the base matrix from initMatrix() adds the
 * page height, rotation and crop offsets back. Resources are looked up through getResourceDict,
 * which searches nested form resources before the page's own. Fonts go through a document-wide
 * cache. Each paint or clip operator stores a ShapeRenderOp or ClipRenderer and starts a new path.
 * initMatrix() must run before the first operator, since it creates the stacks, path, pen and
 * brush.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfAscii85Filter;
import com.brinemex.pdfone.filters.PdfAsciiHexFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.filters.PdfFlateFilter;
import com.brinemex.pdfone.filters.PdfLZWDecoder;
import com.brinemex.pdfone.filters.PdfRunLengthFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.color.ICC_ProfileGray;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.StringTokenizer;

abstract class PdfPageRenderer implements ContentOperatorHandler {
	/**
	 * A copy of the page's resources. It is null when the page has none, and then lookups return
	 * null unless a nested dictionary matches.
	 */
	protected HashMap pageResources;
	/**
	 * The dash phase and array are kept as text so they can be reapplied to the pen before every
	 * stroke and rebuilt after Q.
	 */
	protected String dashPhase;
	protected String dashPattern;
	protected int numOfBI_InsideType3CharStream = 0;
	/**
	 * Colour spaces built from arrays, keyed by the array's object number. Direct arrays, whose
	 * number is 0, are never cached.
	 */
	Map colorSpaceCache;
	/**
	 * PDF user space has 72 units per inch, the same as the default Java2D scale.
	 */
	public static final int JAVA_DPI = 72; 
	protected String fontResourceName;
	protected String fontName;
	protected PdfDict pageFontDict;
	/**
	 * The matrix after the last text positioning. Td, TD and T* start from it rather than from the
	 * current matrix, so successive moves add up line by line.
	 */
	protected AffineTransform lastTd_GState = null;
	/**
	 * The matrix after a cm issued inside BT...ET. Tm starts from it instead of the matrix saved
	 * at BT. ET clears it.
	 */
	protected AffineTransform lastCM_GState_After_BT = null;
	/**
	 * The matrix after the last cm since the last q or Q. The next cm starts from it, and every
	 * painted shape gets a copy as its CTM.
	 */
	protected AffineTransform lastCM_GState = null;
	protected boolean is_cm_after_BT;
	/**
	 * Per-position numbers built while reading text. For TJ arrays, slot 0 holds 10 and each later
	 * slot holds the adjustment after a character, or 0.
	 */
	protected float TJWidthArray[];
	/**
	 * A copy of the matrix after the latest cm or text positioning, kept for text drawing.
	 */
	protected AffineTransform FTRmMatrix;
	/**
	 * The view size in whole units and the offset of the visible box. initPageBox sets them and
	 * initMatrix reads them.
	 */
	private int viewWidth;
	private int viewHeight;
	private double regionOffsetX;
	private double regionOffsetY;
	protected boolean isTd_used = true;
	/**
	 * The matrix at BT or at the last q. Tm builds its text matrix on this rather than on the
	 * current matrix.
	 */
	protected AffineTransform transformForTm;

	/**
	 * The Tz scale as a fraction: 1 means 100 percent.
	 */
	protected float TzHorizontalScale = 1;
	protected float textWidth = 0;

	/**
	 * The colour spaces chosen by cs and CS. While null, colour operands are interpreted by how
	 * many there are.
	 */
	ColorSpaceBase fillColorSpace;
	ColorSpaceBase strokeColorSpace;

	protected int textRenderMode;

	protected PdfPen pdfPen;
	protected PdfBrush pdfBrush;
	/**
	 * True right after a path was painted or used as a clip, so closing operators do not act on
	 * the fresh empty path.
	 */
	protected boolean isPathReset;
	protected AffineTransform matrix;
	protected GeneralPath generalPath;
	/**
	 * The last clip and shape produced; each clip or paint replaces them.
	 */
	protected ClipRenderer currPdfViewerClip;
	protected ShapeRenderOp currPdfViewerShape;
	/**
	 * Set by gs when it changed the stroke alpha or the fill alpha.
	 */
	protected boolean isCAPenValueChanged;
	protected boolean iscaBrushValueChanged;
	protected boolean isRotatedText;
	protected boolean isTextBegun;
	/**
	 * The fill and stroke alphas from gs, from 0 to 1. g and rg build colours with the fill alpha;
	 * G and RG with the stroke alpha.
	 */
	protected float caBrushValue;
	protected float CAPenValue;
	protected float textLead;
	protected float fontSize;
	protected float textRise;
	protected float wordSpace;
	/**
	 * Set by W and W*; clipPath() uses and clears them.
	 */
	protected boolean isClippingNonZero;
	protected boolean isClippingEvenOdd;
	protected int fontStyle;
	/**
	 * Saved states pushed by q and popped by Q.
	 */
	protected Stack graphicalState;
	/**
	 * Matrices pushed at BT and popped at ET, so text positioning inside a text object does not
	 * outlive it.
	 */
	protected Stack FGStateBT_stack; 

	/**
	 * The tiling pattern for the current fill or stroke. A plain colour operator of the same kind
	 * clears it.
	 */
	protected TilingPattern patternCell;

	/**
	 * The installed font family names, fetched once on first use.
	 */
	protected String[] availableFontFamilyNames = null;

	protected FontWrapper fontProcessorFont = null;
	protected float TcCharSpace;
	protected int numOfType3StreamsOccurred = 0;
	protected int currentType3CharCode = -1; 

	Stack savedStateStack = null;

	protected Font jFont;
	protected PdfFontBase pdfViewerFont;

	protected PdfPage page;
	protected PdfDocument document;
	protected int pageNum;
	protected double penWidth;
	protected boolean firstTJCharWidthBeforeParan;
	protected double flatness;
	protected boolean patternProcessing;

	/**
	 * Stacks for nested content such as form XObjects. miscResourceStack holds resource
	 * dictionaries and is searched from the top.
	 */
	protected Stack miscResourceStack;
	protected Stack patternObjectsListStack;
	protected Stack patternCellStack;

	/**
	 * Copies the page's resources so lookups never add to the page, creates the document-wide
	 * render cache once for all pages, and reads the page boxes. initMatrix() still has to be
	 * called before the first operator.
	 */
	public PdfPageRenderer(int pageNum, PdfDocument document) throws PdfException, IOException {
		this.pageNum = pageNum;
		this.document = document;
		page = document.getPage(pageNum);
		if (page.rResources != null) {
			// HashMap.clone is shallow: the map is new, but its values are shared with the page.
			pageResources = (HashMap) page.rResources.clone();
		}
		miscResourceStack = new Stack();
		patternObjectsListStack = new Stack();
		patternCellStack = new Stack();
		// The cache lives on the document, so fonts read for one page are reused by renderers of
		// later pages.
		if (this.document.renderResources == null) {
			this.document.renderResources = new ResourceCache();
		}
		initPageBox();
	}

	public PdfPageRenderer(PdfPage page, PdfDocument document) throws PdfException, IOException {
		this.document = document;
		this.page = page;
		if (page.rResources != null) {
			pageResources = (HashMap) page.rResources.clone();
		}
		miscResourceStack = new Stack();
		patternObjectsListStack = new Stack();
		patternCellStack = new Stack();
		if (this.document.renderResources == null) {
			this.document.renderResources = new ResourceCache();
		}
		initPageBox();
	}

	protected void pushToMiscResourceStack(Object obj) {
		miscResourceStack.push(obj);
	}

	protected Object popFromMiscResourceStack() {
		// An unbalanced pop returns null instead of throwing.
		if (!miscResourceStack.empty()) {
			return miscResourceStack.pop();
		} else return null;
	}

	protected void pushToPatternObjectsListStack(Object obj) {
		patternObjectsListStack.push(obj);
	}

	protected Object popFromPatternObjectsListStack() {
		if (!patternObjectsListStack.empty())
			return patternObjectsListStack.pop();
		else return null;
	}

	protected void pushToPatternCellStack(Object obj) {
		patternCellStack.push(obj);
	}

	protected Object popFromPatternCellStack() {
		if (!patternCellStack.empty())
			return patternCellStack.pop();
		else return null;
	}


	/**
	 * Applies a flatness tolerance to the path. This implements the op for
	 * operator 'i' of PDF.
	 * 
	 * @param flatness
	 *            the flatness value
	 */
	public void updateFlatness(float flatness) {
		// The flattened segments are appended to the current path; see flattenGeneralPath.
		flattenGeneralPath(flatness);
	}

/**
* The BT operator. Begins a text object.
*/
	public void beginText() {
		// The matrix at BT is saved so ET can restore it. Clearing lastTd_GState makes the first
		// Td start from this matrix.
		FGStateBT_stack.push(matrix.clone());
		transformForTm = (AffineTransform) matrix.clone();
		lastTd_GState = null;
		textWidth = 0;
		isTextBegun = true;
		is_cm_after_BT = false;
	}

/**
* The b* operator. Closes, fills, and then strokes the current path, using
* the even-odd rule to determine the region to fill.
*/
	public void closeFillStrokePathUsingEvenOddRule() {
		generalPath.closePath();
		fillStrokePathUsingEvenOddRule();
	}

/**
* The c operator. Draws a Bezier curve from the current point to the point
* (x3,y3), using (x1,y1) and (x2,y2) as Bezier control points.
*/
	public void curveTo_c(float x1, float y1, float x2, float y2, float x3, float y3) {
		// y is negated because PDF's y grows upward and Java2D's grows downward. The base matrix
		// from initMatrix translates by the view height to bring the page back into view.
		y1 = -y1;
		y2 = -y2;
		y3 = -y3; 
		// GeneralPath throws when there is no current point, so a curve before any m is dropped.
		if (generalPath.getCurrentPoint() != null)
			generalPath.curveTo(x1, y1, x2, y2, x3, y3);
	}

/**
* The cm operator. Modifies the current transformation matrix (CTM) by
* concatenating the specified matrix.
*/
	public void updateCM(float a, float b, float c, float d, float e, float f) {
		// Since every y is negated, a matrix [a b c d e f] becomes [a -b -c d e -f], so it maps
		// flipped points to flipped points. For example, cm 1 0 0 1 10 20 becomes a translation by
		// (10, -20).
		b = -b;
		c = -c;
		f = -f;
		AffineTransform change = new AffineTransform(a, b, c, d, e, f);

		// cm starts from the matrix left by the previous cm, not from the current matrix, which
		// text positioning may have moved.
		if (lastCM_GState != null) {
			matrix = (AffineTransform) lastCM_GState.clone();
		}

		matrix.concatenate(change);

		// The result also becomes the base for the next Td, and inside BT the base for Tm as well.
		lastCM_GState = (AffineTransform) matrix.clone();
		lastTd_GState = (AffineTransform) matrix.clone();
		if (PdfPageRenderer.this.isTextBegun) {
			lastCM_GState_After_BT = (AffineTransform) matrix.clone();
			is_cm_after_BT = true;
		}

		FTRmMatrix = (AffineTransform) matrix.clone();
	}

/**
* The d operator. Sets the line dash pattern for stroking paths in the
* current graphics state.
* 
* @param dashArray
*            dash pattern - list of segment lengths
* @param dashPhase
*            phase of the dash pattern
*/
	public void updateDashPattern(String dashArray, String dashPhase) {
		setDashPattern(dashArray, dashPhase);
	}

/**
* The d0 operator. Sets the glyph width of a Type 3 font glyph.
*/
	public void setCharWidth_d0(float wx, float wy) {
	}

/**
* The d1 operator. Sets the glyph width and bounding box of a Type 3 font glyph.
*/
	public void setChachedevice_d1(float glyphWx, float glyphWy, float llx, float lly, float urx, float ury) {
		}

/**
* The Do operator. Begins drawing of a XObject.
*/
	public void drawXObject(String xObjName) throws IOException, PdfException {
		PdfDict resDict;
		// The lookup returns the nearest resource dictionary that names this XObject. The operand
		// starts with '/', which substring(1) drops.
		resDict = getResourceDict(new PdfName("XObject"), new PdfName(xObjName.substring(1)));
		Map dict = resDict.getMap();
		Object val = null;
		if ((val = dict.get(new PdfName("XObject"))) != null) {
			if (val instanceof PdfDict) {
				Map imgMap = ((PdfDict) val).dictMap;
				val = imgMap.get(new PdfName(xObjName.substring(1)));
			} else if (val instanceof PdfIndirectReference) {
				// A reference to the XObject dictionary is resolved before the name is looked up
				// in it.
				PdfObject res = getObject((PdfIndirectReference) val);
				PdfDict imgres = (PdfDict) res;
				val = imgres.getValue(new PdfName(xObjName.substring(1)));

			}
			if (val instanceof PdfIndirectReference) {
				try {
					PdfStream ref = (PdfStream) getObject((PdfIndirectReference) val);
					// Only entries that are references are drawn; any failure while reading or
					// drawing becomes a PdfException with a fixed message.
					createImage(ref);
				} catch (Exception e) {
					throw new PdfException(
							PdfMessages.getString(PdfFileAttachment.decodeString("")));
				}
			}
		}
	}

/**
* Creates a form xobject or image xobject depending on the entries of its
* dictionary: a form has a BBox, an image a Width.
*/

	protected void createImage(PdfStream stream) throws PdfException, IOException {
		PdfName val;
		PdfDict xobjDict;
		xobjDict = stream.getDictionary();
		Map xobjMap = xobjDict.getMap();
		val = (PdfName) xobjMap.get(new PdfName("Subtype"));
		// A stream with /BBox is drawn as a form XObject and one with /Width as an image; a stream
		// with neither is ignored.
		if (xobjMap.containsKey(new PdfName("BBox"))) {
			drawFormXObject(stream);
		} else if (xobjMap.containsKey(new PdfName("Width"))) {
			drawImageXObject(stream, false);
		}
	}

/**
* The ET operator. Ends a text object.
*/
	public void endText() {
		// ET restores the matrix saved at BT, undoing all text positioning of the text object. An
		// ET without a matching BT leaves the matrix as it is.
		lastTd_GState = null;

		if (PdfPageRenderer.this.FGStateBT_stack != null) {
			if (!FGStateBT_stack.isEmpty()) {
				AffineTransform restoreMat = (AffineTransform) FGStateBT_stack.pop();
				PdfPageRenderer.this.matrix = restoreMat;
			}
		}
		textWidth = 0;
		isTextBegun = false;
		is_cm_after_BT = false;
		lastCM_GState_After_BT = null;
		}


/**
* The f and F operators. Fills the path using the non-zero winding rule.
*/
	public void fillPath() {
		// The shape gets copies of the pen and brush, so later colour or width changes do not
		// alter it. Its CTM is the matrix after the last cm, or null when there was no cm since
		// the last q or Q.
		generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		AffineTransform ctm;
		if (PdfPageRenderer.this.lastCM_GState != null) {
			ctm = (AffineTransform) lastCM_GState.clone();
		} else ctm = null;
		// The last two arguments say fill and stroke: f passes true, false; S passes false, true;
		// B passes true, true.
		currPdfViewerShape = new ShapeRenderOp(generalPath, ctm, (PdfPen) pdfPen.clone(), (PdfBrush) pdfBrush.clone(),
		true, false);
		// A fill pattern becomes the shape's clip, so the pattern cell is drawn inside the filled
		// area.
		if (patternCell != null && patternCell.fill == true) {
			currPdfViewerShape.setClip(patternCell);
		}
		// A fresh path is started, and isPathReset tells closing operators that it is empty.
		generalPath = new GeneralPath();
		isPathReset = true;

	}

/**
* The f* operator. Fills the path using the even-odd rule.
*/
	public void fillPathUsingEvenOddRule() {
		generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		AffineTransform ctm;
		if (PdfPageRenderer.this.lastCM_GState != null) {
			ctm = (AffineTransform) lastCM_GState.clone();
		} else ctm = null;
		currPdfViewerShape = new ShapeRenderOp(generalPath, ctm, (PdfPen) pdfPen.clone(), (PdfBrush) pdfBrush.clone(),
		true, false);
		if (patternCell != null && patternCell.fill == true)
			currPdfViewerShape.setClip(patternCell);
		generalPath = new GeneralPath();
		isPathReset = true;
	}

/**
* The b operator. Closes, fills and then strokes the path, using the non-zero
* winding rule to determine the region to fill.
*/
	public void closeFillStrokePathUsingNonZeroWindingRule() {
		if (isPathReset == false) {
			generalPath.closePath();
			isPathReset = false;
		}
		fillStrokePathUsingNonZeroWindingRule();
	}

/**
* The CS and cs operators. Sets the current colour space used for stroking
* paths and filling paths, respectively.
*/
	public void updateColorSpaceForStroke(String name) throws IOException, PdfException {
		// The operand starts with '/', so the name without it is used to find the colour space.
		String colorSpaceResName = name.substring(1);
		strokeColorSpace = readColorSpace(colorSpaceResName);

	}

/**
* The CS and cs operators. Sets the current colour space used for stroking
* paths and filling paths, respectively.
*/
	public void updateColorSpaceForFill(String name) throws IOException, PdfException {
		String colorSpaceResName = name.substring(1);
		fillColorSpace = readColorSpace(colorSpaceResName);
	}

/**
* The sh operator. At this time, does not do anything.
*/
	public void updateShadingPattern(String name) {

	}

/**
* The Td operator. Updates the text position in the current line.
*/
	public void updateTextPosition(float tx, float ty) {
		// Td translates from the base of the previous text positioning, so two Td 0 -14 in a row
		// end 28 units down.
		ty = -ty;
		AffineTransform change = AffineTransform.getTranslateInstance(tx, ty);
		if (lastTd_GState != null) {
			matrix = (AffineTransform) lastTd_GState.clone();
		}
		matrix.concatenate(change);
		lastTd_GState = (AffineTransform) matrix.clone();
		isTd_used = false;
		is_cm_after_BT = false;
		FTRmMatrix = (AffineTransform) matrix.clone();
	}

/**
* The SC and SCN operators. Sets the colour components to use for stroking
* paths.
*/
	public void updateColorSpaceForStroke_SC(String opr[]) {
		// A plain colour clears the pattern only when the pattern was set for stroking; a fill
		// pattern stays.
		if (PdfPageRenderer.this.patternCell != null && PdfPageRenderer.this.patternCell.stroke == true)
			PdfPageRenderer.this.patternCell = null;
		processFillandStroke(opr, false, true);
	}

/**
* The sc and scn operators. Sets the colour components to use for filling
* paths.
*/
	public void updateColorSpaceForFill_sc(String opr[]) {
		if (patternCell != null && patternCell.fill == true)
			patternCell = null;
		processFillandStroke(opr, true, false);
	}

/**
* The w operator. Sets the line width in the current graphics state.
*/
	public void updatePenWidth(double width) {
		pdfPen.width = width;
	}

/**
* The TD operator. Updates the text position in the current line, setting
* leading to -ty in the process.
*/
	public void updateTextPositionAndSetLeading(float tx, float ty) {
		// TD sets the leading to -ty. Because y is flipped, the same value is also the
		// translation: TD 0 -14 sets leading 14 and moves by (0, 14) in flipped space, which is
		// down the page.
		textLead = -ty;
		ty = textLead;

		AffineTransform change = AffineTransform.getTranslateInstance(tx, ty);
		if (lastTd_GState != null) {
			matrix = (AffineTransform) lastTd_GState.clone();
		}
		matrix.concatenate(change);
		lastTd_GState = (AffineTransform) matrix.clone();
		isTd_used = false;
		is_cm_after_BT = false;
		FTRmMatrix = (AffineTransform) matrix.clone();
	}

/**
* The g operator. Sets the gray colour component for non-stroking colour
* operations.
*/
	public void updateFillColor_gray(float gray) {
		if (patternCell != null && patternCell.fill == true)
			patternCell = null;

		// Operands are clamped to 0..1 because new Color(float, ...) throws outside that range.
		// The fill alpha from gs goes in as the fourth component.
		if (gray > 1f)
			gray = 1f;
		if (gray < 0f)
			gray = 0f;
		Color color = new Color(gray, gray, gray, caBrushValue);

		pdfBrush.fillColor = color;
	}

/**
* The rg operator. Sets the RGB colour components to use for
* non-stroking colour operations.
*/
	public void updateFillColor_rgb(float r, float g, float b) {
		if (patternCell != null && patternCell.fill == true)
			patternCell = null;
		if (r > 1f)
			r = 1f;
		if (r < 0f)
			r = 0f;
		if (g > 1f)
			g = 1f;
		if (g < 0f)
			g = 0f;
		if (b > 1f)
			b = 1f;
		if (b < 0f)
			b = 0f;
		// Each channel is clamped on its own, so rg 1.2 0.5 -1 gives (1, 0.5, 0).
		Color color = new Color(r, g, b, caBrushValue);
		pdfBrush.fillColor = color;
	}

/**
* The k operator. Sets the CMYK colour components to use for
* non-stroking colour operations.
*/
	public void updateFillColor_cmyk(float c, float m, float y, float k) {
		if (patternCell != null && patternCell.fill == true)
			patternCell = null;
		// convertCMYK2RGB clamps its own result, so the operands need no clamping here.
		Color color = convertCMYK2RGB(c, m, y, k);
		pdfBrush.fillColor = color;
	}

/**
* The G operator. Sets the gray colour component for stroking colour operations.
*/
	public void updateStrokeColor_GRAY(float gray) {
		if (patternCell != null && patternCell.stroke == true)
			patternCell = null;
		if (gray > 1f)
			gray = 1f;
		if (gray < 0f)
			gray = 0f;

		// The stroke alpha from gs is built into the colour.
		Color color = new Color(gray, gray, gray, CAPenValue);
		pdfPen.strokeColor = color;
		}

/**
* The K operator. Sets the cmyk colour components for stroking colour operations
*/
	public void updateStrokeColor_CMYK(float c, float m, float y, float k) {
		if (patternCell != null && patternCell.stroke == true)
			patternCell = null;
		Color color = convertCMYK2RGB(c, m, y, k);
		pdfPen.strokeColor = color;
		}

/**
* The RG operator. Sets the RGB colour components for stroking colour operations
*/
	public void updateStrokeColor_RGB(float r, float g, float b) {
		if (patternCell != null && patternCell.stroke == true)
			patternCell = null;
		if (r > 1f)
			r = 1f;
		if (r < 0f)
			r = 0f;
		if (g > 1f)
			g = 1f;
		if (g < 0f)
			g = 0f;
		if (b > 1f)
			b = 1f;
		if (b < 0f)
			b = 0f;
		Color color = new Color(r, g, b, CAPenValue);
		pdfPen.strokeColor = color;
	}

/**
* The TL operator. Sets the text leading value used by the "T*", "'", and
* "''" operators.
*/
	public void updateTextLead(float lead) {
		this.textLead = lead;
	}

/**
* The Ts operator. Sets the text rise.
*/
	public void updateTextRise(float textRise) {
		this.textRise = textRise;
	}

/**
* The Tz operator. Sets the horizontal scaling, given in percent.
*/
	public void updateTextHorizontalScale(float textHorizontalScale) {
		// Tz 50 gives a scale of 0.5.
		TzHorizontalScale = textHorizontalScale;
		TzHorizontalScale /= 100.0F;
	}

/**
* The Tf operator. Sets the text font to use in subsequent operations.
*/
	public void updateTextFont(String fontResName, float size) throws IOException, PdfException {
		// A negative size marks the text as rotated and is made positive before the font is built.
		if (size < 0)
		{
			this.isRotatedText = true;
			size = -size;
		}

		else
		this.isRotatedText = false;

		this.fontSize = size;
		fontResourceName = fontResName;
		pdfViewerFont = null;
		// readFont returns null when the font resource is missing. The fallback is an AWT Arial
		// font with built-in Helvetica widths, so text still advances.
		pdfViewerFont = readFont(fontResourceName, size);

		if (pdfViewerFont == null) { 
		fontProcessorFont = null;
		// The AWT font size is cut to an int, so 10.5 becomes 10 for this fallback.
		jFont = new Font("Arial", Font.PLAIN, (int)size); 
		pdfViewerFont = new NonEmbeddedFont(jFont);
		// fontName must be set before setTypeOneFontWidth runs, because that method reads it.
		this.fontName = "Helvetica";
		pdfViewerFont.encodingName = "Helvetica";
		pdfViewerFont.encodingIndex = 32;
		pdfViewerFont.fontType = 1;
		pdfViewerFont.widths = setTypeOneFontWidth(false, false); 
		}
		else if (pdfViewerFont.isFontProcessorFont()) {
			jFont = null;
			fontProcessorFont = pdfViewerFont.getFontProcessorFont();
			this.fontName = fontProcessorFont.getName();
		}

		else if (pdfViewerFont.baseEncoding == 3) {
			fontProcessorFont = null;
			jFont = null;
		}

		else	{
			fontProcessorFont = null;
			this.fontName = pdfViewerFont.font.getFontName();
			// The missing-glyph code is stored as the mode only when no mode was set yet.
			if (pdfViewerFont.mode <= 0) {
				pdfViewerFont.mode = pdfViewerFont.font.getMissingGlyphCode();
			}
			if (fontName.equals(PdfFileAttachment.decodeString("")))
				fontStyle = Font.ITALIC;
			else if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold())
				fontStyle = Font.ITALIC + Font.BOLD;
			else if (pdfViewerFont.font.isItalic())
				fontStyle = Font.ITALIC;
			else if (pdfViewerFont.font.isBold())
				fontStyle = Font.BOLD;
			else
				fontStyle = Font.PLAIN;
			// The derived font replaces the font inside the cached viewer font, so its style and
			// size carry over to later users of the cache. The horizontal scale is applied only to
			// jFont.
			jFont = pdfViewerFont.font.deriveFont(fontStyle, size);

			pdfViewerFont.font = jFont;
			if (TzHorizontalScale != 1f)
				jFont = jFont.deriveFont(AffineTransform.getScaleInstance(TzHorizontalScale, 1));
		}

		}

/**
* The Tc operator. Sets the character spacing value used by "Tj", "TJ", "'" and
* "''" operators.
*/
	public void updateTextCharSpace(float cs) {
		TcCharSpace = cs;
	}

/**
* The Tw operator. Sets the word spacing value used by "Tj", "TJ", "'" and "''" operators.
*/
	public void updateTextWordSpace(float ws) {
		wordSpace = ws;
	}

/**
* The m operator. Begins a new subpath at the point (x,y).
*/
	public void moveTo(float x, float y) {
		// m starts a new subpath and clears isPathReset, so closing operators act again.
		y = -y;
		generalPath.moveTo(x, y);
		isPathReset = false;
	}

/**
* The l operator. Appends a straight line segment from the current point to
* the point (x,y).
*/
	public void lineTo(float x, float y) {
		y = -y;
		if (generalPath.getCurrentPoint() != null)
			generalPath.lineTo(x, y);

	}

/**
* The h operator. Closes the current subpath by appending a straight line
* segment from the current point to the starting point of the subpath.
*/
	public void closePath() {
		// Closing is skipped right after a paint, when the path is empty, and any exception from
		// closePath is ignored.
		if (isPathReset == false) {
			try {
				generalPath.closePath();
			} catch (Exception exp) {

			}
			isPathReset = false;
		}

	}

/**
* The gs operator. Sets the specified parameters in the graphics state.
*/
	public void updateFromExtGraphicsStateDict(String dictName) throws IOException, PdfException {
		PdfDict resDict = null;
		PdfDict val = null;
		PdfDict restVal = null;
		if (page.dict != null)
			resDict = getResourceDict(new PdfName(""), new PdfName(dictName.substring(1)));
		if (resDict != null)
			val = (PdfDict) getObject(resDict.getValue(new PdfName("")));
		// Both flags start false on every gs, so only the alphas that this dictionary sets touch
		// the current colours.
		isCAPenValueChanged = false;
		iscaBrushValueChanged = false;
		if (val != null) {
			restVal = (PdfDict) getObject(val.getValue(new PdfName(dictName.substring(1))));

			if (restVal != null) {
				PdfNumber fillval = (PdfNumber) restVal.getValue(new PdfName(""));
				if (fillval != null) {
					// Each alpha is clamped to 0..1 before use.
					CAPenValue = (float) fillval.getVal();
					if (CAPenValue > 1)
						CAPenValue = 1;
					if (CAPenValue < 0)
						CAPenValue = 0;
					isCAPenValueChanged = true;

				}
				fillval = (PdfNumber) restVal.getValue(new PdfName(""));
				if (fillval != null) {
					caBrushValue = (float) fillval.getVal();
					if (caBrushValue > 1)
						caBrushValue = 1;
					if (caBrushValue < 0)
						caBrushValue = 0;
					iscaBrushValueChanged = true;
				}
			}
		}
		// A changed alpha is applied to the current colour at once, scaled to 0..255; 0.5 gives
		// (int)(0.5 * 255) = 127.
		if (isCAPenValueChanged == true) {
			Color color = new Color(pdfPen.strokeColor.getRed(), pdfPen.strokeColor.getGreen(), pdfPen.strokeColor.getBlue(), (int)(CAPenValue * 255));
			pdfPen.strokeColor = color;
		}
		if (iscaBrushValueChanged == true) {
			Color color = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(), pdfBrush.fillColor.getBlue(), (int)(caBrushValue * 255));
			pdfBrush.fillColor = color;
		}
		}

/**
* The q operator. Saves the current graphics state.
*/
	public void saveGraphicsState() {
		// q saves the full matrix, copies of the pen and brush, the font name and size, the text
		// parameters, the alphas, the colour spaces and the pattern. The font itself is rebuilt
		// from its name on Q.
		GraphicsState save = new GraphicsState();
		save.textMatrix = (AffineTransform) matrix.clone();
		save.pen = (PdfPen) pdfPen.clone();
		save.brush = (PdfBrush) pdfBrush.clone();
		if (fontResourceName != null) {
			save.textFontName = new String(fontResourceName);
		}
		save.fontSize = fontSize;
		save.fillAlpha = caBrushValue;
		save.strokeAlpha = CAPenValue;
		save.charSpacing = TcCharSpace;
		save.wordSpacing = wordSpace;
		save.textLead = textLead;
		save.textRise = textRise;
		save.renderMode = textRenderMode;
		save.horizontalScale = TzHorizontalScale;
		save.fillColorSpace = this.fillColorSpace;
		save.strokeColorSpace = this.strokeColorSpace;
		save.patternCell = this.patternCell;
		graphicalState.push(save);

		// After q, Tm builds on the matrix at q, and the next cm and Td start from the current
		// matrix instead of older bases.
		transformForTm = (AffineTransform) matrix.clone();

		lastCM_GState = null;
		lastTd_GState = null;

	}

/**
* The Q operator. Restores the most recently saved graphics state.
*/
	public void restoreGraphicsState() throws IOException, PdfException {
		// An unbalanced Q is ignored.
		if (graphicalState.isEmpty()) {
			return;
		}
		GraphicsState restore = (GraphicsState) graphicalState.pop();
		// The restored pen and brush are the copies made at q, so every change made after q is
		// dropped.
		matrix = restore.textMatrix;
		pdfBrush = restore.brush;
		pdfPen = restore.pen;
		fontResourceName = restore.textFontName;
		fontSize = restore.fontSize;

		if (fontResourceName != null) {
			// The font is looked up again by resource name, which goes through the document's font
			// cache.
			readFontAfterGraphicsRestore(fontResourceName, fontSize);
		}

		TcCharSpace = restore.charSpacing;
		wordSpace = restore.wordSpacing;
		textLead = restore.textLead;
		textRise = restore.textRise;
		caBrushValue = restore.fillAlpha;
		CAPenValue = restore.strokeAlpha;
		TzHorizontalScale = restore.horizontalScale;
		textRenderMode = restore.renderMode;
		fillColorSpace = restore.fillColorSpace;
		strokeColorSpace = restore.strokeColorSpace;
		patternCell = restore.patternCell;
		// The dash text is rebuilt from the restored pen, so the next stroke reapplies that pen's
		// dash.
		if(this.pdfPen.dashArray != null)
		dashPattern = floatArrayToString(pdfPen.dashArray);
		else
		dashPattern = null;
		dashPhase = String.valueOf(this.pdfPen.dashPhase);
		lastCM_GState = null;
		lastTd_GState = null;
	}

/**
* The Tm operator. Sets the text matrix.
*/
	public void updateTextMatrix(float a, float b, float c, float d, float e, float f) {
		// Tm replaces the text matrix rather than adding to it. It starts again from the matrix at
		// BT or q, or from the last cm inside this text object, then applies [a -b -c d e -f] for
		// the flipped y.
		c = -c;
		b = -b;
		matrix = (AffineTransform) transformForTm.clone();

		if (lastCM_GState_After_BT != null)
			matrix = (AffineTransform) lastCM_GState_After_BT.clone();

		is_cm_after_BT = false;
		AffineTransform change = new AffineTransform(a, b, c, d, e, -f);
		matrix.concatenate(change);
		lastTd_GState = (AffineTransform) matrix.clone();
		isTd_used = false;
		FTRmMatrix = (AffineTransform) matrix.clone();
		}

/**
* The T* operator. Moves to the start of the next line.
*/
	public void moveToStartOfNextLine() {
		float tx = 0;
		float ty = textLead;
		// T* is Td 0 -TL with y already flipped: with TL 14 it translates by (0, 14) from the last
		// line start.
		AffineTransform change = AffineTransform.getTranslateInstance(tx, ty);
		if (lastTd_GState != null) {
			matrix = (AffineTransform) lastTd_GState.clone();
		}
		matrix.concatenate(change);
		lastTd_GState = (AffineTransform) matrix.clone();
		isTd_used = false;
		FTRmMatrix = (AffineTransform) matrix.clone();

	}

/**
* The re operator. Appends a rectangle to the current path as a complete
* subpath.
*/
	public void rectangleTo(double x, double y, double width, double height) {
		// The height is made positive before the y flip. re 0 0 100 50 gives the Java2D rectangle
		// from (0, -50) to (100, 0). A negative height such as re 0 0 100 -50 gives (0, 0) to
		// (100, 50).
		if (height > 0) {
			y = -y - height;
		} else {
			y = -y;
			height = -height;
		}
		// re always starts a new closed subpath, whatever the current point was.
		this.generalPath.moveTo((float) x, (float) y);
		generalPath.lineTo((float) (x + width), (float) y);
		generalPath.lineTo((float) (x + width), (float) (y + height));
		generalPath.lineTo((float) x, (float) (y + height));
		generalPath.closePath();
	}

/**
* The S operator. Strokes the path
*/
	public void strokePath(String strokePathType) {
		if (strokePathType.equals("") && !isPathReset) {
			generalPath.closePath();
			isPathReset = false;
		}
		// The dash is reapplied before each stroke, since Q may have replaced the pen.
		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		AffineTransform ctm;
		if (lastCM_GState != null) {
			ctm = (AffineTransform) lastCM_GState.clone();
		} else ctm = null;
		currPdfViewerShape = new ShapeRenderOp(generalPath, ctm, (PdfPen) pdfPen.clone(),(PdfBrush) pdfBrush.clone(), false, true);
		if (patternCell != null && patternCell.stroke == true) {
			currPdfViewerShape.setClip(patternCell);
		}
		generalPath = new GeneralPath();
		isPathReset = true;
	}

/**
* The v operator. Draws a Bezier curve from the current point to the point
* (x3,y3), using the current point as the first control point.
*/
	public void curveTo_v(float x2, float y2, float x3, float y3) {
		// v uses the current point as the first control point; without a current point the
		// operator is dropped.
		y2 = -y2;
		y3 = -y3;
		if (generalPath.getCurrentPoint() != null) {
			float x1 = (float) generalPath.getCurrentPoint().getX();
			float y1 = (float) generalPath.getCurrentPoint().getY();
			generalPath.curveTo(x1, y1, x2, y2, x3, y3);
		}
	}

/**
* The y operator. Draws a Bezier curve from the current point to the point
* (x3,y3), using (x1,y1) as Bezier control point.
*/
	public void curveTo_y(float x1, float y1, float x3, float y3) {
		y1 = -y1;
		y3 = -y3;
		if (generalPath.getCurrentPoint() != null) {
			// y repeats the end point as the second control point.
			generalPath.curveTo(x1, y1, x3, y3, x3, y3);
		}
	}

/**
* The W* operator. Modifies the current clipping path, using the even-odd
* rule to determine the region to clip to.
*/
	public void clipPathUsingEvenOddRule() {
		// W and W* only note the rule. The clip itself is made by clipPath() when the path is
		// ended.
		isClippingEvenOdd = true;
	}

/**
* The W operator. Modifies the current clipping path, using the non-zero winding
* rule to determine the region to clip to.
*/
	public void clipPathUsingNonZeroWindingRule() {
		isClippingNonZero = true;
	}

/**
* The W/W* operators. Intersects the current clipping path with the current
* path and resets the path.
*/
	public void clipPath() {
		// With no path, the clip is recorded as a flag on the pattern cell, and the marked rules
		// stay set.
		if (generalPath.getCurrentPoint() == null) {
			if (patternCell != null) {
				patternCell.clipShape = true;
			}
			return;
		}
		currPdfViewerClip = null;

		// When both rules were marked, the even-odd clip replaces the non-zero one, because it is
		// built second.
		if (isClippingNonZero) {
			generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
			currPdfViewerClip = new ClipRenderer(generalPath);

			isClippingNonZero = false;
		}
		if (isClippingEvenOdd) {
			generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
			currPdfViewerClip = new ClipRenderer(generalPath);
			isClippingEvenOdd = false;
		}

		generalPath = new GeneralPath();
		isPathReset = true;
	} 

/**
* Applies a dash pattern and dash phase to the pen.
*/
	protected void setDashPattern(String dashPattern, String dashPhase) {
		// A pattern of only zeros, or no numbers at all, turns dashing off: [0 0] and [] both give
		// a solid line and clear the stored text. A null phase gives 0.
		float[] dashArray = stringToFloatArray(dashPattern);
		int isZero = 0;
		for (int i = 0; i < dashArray.length; i++) {
			if (dashArray[i] == 0) {
				isZero++;
			}
		}
		if (dashArray.length > 0) {
			if (isZero == dashArray.length) {
				this.pdfPen.dashArray = null;
				this.dashPhase = null;
				this.dashPattern = null;
			} else this.pdfPen.dashArray = dashArray;
		} else {
			this.pdfPen.dashArray = null;
			this.dashPhase = null;
			this.dashPattern = null;
		}
		if (dashPhase != null)
			this.pdfPen.dashPhase = Double.parseDouble(dashPhase);
		else this.pdfPen.dashPhase = 0;
	}

	protected float[] stringToFloatArray(String str) {
		// The text between the first '[' and the last ']' is split on whitespace, and a token that
		// is not a number counts as 0. "[3 x 2]" gives {3, 0, 2}.
		int openLoc = str.indexOf('[');
		if (openLoc != -1)
			str = str.substring(openLoc + 1);
		int closeLoc = str.lastIndexOf(']');
		if (closeLoc != -1)
			str = str.substring(0, closeLoc);
		str = str.trim();
		StringTokenizer tokens = new StringTokenizer(str);
		String[] parts = new String[tokens.countTokens()];
		for (int i = 0; i < parts.length; i++)
			parts[i] = tokens.nextToken();
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				values[i] = Float.parseFloat(parts[i]);
			} catch (NumberFormatException nfe) {
				values[i] = 0f;
			}
		}
		return values;
	}

/**
* The j operator. Sets line join style.
*/
	public void updateLineJoinStyle(int joinStyle) {
		// Unknown join and cap codes fall back to miter and butt, the PDF defaults.
		switch (joinStyle) {
			case 0:
			pdfPen.joinStyle = BasicStroke.JOIN_MITER;
			break;
			case 1:
			pdfPen.joinStyle = BasicStroke.JOIN_ROUND;
			break;
			case 2:
			pdfPen.joinStyle = BasicStroke.JOIN_BEVEL;
			break;
			default:
			pdfPen.joinStyle = BasicStroke.JOIN_MITER;
			break;
		}
	} 

	public void updateTextRenderMode(int mode) {
		textRenderMode = mode;
	}

/**
* The M operator. Sets the miter limit in the current graphics state.
*/
	public void updateMiterLimit(double miterlimit) {
		pdfPen.miterLimit = miterlimit;
	}

/**
* The J operator. Sets line cap style.
*/
	public void updateLineCapStyle(int capStyle) {
		switch (capStyle) {
			case 0:
			pdfPen.capStyle = BasicStroke.CAP_BUTT;
			break;
			case 1:
			pdfPen.capStyle = BasicStroke.CAP_ROUND;
			break;
			case 2:
			pdfPen.capStyle = BasicStroke.CAP_SQUARE;
			break;
			default:
			pdfPen.capStyle = BasicStroke.CAP_BUTT;
			break;
		}
	}

/**
* Replaces curves of the current path with line segments within the given
* flatness and appends them to the path.
*/
	protected void flattenGeneralPath(double flatness) {
		// The flattened copy is appended to the same path with connect set to true, so the path
		// holds the original segments followed by their line approximation.
		PathIterator pathIter = this.generalPath.getPathIterator(null, flatness);
		this.generalPath.append(pathIter, true);
	}

/**
* The B operator. Fills and then strokes the path, using the non-zero
* winding rule to determine the region to fill.
*/
	public void fillStrokePathUsingNonZeroWindingRule() {
		generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		AffineTransform ctm;
		if (PdfPageRenderer.this.lastCM_GState != null) {
			ctm = (AffineTransform) lastCM_GState.clone();
		} else ctm = null;

		currPdfViewerShape = new ShapeRenderOp(generalPath, ctm, (PdfPen) pdfPen.clone(), (PdfBrush) pdfBrush.clone(),
		true, true);
		// For B and B*, a pattern set for either fill or stroke becomes the shape's clip.
		if (patternCell != null && (patternCell.fill == true || patternCell.stroke == true)) {
			currPdfViewerShape.setClip(patternCell);
		}

		generalPath = new GeneralPath();
		isPathReset = true;

	}

/**
* The B* operator. Fills and then strokes the path, using the even-odd rule
* to determine the region to fill.
*/
	public void fillStrokePathUsingEvenOddRule() {
		generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		AffineTransform ctm;
		if (lastCM_GState != null) {
			ctm = (AffineTransform) lastCM_GState.clone();
		} else ctm = null;
		currPdfViewerShape = new ShapeRenderOp(generalPath, ctm, (PdfPen) pdfPen.clone(), (PdfBrush) pdfBrush.clone(),
		true, true);
		if (patternCell != null && (patternCell.fill == true || patternCell.stroke == true)) {
			currPdfViewerShape.setClip(patternCell);
		}

		generalPath = new GeneralPath();
		isPathReset = true;

	}

	// Protected functions

	protected void readFontAfterGraphicsRestore(String resName, float size) throws IOException, PdfException {
		// Mirrors updateTextFont, except that fontResourceName is already restored and the
		// missing-glyph code always replaces mode here.
		if (size < 0)
		{
			this.isRotatedText = true;
			size = -size;
		}
		else
		this.isRotatedText = false;

		this.fontSize = size;
		pdfViewerFont = null;
		pdfViewerFont = readFont(resName, size);

		if (pdfViewerFont == null) {
		fontProcessorFont = null;
		jFont = new Font("Arial", Font.PLAIN, (int)size); 
		pdfViewerFont = new NonEmbeddedFont(jFont);
		this.fontName = "Helvetica";
		pdfViewerFont.encodingName = "Helvetica";
		pdfViewerFont.encodingIndex = 32;
		pdfViewerFont.fontType = 1;
		pdfViewerFont.widths = setTypeOneFontWidth(false, false); 
		}
		else if (pdfViewerFont.isFontProcessorFont()) {
			jFont = null;
			fontProcessorFont = pdfViewerFont.getFontProcessorFont();
			this.fontName = fontProcessorFont.getName();
		}

		else if (pdfViewerFont.baseEncoding == 3) {
			fontProcessorFont = null;
			jFont = null;
		}

		else	{
			fontProcessorFont = null;
			this.fontName = pdfViewerFont.font.getFontName();
			pdfViewerFont.mode = pdfViewerFont.font.getMissingGlyphCode();
			if (fontName.equals(PdfFileAttachment.decodeString("")))
				fontStyle = Font.ITALIC;
			else if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold())
				fontStyle = Font.ITALIC + Font.BOLD;
			else if (pdfViewerFont.font.isItalic())
				fontStyle = Font.ITALIC;
			else if (pdfViewerFont.font.isBold())
				fontStyle = Font.BOLD;
			else
				fontStyle = Font.PLAIN;
			jFont = pdfViewerFont.font.deriveFont(fontStyle, size);
			pdfViewerFont.font = jFont;
			if (TzHorizontalScale != 1f)
				jFont = jFont.deriveFont(AffineTransform.getScaleInstance(TzHorizontalScale, 1));
		}

	}

	protected PdfFontBase readFont(String resName, float size) throws IOException, PdfException {
		// The page's /Font dictionary is resolved once and kept. It is used only while no nested
		// resources are active.
		if (this.pageFontDict == null) {
			PdfObject fontsRef = new PdfDict(pageResources).getValue(new PdfName("Font"));
			if (fontsRef != null)
				this.pageFontDict = (PdfDict) getObject(fontsRef);
		}
		PdfDict fontDict;
		if (this.pageFontDict != null && miscResourceStack.isEmpty()) {
			fontDict = this.pageFontDict;
		} else {
			// Inside nested content, the nearest resources that name this font are used.
			PdfDict resourceDict = getResourceDict(new PdfName("Font"), new PdfName(resName.substring(1)));
			if (resourceDict == null)
				return null;
			PdfObject fontsObj = resourceDict.getValue(new PdfName("Font"));
			if (fontsObj == null)
				return null;
			fontDict = (PdfDict) getObject(fontsObj);
			if (fontDict == null)
				return null;
		}
		PdfObject fontref = fontDict.getValue(new PdfName(resName.substring(1)));
		if (fontref == null)
			return null;
		// The document cache is keyed by the font reference, so pages that share a font object
		// share one PdfFontBase.
		PdfFontBase font = getFontFromPdfResources(fontref);
		if (font != null) {
			if (font.isFontProcessorFont()) {
				FontWrapper processorFont = font.getFontProcessorFont();
				try {
					// A cached processor font is resized to the requested size. If that fails, the
					// cached entry is passed over and a new font is built.
					if (processorFont != null && processorFont.getFontSize() != size)
						processorFont.setFontSize(size);
				} catch (FontException fe) {
					font = null;
				}
			}
			if (font != null)
				return font;
		}
		ViewerFontBuilder viewerFontFromDict = new ViewerFontBuilder(fontResourceName, size, fontref, page);
		PdfFontBase viewerFont = viewerFontFromDict.createViewerFont();
		// A cache miss builds the font from its dictionary and stores it, so later pages find it.
		addFontToPdfResources(fontref, viewerFont);
		return viewerFont;
	}

	/**
	 * Trims the name at a comma or at the separators searched for, then compares the rest with
	 * each installed family name. The first family that matches is returned, otherwise an empty
	 * string.
	 */
	protected String getSimilarFont(String fontName) {
		if (fontName == null || fontName.trim().equals(""))
			fontName = PdfRenderingOptions.decodeString("");
		String similarFont = "";
		int deliLoc = fontName.indexOf(",");
		if (deliLoc > 0) {
			fontName = fontName.substring(0, deliLoc);
		} else {
			int subBlock = fontName.indexOf(PdfFileAttachment.decodeString(""));
			if (subBlock > 0)
				fontName = fontName.substring(0, subBlock);
		}
		int prefixLoc = fontName.indexOf(PdfRenderingOptions.decodeString(""));
		if (prefixLoc > 0)
			fontName = fontName.substring(prefixLoc + 1);
		fontName = fontName.replaceAll(PdfFileAttachment.decodeString(""), "");
		// Asking the graphics environment is costly, so the list is fetched once and kept.
		if (availableFontFamilyNames == null)
			availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		int familyCount = availableFontFamilyNames.length;
		for (int i = 0; i < familyCount; i++) {
			String family = availableFontFamilyNames[i];
			if (fontName.compareTo(family.replaceAll(PdfRenderingOptions.decodeString(""), "")) == 0)
				return family;
		}
		return similarFont;
	}

	/**
	 * Maps filter names to the codes decompByFilters uses: 1 Flate, 3 LZW, 4 RunLength, 5 ASCIIHex
	 * and 6 DCT, while 2 is decoded with the ASCII85 filter. processInlineImageStream treats 7 as
	 * CCITT. A single unknown name gives {0}; an unknown name inside an array gives 0 at its
	 * place.
	 */
	protected int[] getDecompFilterType(Object obj) throws IOException, PdfException {
		int[] filterTypeArray = {
		0
		};
		PdfArray arr;
		if (obj instanceof PdfName) {
			String filterType = ((PdfName) obj).getString();
			if (filterType.equals("FlateDecode") || filterType.equals(""))
				return new int [] {
				1
				};
			else if (filterType.equals("DCTDecode") || filterType.equals(""))
				return new int [] {
				6
				};
			else if (filterType.equals("") || filterType.equals(""))
				return new int [] {
				2
				};
			else if (filterType.equals("LZWDecode") || filterType.equals(PdfFileAttachment.decodeString("")))
				return new int [] {
				3
				};
			else if (filterType.equals("RunLengthDecode") || filterType.equals(""))
				return new int [] {
				4
				};
			else if (filterType.equals("ASCIIHexDecode") || filterType.equals(""))
				return new int [] {
				5
				};
			else if (filterType.equals(PdfRenderingOptions.decodeString("")) || filterType.equals(PdfFileAttachment.decodeString("")))
				return new int [] {
				7
				};
			else if (filterType.equals(PdfRenderingOptions.decodeString("")))
				return new int [] {
				9
				};
			else if (filterType.equals(PdfFileAttachment.decodeString("")))
				return new int [] {
				8
				};
		} else if (obj instanceof PdfArray) {
			// An array yields one code per filter, in the order they must be applied.
			arr = (PdfArray) obj;
			obj = arr.getList();
			filterTypeArray = new int[((List) obj).size()];
			for (int i = 0; i < ((List) obj).size(); i++) {
				String filterType = ((PdfName) ((List) obj).get(i)).getString();
				if (filterType.equals("FlateDecode") || filterType.equals(""))
					filterTypeArray[i] = 1;
				else if (filterType.equals("LZWDecode") || filterType.equals(PdfRenderingOptions.decodeString("")))
					filterTypeArray[i] = 3;
				else if (filterType.equals("RunLengthDecode") || filterType.equals(""))
					filterTypeArray[i] = 4;
				else if (filterType.equals("DCTDecode") || filterType.equals(""))
					filterTypeArray[i] = 6;
				else if (filterType.equals("") || filterType.equals(""))
					filterTypeArray[i] = 2;
				else if (filterType.equals("ASCIIHexDecode") || filterType.equals(""))
					filterTypeArray[i] = 5;
				else if (filterType.equals(PdfFileAttachment.decodeString("")) || filterType.equals(PdfRenderingOptions.decodeString("")))
					filterTypeArray[i] = 7;
				else if (filterType.equals(PdfFileAttachment.decodeString("")))
					filterTypeArray[i] = 9;
				else if (filterType.equals(PdfRenderingOptions.decodeString("")))
					filterTypeArray[i] = 8;
				else filterTypeArray[i] = 0;
			}
		}
		return filterTypeArray;
	}

	protected PdfObject getObject(PdfObject refObj) throws IOException, PdfException {
		// Resolves through the reader of the document the page was read from, which need not be
		// document.
		return this.page.originDoc.reader.resolve(refObj);
	}

	protected PdfFontBase getFontFromPdfResources(PdfObject fontRef) {
		return this.document.renderResources.getFont(fontRef);
	}

	protected void addFontToPdfResources(PdfObject fontRef, PdfFontBase font) {
		this.document.renderResources.addFont(fontRef, font);
	}

	protected ColorSpaceBase getViewerColorspace(Object colorSpace) throws IOException, PdfException {
		ColorSpaceBase csb = null;
		// A name always gets a new ColorSpaceBase; only arrays are cached.
		if (colorSpace instanceof PdfName) {
			csb = new ColorSpaceBase(colorSpace, this);
		} else if (colorSpace instanceof PdfArray) {
			if (colorSpaceCache != null) {
				if (colorSpace instanceof PdfArray && (colorSpaceCache.containsKey(new Integer(((PdfObject) colorSpace).objNumber)))) {
					csb = (ColorSpaceBase) colorSpaceCache.get(new Integer(((PdfObject) colorSpace).objNumber));
					return csb;
				}
			} else {
				// The cache is created the first time an array colour space is seen.
				colorSpaceCache = new HashMap();
			}

			PdfArray cArray = (PdfArray) colorSpace;

			// The first element names the family. Gray, RGB and CMYK arrays are built from that
			// name alone.
			String colorSpaceName = ((PdfName) cArray.getList().get(0)).getString();

			if (colorSpaceName.equals("DeviceGray") || colorSpaceName.equals("")) {
				csb = new ColorSpaceBase((PdfName) cArray.getList().get(0), this);
			} else if (colorSpaceName.equals("DeviceRGB") || colorSpaceName.equals(PdfRenderingOptions.decodeString(""))) {
				csb = new ColorSpaceBase((PdfName) cArray.getList().get(0), this);
			} else if (colorSpaceName.equals("DeviceCMYK") || colorSpaceName.equals(PdfFileAttachment.decodeString(""))) {
				csb = new ColorSpaceBase((PdfName) cArray.getList().get(0), this);
			} else if (colorSpaceName.equals("Indexed") || colorSpaceName.equals("")) {
				// Indexed, ICC, DeviceN, Separation, Pattern and the remaining families get their
				// own classes, which read the rest of the array.
				csb = new IndexedColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("ICCBased")) {
				csb = new ICCColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("DeviceN")) {
				csb = new DeviceNColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("Separation")) {
				csb = new SeparationColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("")) {
				csb = new CieBasedColorSpace2(colorSpace, this);
			} else if (colorSpaceName.equals("")) {
				csb = new CieBasedColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("")) {
				csb = new LabColorSpace(colorSpace, this);
			} else if (colorSpaceName.equals("Pattern")) {
				csb = new PatternColorSpace(colorSpace, this);
			}

			// Only indirect arrays, whose object number is not 0, go into the cache.
			if (cArray.getObjectNumber() != 0) {
				colorSpaceCache.put(new Integer(cArray.getObjectNumber()), csb);
			}
		}
		return csb;
	}

	protected void changeEncodingForFontProcessorFont(int encoding) throws PdfException, IOException {
		// The new font keeps the current glyph size. The old font is disposed only after the new
		// one was created, so a failed rebuild leaves the font as it was. IOExceptions are
		// reported through sendRenderError instead of being thrown.
		double glyphsize = pdfViewerFont.getFontProcessorFont().getFontSize();

		FontWrapper createdFont = null;
		try {
			createdFont = createFontProcessorFont(pdfViewerFont.fontResourceName, glyphsize, encoding);
		} catch (IOException e) {
			sendRenderError(e);
		}

		if (createdFont != null) {
			this.fontProcessorFont = null;
			pdfViewerFont.getFontProcessorFont().dispose();
			pdfViewerFont.fontProcessorFont = createdFont;
			fontProcessorFont = pdfViewerFont.fontProcessorFont;
		}
	}

	/**
	 * Interpolates between the 16 corners of the CMYK hypercube, each with a fixed RGB; corners
	 * that map to black add nothing. Each channel is clipped to 0..1. c = m = y = k = 0 gives c1 =
	 * 1, which is white. k = 1 alone gives c2 = 1 and RGB (0.1373, 0.1216, 0.1255), a near black.
	 */
	protected Color convertCMYK2RGB(float c, float m, float y, float k) {
		double r, g, b, c1, c2, c3, c4, c5, c6, fc, fm, fy, fk;
		float[] rgb = new float[3];

		fc = 1 - c;
		fm = 1 - m;
		fy = 1 - y;
		fk = 1 - k;

		c1 = fc * fm * fy * fk;
		c2 = fc * fm * fy * k;
		c3 = fc * fm * y * fk;
		c4 = fc * m * fy * fk;
		c5 = fc * m * fy * k;
		c6 = fc * m * y * fk;

		r = c1;
		g = c1;
		b = c1;

		r += c2 * 0.1373;
		g += c2 * 0.1216;
		b += c2 * 0.1255;

		r += c3;
		g += c3 * 0.949;

		r += fc * fm * y * k * 0.1098;
		g += fc * fm * y * k * 0.102;

		r += c4 * 0.9255;
		b += c4 * 0.549;

		r += c5 * 0.1412;

		r += c6 * 0.9294;
		g += c6 * 0.1098;
		b += c6 * 0.1412;

		r += fc * m * y * k * 0.1333;

		g += c * fm * fy * fk * 0.6784;
		b += c * fm * fy * fk * 0.9373;

		g += c * fm * fy * k * 0.0588;
		b += c * fm * fy * k * 0.1412;

		g += c * fm * y * fk * 0.651;
		b += c * fm * y * fk * 0.3137;

		g += c * fm * y * k * 0.0745;

		r += c * m * fy * fk * 0.1804;
		g += c * m * fy * fk * 0.1922;
		b += c * m * fy * fk * 0.5725;

		b += c * m * fy * k * 0.0078;

		r += c * m * y * fk * 0.2118;
		g += c * m * y * fk * 0.2119;
		b += c * m * y * fk * 0.2235;

		// Clipping is needed because new Color(float, ...) throws outside 0..1.
		rgb[0] = Clip01(r);
		rgb[1] = Clip01(g);
		rgb[2] = Clip01(b);

		return new Color(rgb[0], rgb[1], rgb[2]);

	}

	protected float Clip01(double value) {
		if (value < 0.0)
			return 0f;
		if (value > 1.0)
			return 1f;
		return (float) value;
	}

	/**
	 * A single operand becomes a grey; three or more use the first three as RGB.
	 */
	protected void iccRGBFillandStroke(boolean isFill, String[] ops) {
		float m[] = null;
		if (ops.length == 1) {
			float rgbVal = Float.parseFloat(ops[0]);
			m = new float[]{
					rgbVal,rgbVal,rgbVal
			};

		} else if (ops.length >= 3) {
			float r = Float.parseFloat(ops[0]);
			float g = Float.parseFloat(ops[1]);
			float b = Float.parseFloat(ops[2]);
			m = new float[]{
					r,g,b
			};
		}

		if (isFill)
			this.pdfBrush.fillColor = new Color(m[0], m[1], m[2]);
		else
			this.pdfPen.strokeColor = new Color(m[0], m[1], m[2]);
	}

	protected void iccGrayFillandStroke(boolean isFill, String[] ops) {
		float val = Float.parseFloat(ops[0]);
		ICC_ColorSpace cs = null;
		float[] img = new float[1];
		// With an ICC fill colour space (type 7), its profile stream is read from position 0 to
		// its limit as a grey profile and used to convert the value to RGB. Otherwise the value is
		// treated as plain grey.
		if (this.fillColorSpace != null && this.fillColorSpace.colorSpaceType == 7) {
			ByteBuffer buf = this.fillColorSpace.stream.streamBuffer;
			byte[] b = new byte[buf.limit()];
			buf.position(0);
			buf.get(b, 0, buf.limit());

			// An invalid profile throws; when called from processFillandStroke, the exception is
			// reported through sendRenderError.
			ICC_Profile icc = ICC_ProfileGray.getInstance(b);
			cs = new ICC_ColorSpace(icc);
			img[0] = val;
			float[] rgb = cs.toRGB(img);
			if (isFill)
				this.pdfBrush.fillColor = new Color(rgb[0], rgb[1], rgb[2]);
			else
				this.pdfPen.strokeColor = new Color(rgb[0], rgb[1], rgb[2]);
		} else grayFillandStroke(isFill, val);

	}

	protected void grayFillandStroke(boolean isFill, float val) {
		if (val < 0f)
			val = 0f;
		if (val > 1f)
			val = 1f;
		Color color = new Color(val, val, val);
		if (isFill)
			pdfBrush.fillColor = color;
		else
			pdfPen.strokeColor = color;
	}

	protected void rgbFillnStroke(boolean isFill, String[] ops) {
		float r = Float.parseFloat(ops[0]);
		float g = Float.parseFloat(ops[1]);
		float b = Float.parseFloat(ops[2]);

		if (r > 1f)
			r = 1f;
		else if (r < 0f)
			r = 0f;
		if (g > 1f)
			g = 1f;
		else if (g < 0f)
			g = 0f;

		if (b > 1f)
			b = 1f;
		else if (b < 0f)
			b = 0f;
		if (isFill)
			pdfBrush.fillColor = new Color(r, g, b);
		else
			pdfPen.strokeColor = new Color(r, g, b);
	}

	/**
	 * Sets the fill or stroke colour from the operands, choosing by the colour space type: 1 grey,
	 * 2 RGB, 3 CMYK, 4 to 6 indexed lookup, 16 and 17 grey and RGB, 23 and 25 by base type, 24 ICC
	 * by base type, 26 Lab, 27 pattern. Operands that are not numbers give light grey fill or
	 * black stroke; other exceptions go to sendRenderError.
	 */
	protected void processFillandStroke(String[] opr, boolean isFill, boolean isImgPattern) {
		float c = 0f, m = 0f, y = 0f, k = 0f;
		float r = 0f, g = 0f, b = 0f;
		// A queue lets each branch take the operands in order with poll().
		Queue operandQ = new LinkedList(Arrays.asList(opr));
		try {
			ColorSpaceBase colorSpace;
			if (isFill)
				colorSpace = this.fillColorSpace;
			else
				colorSpace = strokeColorSpace;
			if (colorSpace != null) {
				int colorSpaceType = colorSpace.colorSpaceType;
				// colorState holds the base type used by the branches for types 23, 24 and 25.
				int baseType = colorSpace.colorState;
				switch (colorSpaceType) {
				case 1: {
					float gray = Float.parseFloat((String) operandQ.poll());
					if (isFill)
						pdfBrush.fillColor = new Color(gray, gray, gray);
					else
						pdfPen.strokeColor = new Color(gray, gray, gray);
					return;
				}
				case 2:
					// In an RGB space, a single operand is read as grey. Operand counts other than
					// 1 or 3 leave the colour unchanged.
					if (opr.length == 1) {
						float gray = Float.parseFloat((String) operandQ.poll());
						if (isFill)
							pdfBrush.fillColor = new Color(gray, gray, gray);
						else
							pdfPen.strokeColor = new Color(gray, gray, gray);
						return;
					}
					if (opr.length == 3)
						rgbFillnStroke(isFill, opr);
					return;
				case 3:
					// A single CMYK operand is used for all four components.
					if (opr.length == 1) {
						float val = Float.parseFloat((String) operandQ.poll());
						if (isFill)
							pdfBrush.fillColor = convertCMYK2RGB(val, val, val, val);
						else
							pdfPen.strokeColor = convertCMYK2RGB(val, val, val, val);
						return;
					}
					if (opr.length == 4) {
						c = Float.parseFloat((String) operandQ.poll());
						m = Float.parseFloat((String) operandQ.poll());
						y = Float.parseFloat((String) operandQ.poll());
						k = Float.parseFloat((String) operandQ.poll());
						if (isFill)
							pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
						else
							pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
					}
					return;
				case 4:
				case 5:
				case 6:
					// The operand is an index into the lookup table: with 3 components per entry,
					// index 2 reads bytes 6, 7 and 8. Entries of 1, 3 or 4 bytes are read as grey,
					// RGB or CMYK.
					if (opr.length == 1) {
						float index = Float.parseFloat((String) operandQ.poll());
						IndexedColorSpace indexed = (IndexedColorSpace) colorSpace;
						ByteBuffer lookup = indexed.stream.streamBuffer;
						lookup.position(0);
						// The table is read from position 0 up to its limit into an int array
						// sized by capacity.
						int[] lookupValues = new int[lookup.capacity()];
						for (int i = 0; i < lookup.limit(); i++) {
							lookupValues[i] = lookup.get() & 0xff;
						}
						int offset = indexed.numComponents * (int) index;
						int[] components = new int[indexed.numComponents];
						for (int i = 0; i < components.length; i++) {
							components[i] = lookupValues[offset + i];
						}
						if (components.length == 1) {
							float gray = components[0] / 255.0F;
							r = gray;
							g = gray;
							b = gray;
						} else if (components.length == 3) {
							r = components[0] / 255.0F;
							g = components[1] / 255.0F;
							b = components[2] / 255.0F;
						} else if (components.length == 4) {
							// CMYK entries go through convertCMYK2RGB and come back as 0..1 floats
							// from the 0..255 Color channels.
							Color cmykColor = convertCMYK2RGB(components[0] / 255.0F, components[1] / 255.0F,
									components[2] / 255.0F, components[3] / 255.0F);
							r = cmykColor.getRed() / 255.0F;
							g = cmykColor.getGreen() / 255.0F;
							b = cmykColor.getBlue() / 255.0F;
						}
						if (isFill)
							pdfBrush.fillColor = new Color(r, g, b);
						else
							pdfPen.strokeColor = new Color(r, g, b);
					}
					return;
				case 16:
					grayFillandStroke(isFill, Float.parseFloat((String) operandQ.poll()));
					return;
				case 17:
					rgbFillnStroke(isFill, opr);
					return;
				case 23:
				case 25:
					switch (baseType) {
					case 7:
					case 12:
					case 13:
					case 18:
					case 20: {
						// When validColors is set, operands are assigned by matching the entries
						// of rgbList in order; otherwise the space's function supplies alternate
						// values.
						if (colorSpace.validColors) {
							ArrayList rgbList = colorSpace.rgbList;
							for (int i = 0; i < rgbList.size(); i++) {
								if (rgbList.get(i).equals(PdfRenderingOptions.decodeString("")))
									r = Float.parseFloat((String) operandQ.poll());
								else if (rgbList.get(i).equals(PdfFileAttachment.decodeString("")))
									g = Float.parseFloat((String) operandQ.poll());
								else if (rgbList.get(i).equals(PdfRenderingOptions.decodeString("")))
									b = Float.parseFloat((String) operandQ.poll());
							}
							if (isFill)
								pdfBrush.fillColor = new Color(r, g, b);
							else
								pdfPen.strokeColor = new Color(r, g, b);
							return;
						}
						float[] alternate = null;
						if (opr.length > 0) {
							float[] values = new float[opr.length];
							for (int i = 0; i < opr.length; i++) {
								values[i] = Float.parseFloat(opr[i]);
							}
							if (colorSpace.function != null) {
								if (colorSpace.function instanceof SampledFunction)
									alternate = ((SampledFunction) colorSpace.function).getAlternateColorValues(values);
								else if (colorSpace.function instanceof DeviceNAlternateSpace)
									alternate = ((DeviceNAlternateSpace) colorSpace.function).getAlternateColorValues(values);
								Color color;
								// For these base types only the first alternate value is used, as
								// a grey. No function output gives white fill or black stroke.
								if (alternate != null)
									color = new Color(alternate[0], alternate[0], alternate[0]);
								else
									color = isFill ? Color.WHITE : Color.BLACK;
								if (isFill)
									pdfBrush.fillColor = color;
								else
									pdfPen.strokeColor = color;
							}
						}
						return;
					}
					case 8:
					case 11:
					case 14:
					case 19:
					case 21: {
						if (colorSpace.validColors) {
							ArrayList rgbList = colorSpace.rgbList;
							for (int i = 0; i < rgbList.size(); i++) {
								if (rgbList.get(i).equals(PdfFileAttachment.decodeString("")))
									r = Float.parseFloat((String) operandQ.poll());
								else if (rgbList.get(i).equals(PdfRenderingOptions.decodeString("")))
									g = Float.parseFloat((String) operandQ.poll());
								else if (rgbList.get(i).equals(PdfFileAttachment.decodeString("")))
									b = Float.parseFloat((String) operandQ.poll());
							}
							if (isFill)
								pdfBrush.fillColor = new Color(r, g, b);
							else
								pdfPen.strokeColor = new Color(r, g, b);
							return;
						}
						float[] alternate = null;
						if (opr.length > 0) {
							float[] values = new float[opr.length];
							if (colorSpace.function != null) {
								for (int i = 0; i < opr.length; i++) {
									values[i] = Float.parseFloat(opr[i]);
								}
								if (colorSpace.function instanceof SampledFunction)
									alternate = ((SampledFunction) colorSpace.function).getAlternateColorValues(values);
								else if (colorSpace.function instanceof DeviceNAlternateSpace)
									alternate = ((DeviceNAlternateSpace) colorSpace.function).getAlternateColorValues(values);
								// For these base types the first three alternate values are RGB.
								// Without a function, fill becomes grey and stroke black.
								if (isFill)
									pdfBrush.fillColor = new Color(alternate[0], alternate[1], alternate[2]);
								else
									pdfPen.strokeColor = new Color(alternate[0], alternate[1], alternate[2]);
								return;
							}
							for (int i = 0; i < opr.length; i++) {
								values[i] = Float.parseFloat(opr[i]);
							}
							if (isFill)
								pdfBrush.fillColor = Color.GRAY;
							else
								pdfPen.strokeColor = Color.BLACK;
						}
						return;
					}
					case 9:
					case 10:
					case 15:
					case 22: {
						if (colorSpace.validColors) {
							ArrayList cmykList = colorSpace.cmykList;
							for (int i = 0; i < cmykList.size(); i++) {
								if (cmykList.get(i).equals(PdfRenderingOptions.decodeString("")))
									c = Float.parseFloat((String) operandQ.poll());
								else if (cmykList.get(i).equals(PdfFileAttachment.decodeString("")))
									m = Float.parseFloat((String) operandQ.poll());
								else if (cmykList.get(i).equals(PdfRenderingOptions.decodeString("")))
									y = Float.parseFloat((String) operandQ.poll());
								else if (cmykList.get(i).equals(PdfFileAttachment.decodeString("")))
									k = Float.parseFloat((String) operandQ.poll());
							}
							if (isFill)
								pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
							else
								pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
							return;
						}
						float[] alternate = null;
						if (opr.length > 0) {
							float[] values = new float[opr.length];
							for (int i = 0; i < opr.length; i++) {
								values[i] = Float.parseFloat(opr[i]);
							}
							if (colorSpace.function instanceof SampledFunction)
								alternate = ((SampledFunction) colorSpace.function).getAlternateColorValues(values);
							else if (colorSpace.function instanceof DeviceNAlternateSpace)
								alternate = ((DeviceNAlternateSpace) colorSpace.function).getAlternateColorValues(values);
							Color color;
							// For CMYK bases the four alternate values go through convertCMYK2RGB.
							if (alternate != null)
								color = convertCMYK2RGB(alternate[0], alternate[1], alternate[2], alternate[3]);
							else
								color = isFill ? Color.WHITE : Color.BLACK;
							if (isFill)
								pdfBrush.fillColor = color;
							else
								pdfPen.strokeColor = color;
						}
						return;
					}
					// Unhandled base types and unknown space types give light grey fill and black
					// stroke.
					default:
						if (isFill)
							pdfBrush.fillColor = Color.LIGHT_GRAY;
						else
							pdfPen.strokeColor = Color.BLACK;
						return;
					}
				case 24:
					switch (baseType) {
					case 7:
					case 20:
						// ICC spaces hand off by base type: grey, RGB, or CMYK read directly.
						iccGrayFillandStroke(isFill, opr);
						return;
					case 8:
					case 21:
						iccRGBFillandStroke(isFill, opr);
						return;
					case 9:
					case 10:
					case 22:
						if (opr.length == 1) {
							float val = Float.parseFloat((String) operandQ.poll());
							if (isFill)
								pdfBrush.fillColor = convertCMYK2RGB(val, val, val, val);
							else
								pdfPen.strokeColor = convertCMYK2RGB(val, val, val, val);
							return;
						}
						if (opr.length == 4) {
							c = Float.parseFloat((String) operandQ.poll());
							m = Float.parseFloat((String) operandQ.poll());
							y = Float.parseFloat((String) operandQ.poll());
							k = Float.parseFloat((String) operandQ.poll());
							if (isFill)
								pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
							else
								pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
						}
						return;
					default:
						if (isFill)
							pdfBrush.fillColor = Color.LIGHT_GRAY;
						else
							pdfPen.strokeColor = Color.BLACK;
						return;
					}
				case 26: {
					float[] labValues = null;
					// A single operand is repeated for L, a and b.
					if (opr.length == 1) {
						float val = Float.parseFloat((String) operandQ.poll());
						labValues = new float[]{ val, val, val };
					} else if (opr.length >= 3) {
						labValues = new float[3];
						labValues[0] = Float.parseFloat((String) operandQ.poll());
						labValues[1] = Float.parseFloat((String) operandQ.poll());
						labValues[2] = Float.parseFloat((String) operandQ.poll());
					}
					if (colorSpace.colorSpaceType == 26) {
						float[] rgb = ((LabColorSpace) colorSpace).labToRGB(labValues);
						if (isFill)
							pdfBrush.fillColor = new Color(rgb[0], rgb[1], rgb[2]);
						else
							pdfPen.strokeColor = new Color(rgb[0], rgb[1], rgb[2]);
					}
					return;
				}
				case 27:
					processPattern(opr, isFill, isImgPattern, colorSpace, baseType, operandQ);
					return;
				default:
					if (isFill)
						pdfBrush.fillColor = Color.LIGHT_GRAY;
					else
						pdfPen.strokeColor = Color.BLACK;
					return;
				}
			}
			// No colour space selected: guess it from the number of operands.
			if (opr.length == 3) {
				rgbFillnStroke(isFill, opr);
				return;
			}
			if (opr.length == 4) {
				c = Float.parseFloat((String) operandQ.poll());
				m = Float.parseFloat((String) operandQ.poll());
				y = Float.parseFloat((String) operandQ.poll());
				k = Float.parseFloat((String) operandQ.poll());
				if (isFill)
					pdfBrush.fillColor = convertCMYK2RGB(c, m, y, k);
				else
					pdfPen.strokeColor = convertCMYK2RGB(c, m, y, k);
				return;
			}
			if (opr.length == 1) {
				grayFillandStroke(isFill, Float.parseFloat((String) operandQ.poll()));
				return;
			}
			if (isFill)
				pdfBrush.fillColor = Color.LIGHT_GRAY;
			else
				pdfPen.strokeColor = Color.BLACK;
		} catch (NumberFormatException e) {
			// An operand that is not a number gives the fallback colours instead of an error
			// report.
			if (isFill)
				pdfBrush.fillColor = Color.LIGHT_GRAY;
			else
				pdfPen.strokeColor = Color.BLACK;
		} catch (Exception e) {
			sendRenderError(e);
		}
	}

	/**
	 * Only tiling patterns (PatternType 1) are set up here. The last operand names the pattern,
	 * and the operands before it colour an uncoloured pattern whose base is grey, RGB or CMYK (28,
	 * 29, 30). colorSpaceType here is the base type passed in by processFillandStroke.
	 */
	protected void processPattern(String[] opr, boolean isFill, boolean isImgPattern, ColorSpaceBase tempFillColorSpace,
		int colorSpaceType, Queue operandQ) {
		try {
		// The name operand starts with '/', which is dropped.
		String patName = opr[opr.length - 1];
		patName = patName.substring(1);
		PdfDict patDict = getResourceDict(new PdfName("Pattern"), new PdfName(patName));
		PdfObject patRef = null;
		if (patDict != null)
			patRef = (PdfDict) getObject(patDict.getValue(new PdfName("Pattern")));
		if (patRef != null) {
			while (!(patRef instanceof PdfDict)) {
				patRef = page.originDoc.reader.resolve(patRef); 
		}
		}

		PdfObject patternObj = null;
		PdfDict patDict1 = null;
		if (patRef instanceof PdfDict) {
			patDict1 = (PdfDict) patRef;
			Map dic = patDict1.dictMap;

			if (dic.get(new PdfName(patName)) != null)
				patternObj = (PdfObject) dic.get(new PdfName(patName));

			if (patternObj instanceof PdfIndirectReference) {
				PdfObject obj = page.originDoc.reader.resolve(patternObj);
				int patternType = 0;
				if (obj instanceof PdfStream) {
					PdfStream patObj = (PdfStream) obj;
					// PatternType is read from a stream dictionary or a plain dictionary; any
					// value other than 1 sets up no pattern here.
					PdfInteger patType = (PdfInteger) patObj.streamDict.getValue(new PdfName("PatternType"));
					patternType = patType.getInt();
				} else if (obj instanceof PdfDict) {
					PdfDict patObj = (PdfDict) obj;
					PdfInteger patType = (PdfInteger) patObj.getValue(new PdfName("PatternType"));
					patternType = patType.getInt();
				}

				if (patternType == 1) {
					boolean fill = false;
					boolean stroke = false;

					// The pattern applies to fill for sc and scn, and to stroke for SC and SCN.
					if (isFill)
						fill = true;
					else stroke = true;
					Color patternFillColor = null;
					Color patternStrokeColor = null;
					String colorFillPar = null;
					String colorStrokePar = null;
					switch (colorSpaceType) {
						case 28:
						// For each base, the operands give both a Color and a text form for the
						// cell. Too few operands give light grey fill or black stroke.
						if (opr.length >= 1) {
							float f = Float.parseFloat((String) operandQ.poll());
							colorFillPar = String.valueOf(f) + PdfFileAttachment.decodeString("");
							colorStrokePar = String.valueOf(f) + PdfRenderingOptions.decodeString("");
							if (isFill) {
								patternFillColor = new Color(f, f, f);

							} else
								patternStrokeColor = new Color(f, f, f);
						} else {
							if (isFill) {
								patternFillColor = Color.LIGHT_GRAY;
								colorFillPar = PdfFileAttachment.decodeString("");

							} else {
								patternStrokeColor = Color.BLACK;
								colorStrokePar = PdfRenderingOptions.decodeString("");
							}
						}
						break;
						case 29:
						if (opr.length >= 3) {
							float r = Float.parseFloat((String) operandQ.poll());
							float g = Float.parseFloat((String) operandQ.poll());
							float b = Float.parseFloat((String) operandQ.poll());
							colorFillPar = String.valueOf(r) + PdfFileAttachment.decodeString("") + String.valueOf(g)
									+ PdfRenderingOptions.decodeString("") + String.valueOf(b) + PdfFileAttachment.decodeString("");
							colorStrokePar = String.valueOf(r) + PdfRenderingOptions.decodeString("") + String.valueOf(g)
									+ PdfFileAttachment.decodeString("") + String.valueOf(b) + PdfRenderingOptions.decodeString("");

							if (isFill) {
								patternFillColor = new Color(r, g, b);
							} else patternStrokeColor = new Color(r, g, b);
						} else {
							if (isFill) {
								patternFillColor = Color.LIGHT_GRAY;
								colorFillPar = PdfFileAttachment.decodeString("");

							} else {
								patternStrokeColor = Color.BLACK;
								colorStrokePar = PdfRenderingOptions.decodeString("");
							}
						}
						break;
						case 30:
						if (opr.length >= 4) {
							float c = Float.parseFloat((String) operandQ.poll());
							float m = Float.parseFloat((String) operandQ.poll());
							float y = Float.parseFloat((String) operandQ.poll());
							float k = Float.parseFloat((String) operandQ.poll());
							colorFillPar = String.valueOf(c) + PdfFileAttachment.decodeString("") + String.valueOf(m)
									+ PdfRenderingOptions.decodeString("") + String.valueOf(y) + PdfFileAttachment.decodeString("")
									+ String.valueOf(k) + PdfRenderingOptions.decodeString("");
							colorStrokePar = String.valueOf(c) + PdfFileAttachment.decodeString("") + String.valueOf(m)
									+ PdfRenderingOptions.decodeString("") + String.valueOf(y) + PdfFileAttachment.decodeString("")
									+ String.valueOf(k) + PdfRenderingOptions.decodeString("");
							Color cmykColor = convertCMYK2RGB(c, m, y, k);
							if (isFill)
								patternFillColor = cmykColor;
							else
								patternStrokeColor = cmykColor;
						} else {
							if (isFill) {
								patternFillColor = Color.LIGHT_GRAY;
								colorFillPar = PdfFileAttachment.decodeString("");

							} else {
								patternStrokeColor = Color.BLACK;
								colorStrokePar = PdfRenderingOptions.decodeString("");
							}
						}
						break;
						default:
						if (isFill) {
							patternFillColor = Color.LIGHT_GRAY;
							colorFillPar = PdfFileAttachment.decodeString("");

						} else {
							patternStrokeColor = Color.BLACK;
							colorStrokePar = PdfRenderingOptions.decodeString("");
						}
						break;
					}
					// The new cell replaces any earlier pattern of either kind.
					patternCell = new TilingPattern(obj, page, fill, stroke, patternFillColor, patternStrokeColor, colorFillPar, colorStrokePar);
					// The cell's content stream is run right away with the cell's own resources.
					setGraphicsPattern(patternCell.resources, patternCell.contentStream.toByteArray(), patternCell);
				}
			}
		}
			// If a pattern cell is set at this point, the fallback colours are not applied.
			if (patternCell != null)
				return;
			if (isFill)
				pdfBrush.fillColor = Color.LIGHT_GRAY;
			else
				pdfPen.strokeColor = Color.BLACK;
		} catch (Exception e) {
		sendRenderError(e);
		}
	}

	/**
	 * Searches the nested resource dictionaries from the innermost outward and returns the first
	 * whose resourceType entry is a dictionary holding resourcePath. Otherwise it returns the
	 * page's resources wrapped in a new PdfDict, or null when the page has none. The whole
	 * resource dictionary is returned, so callers still look up the type and the name inside it.
	 */
	protected PdfDict getResourceDict(PdfName resourceType, PdfName resourcePath) throws IOException, PdfException {
		if (miscResourceStack.isEmpty()) {
			if (pageResources != null)
				return new PdfDict(pageResources);
		} else {
			PdfObject resourceObj = null;
			PdfDict resourceDict;
			// Index size() - 1 is the most recently pushed dictionary.
			for (int index = miscResourceStack.size() - 1; index >= 0; index--) {
				resourceDict = (PdfDict) miscResourceStack.get(index);

				resourceObj = getObject(resourceDict.getValue(resourceType));

				if (resourceObj != null) {
					if (resourceObj instanceof PdfDict) {
						if (((PdfDict) resourceObj).getMap().containsKey(resourcePath)) {
							return resourceDict;
						}
					}
				}
			}
			if (pageResources != null)
				return new PdfDict(pageResources);
		}
		return null;
	}

	/**
	 * Returns the decompressed font file of a font descriptor. fontFlags[0]
	 * tells whether the descriptor refers to a font file, fontFlags[1] whether
	 * the font name has a six-letter upper-case subset prefix.
	 */
	protected byte[] getFontStream(PdfDict fontDescriptor, boolean[] fontFlags) throws IOException, PdfException {
		// fontFlags needs at least two slots; both are set on every path.
		if (fontDescriptor == null) {
			fontFlags[0] = false;
			fontFlags[1] = false;
			return null;
		}
		ByteBuffer buffer = null;
		// Only the first of FontFile, FontFile2 and FontFile3 that is present and not null is
		// read.
		PdfObject fontFile = (PdfObject) fontDescriptor.dictMap.get(new PdfName("FontFile"));
		PdfObject fontFile2 = (PdfObject) fontDescriptor.dictMap.get(new PdfName("FontFile2"));
		PdfObject fontFile3 = (PdfObject) fontDescriptor.dictMap.get(new PdfName("FontFile3"));
		try {
			if (fontFile != null && !(fontFile instanceof PdfNull)) {
				PdfObject fontObj = getObject(fontFile);
				if (fontObj instanceof PdfStream) {
					PdfStream stream = (PdfStream) fontObj;
					PdfFilter.decompress(stream);
					buffer = stream.streamBuffer;
				}
			} else if (fontFile2 != null && !(fontFile2 instanceof PdfNull)) {
				PdfObject fontObj = getObject(fontFile2);
				if (fontObj instanceof PdfStream) {
					PdfStream stream = (PdfStream) fontObj;
					PdfFilter.decompress(stream);
					buffer = stream.streamBuffer;
				}
			} else if (fontFile3 != null && !(fontFile3 instanceof PdfNull)) {
				PdfObject fontObj = getObject(fontFile3);
				if (fontObj instanceof PdfStream) {
					PdfStream stream = (PdfStream) fontObj;
					PdfFilter.decompress(stream);
					buffer = stream.streamBuffer;
				}
			}
		} catch (PdfException e) {
			buffer = null;
		}
		if (fontFile == null && fontFile2 == null && fontFile3 == null) {
			fontFlags[0] = false;
			fontFlags[1] = false;
		} else {
			fontFlags[0] = true;
			PdfName fontNameObj = (PdfName) getObject(fontDescriptor.getValue(new PdfName("FontName")));
			if (fontNameObj != null) {
				String baseName = fontNameObj.getString();
				// 43 is '+'. ABCDEF+Arial has '+' at index 6 and an upper-case prefix, so
				// fontFlags[1] is true; abcdef+Arial does not qualify.
				int plusLoc = baseName.indexOf(43);
				String prefix = "";
				if (plusLoc != -1)
					prefix = baseName.substring(0, plusLoc);
				if (plusLoc == 6 && prefix.equals(prefix.toUpperCase()))
					fontFlags[1] = true;
				else
					fontFlags[1] = false;
			}
		}
		if (buffer != null) {
			// The array is sized by capacity but filled only up to the limit; any bytes past the
			// limit stay 0.
			byte[] fontBytes = new byte[buffer.capacity()];
			buffer.position(0);
			buffer.get(fontBytes, 0, buffer.limit());
			return fontBytes;
		}
		return null;
	}

	/**
	 * null gives null and an empty array gives "[]"; otherwise the numbers are joined inside
	 * brackets.
	 */
	protected String floatArrayToString(float[] array) {
		if(array == null)
		return null;
		if (array.length > 0) {
			StringBuffer arrayBuffer = new StringBuffer();
			arrayBuffer.append("[");
			for (int i = 0; i < array.length; i++) {
				if (i == array.length - 1)
					arrayBuffer.append(String.valueOf(array[i]));
				else arrayBuffer.append(String.valueOf(array[i]) + PdfRenderingOptions.decodeString(""));
			}
			arrayBuffer.append("]");
			return arrayBuffer.toString();
		} else return "[]";
	}

	protected String getTextFromSqrCurly(String stText) throws PdfException {
		String text = "";
		String replacemtAbleChar = "";
		int depth = 0;
		int inString = 0;
		String txt = "";
		String mText = stText;
		int j = 0;
		int cLen = stText.length();
		ArrayList tempList = new ArrayList();
		tempList.add(new Float(10f));
		int replLen = 0;
		j++;
		StringBuilder sb = new StringBuilder();
		firstTJCharWidthBeforeParan = false;
		main: while (true) {
			// The loop is driven by j; i only mirrors it for the bound check.
			for (int i = j; (i < cLen - 1);) {
				if (mText.charAt(j) != '(' && (mText.charAt(j) != '<' || sb.toString().trim().length() <= 0)) {
					if (mText.charAt(j) == '\\') {
						j++;
						if (mText.charAt(j) == 'f') {
							txt += '\f';
						} else if (mText.charAt(j) == 'b') {
							txt += '\b';
						}
						if (mText.charAt(j) == 'r') {
							txt += '\r';
						} else if (mText.charAt(j) == 'n') {
							txt += '\n';
						} else if (Character.isDigit(mText.charAt(j))) {
							// octal escape of up to three digits
							int end = j + 1;
							while (end < mText.length() && end - j < 3 && Character.isDigit(mText.charAt(end))) {
								end++;
							}
							// Up to three digits are read as octal, so \101 becomes 'A'.
							String octalChar = String.valueOf((char) Integer.parseInt(mText.substring(j, end), 8));
							j = end - 1;
							txt += octalChar;
						} else {
							txt += mText.charAt(j);
						}
						j++;
						replacemtAbleChar = "";
						replLen++;
						i = j;
						continue;
					}
					if (mText.charAt(j) == ')') {
						depth--;
						j++;
						if (depth == 0) {
							String curlyText = getTextFromCurly(" " + txt
									+ " ", false);
							if (curlyText.equals("")) {
								curlyText = String.valueOf('\uffff');
							}
							replLen = curlyText.length();
							text += curlyText;
							replacemtAbleChar = "";
							txt = "";
							inString = 0;
							// If more follows the string, each character gets a 0 slot, and a
							// number after it replaces the last one.
							if (mText.charAt(j) != ']') {
								for (int z = 0; z < replLen; z++) {
									tempList.add(new Float(0f));
								}
								String spaceBuffer = "";
								while (mText.charAt(j) != '(' && mText.charAt(j) != '<' && j < cLen - 1) {
									spaceBuffer += mText.charAt(j);
									j++;
								}
								if (!spaceBuffer.trim().equals("")
										&& !spaceBuffer.trim().equals(PdfRenderingOptions.decodeString(""))) {
									tempList.remove(tempList.size() - 1);
									float space = 0;
									try {
										try {
											space = Float.parseFloat(spaceBuffer.trim());
										} catch (NumberFormatException nfe) {
											String[] temp = spaceBuffer.trim().split(PdfFileAttachment.decodeString(""));
											space = Float.parseFloat(temp[temp.length - 1]);
										}
									} catch (NumberFormatException nfe) {
									}
									tempList.add(new Float(space));
								} else
									tempList.add(tempList.size() - 1, new Float(0f));
								replLen = 0;
								i = j;
								continue;
							}
							continue main;
						}
						txt += mText.charAt(j - 1);
						replLen++;
						i = j;
						continue;
					}
					if (mText.charAt(j) == '<' && inString == 0) {
						StringBuffer innerSB = new StringBuffer();
						innerSB.append(mText.charAt(j++));
						// A hex string runs to the next '>' and is decoded as a whole.
						while (mText.charAt(j) != '>')
						{
							innerSB.append(mText.charAt(j++));
						}
						innerSB.append(mText.charAt(j));
						String anText = getTextFromAngle(innerSB.toString(), false);
						if (anText.equals("")) {
							anText = String.valueOf('\uffff');
						}
						replLen = anText.length();
						text += anText;
						replacemtAbleChar = "";

						if (mText.charAt(j) != ']') {
							j++;
							for (int z = 0; z < replLen; z++) {
								tempList.add(new Float(0f));
							}
							String spaceBuffer = "";
							while (mText.charAt(j) != '(' && mText.charAt(j) != '<' && mText.charAt(j) != ']') {
								spaceBuffer += mText.charAt(j);
								j++;
							}
							if (!spaceBuffer.trim().equals("")) {
								tempList.remove(tempList.size() - 1);
								float space = 0;
								try {
									try {
										space = Float.parseFloat(spaceBuffer.trim());
									} catch (NumberFormatException nfe) {
										String[] temp = spaceBuffer.trim().split(PdfRenderingOptions.decodeString(""));
										space = Float.parseFloat(temp[temp.length - 1]);
									}
								} catch (NumberFormatException nfe) {
								}
								tempList.add(new Float(space));
							}
							else
							tempList.add(tempList.size()-1,new Float(0f));
							replLen = 0;
						}
						continue main;
					}
					// Inside a string, characters go into txt; outside one, they collect in sb as
					// a pending number.
					if (inString != 0) {
						txt += replacemtAbleChar + mText.charAt(j);
						replLen++;
						replacemtAbleChar = "";
					} else {
						sb.append(mText.charAt(j));
					}
					j++;
					i = j;
					continue;
				}
				// A number before a string, such as -50 in [-50 (A)], is added after 0 slots for
				// pending characters and sets firstTJCharWidthBeforeParan.
				if (sb.toString().trim().length() > 0) {
					try {
						float space1;
						try {
							space1 = Float.parseFloat(sb.toString().trim());
						} catch (NumberFormatException nfe) {
							String[] temp = sb.toString().trim().split(PdfFileAttachment.decodeString(""));
							space1 = Float.parseFloat(temp[temp.length - 1]);
						}
						for (int z = 0; z < replLen; z++) {
							tempList.add(new Float(0f));
						}
						tempList.add(new Float(space1));
						firstTJCharWidthBeforeParan = true;
						sb.delete(0, sb.length());
					} catch (NumberFormatException nfe) {
					}
				}
				if (mText.charAt(j) != '(') {
					continue main;
				}
				inString = 1;
				depth++;
				// A nested '(' inside a string is kept as text.
				if (depth > 1) {
					txt += mText.charAt(j);
					replLen++;
				}
				j++;
				i = j;
			}

			// The characters of the last string get their 0 slots here.
			if (replLen > 0) {
				for (int z = 0; z < replLen; z++)
					tempList.add(new Float(0f));
			}
			if (tempList != null) {
				// The array is one longer than the list, so its last slot stays 0.
				TJWidthArray = new float[tempList.size() + 1];
				for (int i = 0, temSize = tempList.size(); i < temSize; i++) {
					TJWidthArray[i] = (Float) tempList.get(i);
			}} else {
				TJWidthArray = new float[text.length()];
			}
			return text;
		}
	}

	/**
	 * Picks the parser by the first character: '[' for TJ arrays, '(' for literal strings, '<' for
	 * hex strings. Any other start gives an empty string.
	 */
	protected String getActualtext(String mText) throws PdfException {
		String temp = "";
		String temp1 = "";
		int j = 0;
		String txt = mText;

		if (txt.charAt(0) == '[') {
			int i = j;
			int len = mText.length();
			while (true) {
				if ((i < len) && (txt.charAt(j) != '(')) {
					if (txt.charAt(j) != '<')
				{
						j++;
						i = j;
						continue;
				}

				}
				return temp1 = getTextFromSqrCurly(txt);
			}
		} else if (txt.charAt(0) == '(') {
			return temp1 = getTextFromCurly(txt,true);
		} else if (txt.charAt(0) == '<') {
			return temp1 = getTextFromAngle(txt,true);
		}
		return temp;
	}

	/**
	 * The first and last characters are dropped. For a symbolic font with baseEncoding 4, the
	 * bytes are mapped to CIDs; otherwise they are used as they are. With widthReq, TJWidthArray
	 * is sized one longer than the text.
	 */
	protected String getTextFromCurly(String mainText,boolean widthReq) throws PdfException {
		String temp = "";
		String text = "";
		int cLen = mainText.length() - 1;
		temp = mainText.substring(1, cLen);

		if ((pdfViewerFont.symbolic) && (pdfViewerFont.baseEncoding == 4))	{
			if (pdfViewerFont.isFontProcessorFont()) {
			text = ((FontTextDecoder)pdfViewerFont).getCIDTextForEmbFont(temp, false, null);
			} else {
			text = ((FontTextDecoder)pdfViewerFont).getCIDTextForNonEmbFont(temp, false, null);
			}
		}
		else text = temp;
		if (widthReq)
			TJWidthArray = new float[text.length() + 1];
		return text;
	}

	protected String getTextFromAngle(String mainText,boolean widthReq) throws PdfException {
		String temp = "";
		String txt = "";
		int j = 1;
		StringBuffer mTextSB = new StringBuffer();
		for (int i = 0; i < mainText.length(); i++) {
			char c;
			// Spaces, tabs and line feeds are removed before decoding.
			if ((c = mainText.charAt(i)) != 0x20 && c != 0x09 && c != 10)
				mTextSB.append(c);
		}
		String mText = mTextSB.toString();
		int replLen = mText.length() - 1;

		if ((pdfViewerFont.symbolic) && (pdfViewerFont.baseEncoding == 4))	{
			if (pdfViewerFont.isFontProcessorFont()) {
				temp = ((FontTextDecoder)pdfViewerFont).getCIDTextForEmbFont(mText, true, null);
			} else {
				temp = ((FontTextDecoder)pdfViewerFont).getCIDTextForNonEmbFont(mText, true, null);
			}

		} else {
			// two hex digits per character; an odd trailing digit is padded with '0'
			while ((j < replLen) && (mText.charAt(j) != '>')) {

				// Each pair of hex digits after '<' becomes one char: <48656C> gives "Hel", and
				// <414> gives "A@", the lone 4 read as 40.
				txt += mText.charAt(j);
				j++;
				if (mText.charAt(j) != '>')
					txt += mText.charAt(j);
				else txt += '0';

				int c1 = Integer.parseInt(txt, 16);
				j++;
				temp += (char)c1;
				txt = "";
			}
		}
		if (widthReq)
			TJWidthArray = new float[temp.length() + 1];
		return temp;
	}

	/**
	 * Builds a glyph outline from the processor font. A single character takes the path that fits
	 * the encoding: CID fonts by glyph index, embedded symbolic fonts by encoded names, others by
	 * char. Longer text uses the string and Identity-H methods. outlineError[0] is set when the
	 * font processor throws FontException; the shape may then be null.
	 */
	protected Shape getOutlineUsingFontProcessorFont(String text, double size, double fontUnits, boolean[] outlineError)
			throws PdfException, IOException {
		Shape shape = null;
		outlineError[0] = false;
		if (text.length() == 1) {
			try {
				// The processor font is resized to the requested size on every call.
				fontProcessorFont.setFontSize(size);
				if (pdfViewerFont.baseEncoding == 4) {
					// A CID 0 glyph draws nothing. The path is only a move by the glyph's advance,
					// using widths[ch] unless it holds the marker value tested here, else
					// defaultWidth. Width 500 in 1000 font units at size 12 gives 6.
					if (text.charAt(0) == '\0') {
						float width = pdfViewerFont.defaultWidth;
						char ch = text.charAt(0);
						if (pdfViewerFont.widths != null && ch < pdfViewerFont.widths.length
								&& (width = pdfViewerFont.widths[ch]) == -2.1474836E09F) {
							width = pdfViewerFont.defaultWidth;
						}
						float advance = (float) (width / fontUnits * size);
						GeneralPath path = new GeneralPath();
						path.moveTo(advance, 0.0F);
						path.closePath();
						shape = path;
					} else if (pdfViewerFont instanceof FontTextDecoder) {
						String mappedText = ((FontTextDecoder) pdfViewerFont).getCIDToGIDMappedText(text);
						shape = fontProcessorFont.getShapeForGlyphIndex(size, mappedText.charAt(0), false);
					} else {
						shape = fontProcessorFont.getShapeForGlyphIndex(size, text.charAt(0), false);
					}
				} else if (pdfViewerFont.fontType != 1 && pdfViewerFont.fontType != 2 && !pdfViewerFont.symbolic
						|| pdfViewerFont.embedded) {
					if (pdfViewerFont.embedded && pdfViewerFont.symbolic) {
						String[] encodedText = pdfViewerFont.getEncodedTextForEmbSymbolicFont(text);
						shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
					} else if (pdfViewerFont.baseEncoding == 2 && pdfViewerFont.embedded) {
						if ((shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false)) == null
								&& text.charAt(0) != ' ' && fontProcessorFont.getEncoding() != 0) {
							// retry with the font's built-in encoding, then restore the previous one
							int encoding = fontProcessorFont.getEncoding();
							changeEncodingForFontProcessorFont(0);
							if ((shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false)) == null) {
								changeEncodingForFontProcessorFont(encoding);
							} else {
								// If the built-in encoding yields the same outline as the named
								// glyph looked up here, the result counts as not found and the
								// previous encoding is restored.
								Shape namedGlyphShape = fontProcessorFont.getShapeForGlyphName(size,
										PdfFileAttachment.decodeString(""), false);
								if (namedGlyphShape != null && namedGlyphShape.getBounds().equals(shape.getBounds())) {
									shape = null;
									changeEncodingForFontProcessorFont(encoding);
								}
							}
						}
					} else if (pdfViewerFont.baseEncoding == 1 && pdfViewerFont.embedded
							&& (pdfViewerFont.fontType == 1 || pdfViewerFont.fontType == 2)) {
						String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
						shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
					} else {
						shape = fontProcessorFont.getShapeForChar(size, text.charAt(0), false);
					}
				} else {
					String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
					try {
						shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
					} catch (FontException fe) {
						if (pdfViewerFont.baseEncoding == 2) {
							StringBuffer buffer = new StringBuffer();
							for (int i = 0; i < encodedText.length; i++) {
								buffer.append(encodedText[i]);
							}
							if (buffer.toString().equals(text)) {
								throw fe;
							}
							shape = fontProcessorFont.getShapeForStringArray(size, new String[]{ text }, false, true);
						} else {
							if (pdfViewerFont.baseEncoding != 1) {
								throw fe;
							}
							if (encodedText[0].charAt(0) >= ' ') {
								throw fe;
							}
							shape = fontProcessorFont.getShapeForGlyphName(size, PdfRenderingOptions.decodeString(""), true);
						}
					}
				}
			} catch (FontException fe) {
				outlineError[0] = true;
				return shape;
			}
		} else {
			try {
				fontProcessorFont.setFontSize(size);
				if (pdfViewerFont.baseEncoding == 4) {
					// For multi-character CID text, one advance is passed for all glyphs, taken
					// from the width at index 0 or from defaultWidth.
					float width = pdfViewerFont.defaultWidth;
					int index = 0;
					if (pdfViewerFont.widths != null && index < pdfViewerFont.widths.length) {
						width = pdfViewerFont.widths[index];
					}
					float advance = (float) (width / fontUnits * size);
					if (pdfViewerFont instanceof FontTextDecoder) {
						String mappedText = ((FontTextDecoder) pdfViewerFont).getCIDToGIDMappedText(text);
						shape = fontProcessorFont.getShapeForIdentityH_Text(size, mappedText, false, false, advance);
					} else {
						shape = fontProcessorFont.getShapeForIdentityH_Text(size, text, false, false, advance);
					}
				} else if (pdfViewerFont.fontType != 1 && pdfViewerFont.fontType != 2 && !pdfViewerFont.symbolic
						|| pdfViewerFont.embedded) {
					if (pdfViewerFont.embedded && pdfViewerFont.symbolic) {
						String[] encodedText = pdfViewerFont.getEncodedTextForEmbSymbolicFont(text);
						shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
					} else if (pdfViewerFont.baseEncoding == 1 && pdfViewerFont.embedded
							&& (pdfViewerFont.fontType == 1 || pdfViewerFont.fontType == 2)) {
						String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
						shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
					} else {
						shape = fontProcessorFont.getShapeForText(size, text, false, false);
					}
				} else {
					String[] encodedText = pdfViewerFont.getEncodedTexForEmbFont(text);
					shape = fontProcessorFont.getShapeForStringArray(size, encodedText, false, true);
				}
			} catch (FontException fe) {
				outlineError[0] = true;
			}
		}
		return shape;
	}

	protected FontProgram getFontProcessorStrategy() {
		return new PDFViewerXFEFont();
	}

	/**
	 * Only streams with /Filter are decompressed; decompByFilters applies the filters in order.
	 */
	protected void decompressStream(PdfStream stream) throws IOException, PdfException {
		PdfObject filter = (PdfObject) stream.streamDict.dictMap.get(new PdfName("Filter"));
		if (filter != null) {
			decompByFilters(getDecompFilterType(filter), stream);
		}
	}

	protected FontWrapper createFontProcessorFont(String resName, double size, int encoding) throws IOException, PdfException {
		// Finds the font dictionary the same way readFont does.
		if (this.pageFontDict == null) {
			PdfObject fontsRef = new PdfDict(pageResources).getValue(new PdfName("Font"));
			if (fontsRef != null)
				this.pageFontDict = (PdfDict) getObject(fontsRef);
		}
		PdfDict fontDict;
		if (this.pageFontDict != null && miscResourceStack.isEmpty()) {
			fontDict = this.pageFontDict;
		} else {
			PdfDict resourceDict = getResourceDict(new PdfName("Font"), new PdfName(resName.substring(1)));
			if (resourceDict == null)
				return null;
			PdfObject fontsObj = resourceDict.getValue(new PdfName("Font"));
			if (fontsObj == null)
				return null;
			fontDict = (PdfDict) getObject(fontsObj);
			if (fontDict == null)
				return null;
		}
		PdfObject fontref = fontDict.getValue(new PdfName(resName.substring(1)));
		if (fontref == null)
			return null;
		PdfObject fontObj = getObject(fontref);
		if (fontObj != null && fontObj instanceof PdfDict) {
			PdfDict fontObjDict = (PdfDict) fontObj;
			// A composite font takes its descriptor from its first descendant font; a simple font
			// from itself.
			PdfArray descendantFonts = (PdfArray) getObject(fontObjDict.getValue(new PdfName("DescendantFonts")));
			PdfDict fontDescriptor;
			if (descendantFonts != null && descendantFonts.getList().size() > 0) {
				fontDescriptor = (PdfDict) getObject(((PdfDict) getObject((PdfObject) descendantFonts.getList().get(0)))
						.getValue(new PdfName("FontDescriptor")));
			} else {
				fontDescriptor = (PdfDict) getObject(fontObjDict.getValue(new PdfName("FontDescriptor")));
			}
			FontWrapper font = null;
			// Any missing step, an absent font file, or a failed build gives null.
			byte[] fontStream = getFontStream(fontDescriptor, new boolean[2]);
			if (fontStream != null) {
				try {
					FontWrapper createdFont = new FontWrapper(getFontProcessorStrategy());
					createdFont.createFont(pdfViewerFont.encodingName, fontStream, size, 72L, 72L, encoding);
					return createdFont;
				} catch (FontException fe) {
					return null;
				}
			}
			return font;
		}
		return null;
	}

	protected PdfImageConverter processInlineImageStream(PdfStream stream) throws IOException, PdfException {
		ViewerImage imageInfo = new ViewerImage(stream, true, this);
		int[] filterTypes = imageInfo.filterTypes;
		// The last filter decides the converter: 6 gives a JPEG builder, 7 a CCITT converter, and
		// anything else a stream decoder.
		if (filterTypes[filterTypes.length - 1] == 6) {
			return new PdfJpegImageBuilder(imageInfo);
		}
		if (filterTypes[filterTypes.length - 1] == 7) {
			return new PdfCCITTImageConverter(imageInfo);
		}
		return new ImageStreamDecoder(imageInfo);
	}


	/**
	 * Resets all drawing state and builds the base matrix from the page rotation and view offsets;
	 * it must run before the first operator. For a 612 by 792 page with no rotation and all
	 * offsets 0, the base is a translation by (0, 792). After the y flip, PDF (0, 0) lands at (0,
	 * 792) and PDF (0, 792) at (0, 0).
	 */
	void initMatrix() {
		graphicalState = new Stack();
		FGStateBT_stack = new Stack(); 
		generalPath = new GeneralPath();
		pdfPen = new PdfPen();
		pdfPen.width = 1.0;
		pdfPen.strokeColor = Color.black;
		pdfPen.capStyle = BasicStroke.CAP_BUTT;
		pdfPen.joinStyle = BasicStroke.JOIN_MITER;
		pdfBrush = new PdfBrush();
		pdfBrush.fillColor = Color.black;
		caBrushValue = 1f;
		CAPenValue = 1f;
		matrix = new AffineTransform();
		FTRmMatrix = new AffineTransform();
		int pageViewHeight = viewHeight;
		int pageViewHeightRotated = pageViewHeight;
		int pageViewWidth = viewWidth;
		double viewXOffset = regionOffsetX, viewYOffset = regionOffsetY;
		AffineTransform rotXfrm = new AffineTransform(); 

		int rotAngle;
		// At 90 degrees, the rotation turns about the centre of a square the size of the view
		// height, and the x and y offsets swap.
		if ((rotAngle = (360 + page.rotation) % 360) == 90) {

			rotXfrm.rotate(Math.toRadians(90), pageViewHeightRotated / 2,
			pageViewHeightRotated / 2);
			double temp = viewXOffset;
			viewXOffset = regionOffsetY;
			viewYOffset = temp;

		} else if (rotAngle == 180) {
			rotXfrm.rotate(Math.toRadians(180), pageViewWidth / 2,
			pageViewHeightRotated / 2);
		} else if (rotAngle == 270) {
			rotXfrm.rotate(Math.toRadians(270), pageViewHeightRotated / 2,
			pageViewHeightRotated / 2);

			pageViewHeight = pageViewWidth; 
		} else if (rotAngle % 360 != 0) {
			rotXfrm.rotate(Math.toRadians(0), pageViewWidth / 2,
			pageViewHeightRotated / 2);
			pageViewHeight = pageViewWidth; 
		}

		double pageViewCropYOffset = -page.negOffsetY;

		// When the view offsets equal the page's negative offsets, the plain translation is used;
		// otherwise the negative offsets are added in.
		if (!(viewXOffset == page.negOffsetX && viewYOffset == pageViewCropYOffset))
		rotXfrm.concatenate(AffineTransform.getTranslateInstance(0 - viewXOffset + page.negOffsetX, pageViewHeight + viewYOffset + pageViewCropYOffset));
		else
		rotXfrm.concatenate(AffineTransform.getTranslateInstance(0 - viewXOffset, pageViewHeight + viewYOffset));
		matrix  = rotXfrm;
	}

	/**
	 * Reads /MediaBox and /CropBox through the reader. With no crop box, or one equal to the media
	 * box, the view is the page size rounded up and the offset is the media box origin. Otherwise
	 * the view size is the crop box's third and fourth numbers minus its first two: [10 20 310
	 * 420] gives 300 by 400 with offset (10, 20).
	 */
	private void initPageBox() throws IOException, PdfException {
		PdfObject obj = document.reader.resolve((PdfObject) page.dict.dictMap.get(
		new PdfName("MediaBox")));
		PdfArray mediaArr = (PdfArray) obj;
		PdfArray cropBoxLoc = (PdfArray) this.document.reader.resolve((PdfObject) page.dict.dictMap.get(new PdfName("CropBox")));
		PdfArray cropBoxArr = cropBoxLoc;
		double mediaArr1[] = page.readRegionBox(mediaArr);
		double cropBoxArr1[] = null;
		if(cropBoxArr != null)
		cropBoxArr1 = page.readRegionBox(cropBoxArr);

		if ((cropBoxArr == null) || page.isArraysEqual(mediaArr1, (cropBoxArr1)))	{
		viewWidth = (int) Math.ceil(page.getWidth());
		viewHeight = (int) Math.ceil(page.getHeight()); 
		Rectangle2D.Double mediaBox = new Rectangle2D.Double();
		Rectangle2D.Double cropBox = new Rectangle2D.Double();
		mediaBox.setRect(mediaArr1[0], mediaArr1[1], Math.abs(mediaArr1[0] - mediaArr1[2]),
		Math.abs(mediaArr1[1] - mediaArr1[3]));
		cropBox.setRect(mediaArr1[0], mediaArr1[1], Math.abs(mediaArr1[0] - mediaArr1[2]),
		Math.abs(mediaArr1[1] - mediaArr1[3]));
		regionOffsetX = mediaBox.getX();
		regionOffsetY = mediaBox.getY();
		if (mediaArr1[2] == 0 && mediaBox.getX() == mediaBox.getWidth()) {

			regionOffsetX = 0;
		}
		if (mediaArr1[3] == 0 && mediaBox.getY() == mediaBox.getHeight()) {
			regionOffsetY = 0;
		}

		} else {
		Rectangle2D.Double mediaBox = new Rectangle2D.Double();
		mediaBox.setRect(mediaArr1[0], mediaArr1[1], Math.abs(mediaArr1[0] - mediaArr1[2]),
		Math.abs(mediaArr1[1] - mediaArr1[3]));

		Rectangle2D.Double cropBox = new Rectangle2D.Double();
		cropBox.setRect(cropBoxArr1[0], cropBoxArr1[1], cropBoxArr1[2],cropBoxArr1[3]);

		int cropBoxWidth = (int) Math.abs(cropBox.getWidth() - cropBox.getX());
		int cropBoxHeight = (int) Math.abs(cropBox.getHeight()-cropBox.getY());
		int pageWidth = (int) Math.ceil(page.getWidth());
		int pageHeight = (int) Math.ceil(page.getHeight());

		// A crop box larger than the page in both directions falls back to the page size and the
		// media box origin.
		if ((cropBoxWidth > pageWidth) && (cropBoxHeight > pageHeight)) {
			this.viewWidth = pageWidth;
			this.viewHeight = pageHeight;
			Rectangle2D.Double mediaBox1 = new Rectangle2D.Double();
			Rectangle2D.Double mediaBox2 = new Rectangle2D.Double();
			double ma[] = page.readRegionBox(mediaArr);
			mediaBox1.setRect(ma[0], ma[1], Math.abs(ma[0] - ma[2]), Math.abs(ma[1] - ma[3]));
			mediaBox2.setRect(ma[0], ma[1], Math.abs(ma[0] - ma[2]), Math.abs(ma[1] - ma[3]));
			this.regionOffsetX = mediaBox1.getX();
			this.regionOffsetY = mediaBox1.getY();
		} else {
			this.viewWidth = cropBoxWidth;
			this.viewHeight = cropBoxHeight;
			this.regionOffsetX = Math.min(cropBox.getX(),cropBox.getWidth());
			this.regionOffsetY = Math.min(cropBox.getY(),cropBox.getHeight());
		}
		Rectangle2D.Double cropBoxUnionMediaBox = new Rectangle2D.Double();
		cropBoxUnionMediaBox.setRect(regionOffsetX, regionOffsetY, Math.abs(cropBox.getWidth() - cropBox.getX()),
		Math.abs(cropBox.getHeight() - cropBox.getY()));

		int rotAngle;
		// A rotation of 90 or 270 swaps the view width and height.
		if ((rotAngle = (360 + page.rotation) % 360) == 90) {
			int temp = this.viewWidth;
			this.viewWidth = this.viewHeight;
			this.viewHeight = temp;
			double tempX = this.regionOffsetX;
			this.regionOffsetX = this.regionOffsetY;
			this.regionOffsetY = tempX;
			// At 90 degrees the offsets are then replaced by the page's crop left and top plus the
			// swapped negative offsets.
			this.regionOffsetX = page.pageCropLeft + page.negOffsetY;
			this.regionOffsetY = page.pageCropTop + page.negOffsetX;

		} else if (rotAngle == 270) {
			int temp = this.viewWidth;
			this.viewWidth = this.viewHeight;
			this.viewHeight = temp;

		}
		}
		}

	/**
	 * Picks a built-in width table for the current fontName, which must not be null, after
	 * trimming it at a comma and at the separators searched for. Helvetica names get the Helvetica
	 * tables chosen by bold and italic, other matched families get their own tables, and any
	 * unmatched name gets the Helvetica tables.
	 */
	protected int[] setTypeOneFontWidth(boolean isBold, boolean isItalic) {
		String fontName = this.fontName;
		int deliLoc = fontName.indexOf(",");
		int subBlock = 0;
		if (deliLoc > 0) {
		fontName = fontName.substring(0, deliLoc);
		} else {
		subBlock = fontName.indexOf(PdfRenderingOptions.decodeString(""));
		if (subBlock > 0)
		fontName = fontName.substring(0, subBlock);
		}
		subBlock = fontName.indexOf(PdfFileAttachment.decodeString(""));
		if (subBlock > 0)
		fontName = fontName.substring(subBlock + 1);
		String baseFontName = fontName.replaceAll(PdfRenderingOptions.decodeString(""), "");

		int[] widthsA = null;

		if ((baseFontName.equalsIgnoreCase("Helvetica")) || (baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) ||
		(baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) || baseFontName.toLowerCase().indexOf(PdfFileAttachment.decodeString("")) != -1) {
		if ((isBold) && (!isItalic)) {
		// Each table is copied into a new array, so callers may change the result without touching
		// the shared tables.
		widthsA = new int[NonEmbeddedFont.helveticaBoldWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaBoldWidths[i];
		} else if ((isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaBoldItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaBoldItalicWidths[i];
		} else if ((!isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaItalicWidths[i];
		} else if ((!isBold) && (!isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaWidths[i];
		}
		} else if ((baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) ||
		(baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) ||
		(baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) ||
		(baseFontName.toLowerCase().indexOf(PdfRenderingOptions.decodeString("")) != -1)) {
		if ((isBold) && (!isItalic)) {
		widthsA = new int[NonEmbeddedFont.alternateBoldWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.alternateBoldWidths[i];
		} else if ((isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.alternateBoldItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.alternateBoldItalicWidths[i];
		} else if ((!isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.alternateItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.alternateItalicWidths[i];
		} else if ((!isBold) && (!isItalic)) {
		widthsA = new int[NonEmbeddedFont.alternateWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.alternateWidths[i];
		}
		} else if ((baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) ||
		(baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString("")))) {
		// fixed-pitch family: every glyph is 600 units wide
		widthsA = new int[315];
		for (int iW = 0; iW < 315;)
		widthsA[iW++] = 600;
		} else if ((baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString(""))) || (baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) ||
		(baseFontName.equalsIgnoreCase(PdfFileAttachment.decodeString("")))) {
		widthsA = new int[NonEmbeddedFont.extraFamilyWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.extraFamilyWidths[i];
		} else if (baseFontName.equalsIgnoreCase(PdfRenderingOptions.decodeString(""))) {
		widthsA = new int[NonEmbeddedFont.singleStyleWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.singleStyleWidths[i];
		} else if ((isBold) && (!isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaBoldWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaBoldWidths[i];
		} else if ((isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaBoldItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaBoldItalicWidths[i];
		} else if ((!isBold) && (isItalic)) {
		widthsA = new int[NonEmbeddedFont.helveticaItalicWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaItalicWidths[i];
		} else {
		widthsA = new int[NonEmbeddedFont.helveticaWidths.length];
		for (int i = 0, iW = 0; i < widthsA.length; i++)
		widthsA[iW++] = NonEmbeddedFont.helveticaWidths[i];
		}
		return widthsA;
	}

	/**
	 * Device names and Pattern map straight to built-in types (2 RGB, 1 grey, 3 CMYK, 27 pattern)
	 * without touching resources. Any other name is looked up under /ColorSpace in the nearest
	 * resources and built by getViewerColorspace. A name absent from that dictionary gives null,
	 * and colour operators then interpret operands by their count.
	 */
	protected ColorSpaceBase readColorSpace(String colorSpaceResName) throws PdfException, IOException {
		ColorSpaceBase colorSpace = null;

		if (colorSpaceResName.equals("DeviceRGB") || colorSpaceResName.equals(PdfRenderingOptions.decodeString(""))
		|| colorSpaceResName.equals(PdfFileAttachment.decodeString(""))) {
		colorSpace = new ColorSpaceBase(2);
		}	else if (colorSpaceResName.equals("DeviceGray") || colorSpaceResName.equals(PdfRenderingOptions.decodeString(""))
		|| colorSpaceResName.equals("")) {
		colorSpace = new ColorSpaceBase(1);
		}	else if (colorSpaceResName.equals("DeviceCMYK") || colorSpaceResName.equals(PdfFileAttachment.decodeString(""))
		|| colorSpaceResName.equals(PdfRenderingOptions.decodeString(""))) {
		colorSpace = new ColorSpaceBase(3);
		} else if (colorSpaceResName.equals("Pattern")) {
		colorSpace = new ColorSpaceBase(27);
		} else {

		HashMap mainResMap = (HashMap) getResourceDict(new PdfName("ColorSpace"), new PdfName(colorSpaceResName)).getMap();

		if (mainResMap.containsKey(new PdfName("ColorSpace"))) {
			PdfObject cspaceval = (PdfObject) mainResMap.get(new PdfName("ColorSpace"));
			PdfObject cspaceval1 = cspaceval;
			// References are resolved until a non-reference is reached.
			while (cspaceval instanceof PdfIndirectReference) {
				cspaceval = page.originDoc.reader.resolve(cspaceval1);
				cspaceval1 = cspaceval;
			}

			if (cspaceval1 instanceof PdfDict) {
				PdfDict colorSpaceDict = (PdfDict) cspaceval1;

				Map colorSpaceVal = colorSpaceDict.dictMap;
				if (colorSpaceVal.containsKey(new PdfName(colorSpaceResName))) {
					PdfObject value = (PdfObject) colorSpaceVal.get(new PdfName(colorSpaceResName));
					PdfObject value1 = value;
					while (value instanceof PdfIndirectReference) {
						value = page.originDoc.reader.resolve(value1);
						value1 = value;
					}
					colorSpace = getViewerColorspace(value1);
				}
			} else if (cspaceval1 instanceof PdfName) {
			}
		}
		}
		return colorSpace;
	}

	/**
	 * Applies the filters to the stream in order. A code 0 stops at once, leaving the rest
	 * undecoded, and codes 6 and above leave the data as it is for the image decoders.
	 */
	protected void decompByFilters(int[] filter, PdfStream imageStream) throws IOException, PdfException {
		for (int i = 0; i < filter.length; i++) {
			switch (filter[i]) {
				case 0:
				return;
				case 1:
				PdfFlateFilter.decompress(imageStream);
				break;
				case 2:
				imageStream.setBuffer(PdfAscii85Filter.decode(imageStream.getBuffer()));
				break;
				case 3:
				PdfLZWDecoder lzw = new PdfLZWDecoder(imageStream);
				lzw.decompress();
				break;
				case 4:
				imageStream.setBuffer(PdfRunLengthFilter.decode(imageStream.streamBuffer));
				break;
				case 5:
				imageStream.setBuffer(PdfAsciiHexFilter.decode(imageStream.getBuffer()));
				break;
				default:
				break;
			}
		}
	}
}
