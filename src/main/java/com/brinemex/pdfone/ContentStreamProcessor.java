/*
 * Interprets a PDF page content stream. It reads tokens from contentReader and pushes each token
 * that ContentOperators does not map to a handled operator onto tokenStack as an operand. When a
 * token is a known operator, dispatchOperator runs the matching process method. That method pops
 * its operands in reverse order, parses them and calls the matching method on the device.
 * renderContents drives the loop, wraps the pass in a save and restore of the graphics state, and
 * reports failures to the device through sendRenderError; stop lets another thread end the loop
 * early.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.Stack;

class ContentStreamProcessor {

	/**
	 * Operands read since the last operator, as Strings, with the last one written in the stream
	 * on top. It is created on the first renderContents call and cleared on later ones.
	 */
	private Stack tokenStack;
	ContentStreamParser contentReader;
	ContentOperatorHandler device;
	/**
	 * Volatile so that a stop() call made on another thread is seen by the loop in renderContents,
	 * which checks it after each token is read.
	 */
	volatile boolean running = true;
	/**
	 * When true, renderContents leaves the endOfPage call to the caller. The byte-array
	 * constructor sets it; the page constructor leaves it false.
	 */
	boolean deferEndOfPage;
	/**
	 * When set, BI consumes the inline image data without passing it to the device.
	 */
	boolean skipInlineImages;

	/**
	 * Operands come off the stack last-first. For "1 0 0 2 50 100 cm", f is 100, e is 50 and a is
	 * 1, so the device gets them in written order. Float.parseFloat throws NumberFormatException
	 * on a non-number, which renderContents reports before going on.
	 */
	public void processTransformationMatrix() {
		float f = Float.parseFloat(popToken());
		float e = Float.parseFloat(popToken());
		float d = Float.parseFloat(popToken());
		float c = Float.parseFloat(popToken());
		float b = Float.parseFloat(popToken());
		float a = Float.parseFloat(popToken());
		device.updateCM(a, b, c, d, e, f);
	}

	/**
	 * These operators get no device call, but their operands are dropped so they are not picked up
	 * by the next operator.
	 */
	public void processOther() {
		tokenStack.clear();
	}

	/**
	 * Only the single top token is taken as the text operand. keyword is passed on so the device
	 * can tell the show-text operators of cases 22 to 24 apart.
	 */
	public void processShowText(String keyword) throws PdfException, IOException {
		String stringToShow;
		stringToShow = popToken();
		device.showText(stringToShow, keyword);
	}

	public void processEndText() {
		device.endText();
	}

	public void processPenColor_K() {
		float  c, m, y, k;
		k = Float.parseFloat(popToken());
		y = Float.parseFloat(popToken());
		m = Float.parseFloat(popToken());
		c = Float.parseFloat(popToken());
		device.updateStrokeColor_CMYK(c, m, y, k);
	}

	public void processTextLead_TL() {
		float ld;
		ld = Float.parseFloat(popToken());
		device.updateTextLead(ld);
	}

	public void processBeginText() {
		device.beginText();
	}

	public void processFill() {
		device.fillPath();
	}

	public void processLineCapStyle() {
		int i = Integer.parseInt((String) popToken());
		device.updateLineCapStyle(i);
	}

	public void processMiterLimit() {
		double m;
		m = Double.parseDouble((String) popToken());
		device.updateMiterLimit(m);
	}

	public void processPath_h() {
		device.closePath();
	}

	public void processFillStrokePath_b() {
		device.closeFillStrokePathUsingNonZeroWindingRule();
	}

	public void processClippingAlternate() {
		device.clipPathUsingEvenOddRule();
	}

	public void processTextMatrix() {
		float f = Float.parseFloat(popToken());
		float e = Float.parseFloat(popToken());
		float d = Float.parseFloat(popToken());
		float c = Float.parseFloat(popToken());
		float b = Float.parseFloat(popToken());
		float a = Float.parseFloat(popToken());
		device.updateTextMatrix(a, b, c, d, e, f);
	}

	public void processPenWidth() {
		double width;
		width = Double.parseDouble((String) popToken());
		device.updatePenWidth(width);
	}

	public void processColorSpace_SC() {
		// Takes every operand on the stack, however many there are. Filling from the last slot
		// down keeps push order: a stack of 0.1, 0.2, 0.3 with 0.3 on top gives {0.1, 0.2, 0.3}.
		// The loop ends when the stack is empty, with i at -1.
		String[] arguments = new String[tokenStack.size()];
		for (int i=tokenStack.size()-1;!tokenStack.isEmpty();i--) {
			arguments[i] = popToken();
		}
		device.updateColorSpaceForStroke_SC(arguments);
	}

	/**
	 * For "/F1 12 Tf" the size 12 is on top, so it is popped before the font name.
	 */
	public void processTextFont_Tf() throws IOException, PdfException {
		String fontName;
		float size;

		size = Float.parseFloat(popToken());
		fontName = popToken();
		device.updateTextFont(fontName, size);
	}

	public void processPenColor_RG() {
		float r, g, b;
		b = Float.parseFloat(popToken());
		g = Float.parseFloat(popToken());
		r = Float.parseFloat(popToken());
		device.updateStrokeColor_RGB(r, g, b);
	}

	/**
	 * index comes from ContentOperators.getOperatorVal; any value without a case falls to default
	 * and the token is kept as an operand. Several numbers share one handler (22-24, 40-41, 51-52,
	 * 33/59, 34/60). Exceptions thrown here reach renderContents, which reports them and reads the
	 * next token.
	 */
	private void dispatchOperator(int index, String op) throws Exception  {
		switch (index) {
		case 1:
		case 3:
		case 4:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 73:
			processOther();
			break;

		case 2:
			processInlineImage_BI();
			break;

		case 6:
			processSetCharWidth_d0();
			break;

		case 7:
			processSetChachedevice_d1();
			break;

		case 13:
			processBeginText();
			break;

		case 14:
			processEndText();
			break;

		case 15:
			processTransformation_Td();
			break;

		case 16:
			processTransformation_TLeadTD();
			break;

		case 17:
			processTextMatrix();
			break;

		case 18:
			processTextLead_TL();
			break;

		case 19:
			processTransformationMatrix();
			break;

		case 20:
			processTextRenderMode_Tr();
			break;

		case 21:
			processTextFont_Tf();
			break;

		case 22:
			processShowText(op);
			break;

		case 23:
			processShowText(op);
			break;

		case 24:
			processShowText(op);
			break;

		case 26:
			processBrushColor_rg();
			break;

		case 27:
			processPenColor_RG();
			break;

		case 28:
			processBrushColor_g();
			break;

		case 29:
			processPenColor_G();
			break;

		case 30:
			processPenWidth();
			break;

		case 31:
			processColorSpace_CS_Stroke();
			break;

		case 32:
			processColorSpace_cs();
			break;

		case 33:
			processColorSpace_SC();
			break;

		case 34:
			processColorSpace_sc_Fill();
			break;

		case 35:
			processSaveGraphicsState();
			break;

		case 36:
			processRestoreGraphicsState();
			break;

		case 37:
			processRectangleTo();
			break;

		case 38:
			processPath_n();
			break;

		case 39:
			processPath_h();
			break;

		case 40:
			processFill();
			break;

		case 41:
			processFill();
			break;

		case 42:
			processFillWithEvenOdd();
			break;

		case 43:
			processMoveTo();
			break;

		case 44:
			processLineTo();
			break;

		case 45:
			processXObject();
			break;

		case 46:
			processFillStrokePathWinding();
			break;

		case 47:
			processFillStrokePath_b();
			break;

		case 48:
			processFillStrokePath_Even();
			break;

		case 49:
			processFillAndStrokeEven();
			break;

		case 50:
			processTextCharSpace_Tc();
			break;

		case 51:
			processStroke(op);
			break;

		case 52:
			processStroke(op);
			break;

		case 53:
			processCurveTo_c();
			break;

		case 54:
			processCurveTo_y();
			break;

		case 55:
			processCurveTo_v();
			break;

		case 56:
			processHorzScaling_Tz();
			break;

		case 57:
			processPenColor_K();
			break;

		case 58:
			processBrushColor_k();
			break;

		case 59:
			processColorSpace_SC();
			break;

		case 60:
			processColorSpace_sc_Fill();
			break;

		case 61:
			processTransformation_TAsterix();
			break;

		case 62:
			processWordSpace();
			break;

		case 63:
			processLineJoinStyle();
			break;

		case 64:
			processLineCapStyle();
			break;

		case 65:
			processClippingWinding();
			break;

		case 66:
			processClippingAlternate();
			break;

		case 67:
			processDashPattern();
			break;

		case 68:
			processMiterLimit();
			break;

		case 69:
			processPathFlatness();
			break;

		case 70:
			processGraphicalState_gs();
			break;

		case 71:
			processTextRise_Ts();
			break;

		case 72:
			processShadingPattern_sh();
			break;

		default:
			// Not an operator: keep it as an operand for the next operator
			pushToken(op);
			break;
		}
	}

	public void processPathFlatness() {
		float i;
		i = Float.parseFloat((String) popToken());
		device.updateFlatness(i);
	}

	public void processCurveTo_c() {
		float x3, y3, x2, y2, x1, y1;
		y3 = Float.parseFloat(popToken());
		x3 = Float.parseFloat(popToken());
		y2 = Float.parseFloat(popToken());
		x2 = Float.parseFloat(popToken());
		y1 = Float.parseFloat(popToken());
		x1 = Float.parseFloat(popToken());
		device.curveTo_c(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * A RedactingTextRenderer device gets a ContentStream reader; any other device gets a
	 * ContentStreamParser. This constructor also sets deferEndOfPage, so renderContents never
	 * calls endOfPage for it.
	 */
	public ContentStreamProcessor(ContentOperatorHandler device, byte[] contents) throws IOException, PdfException {
		this.device = device;
		deferEndOfPage = true;

		if (this.device instanceof RedactingTextRenderer)
			contentReader = new ContentStream(contents);
		else
			contentReader = new ContentStreamParser(contents);
	}

	public void processFillAndStrokeEven() {
		device.fillStrokePathUsingEvenOddRule();
	}

	public void processBrushColor_k() {
		float c, m, y, k;
		k = Float.parseFloat(popToken());
		y = Float.parseFloat(popToken());
		m = Float.parseFloat(popToken());
		c = Float.parseFloat(popToken());
		device.updateFillColor_cmyk(c, m, y, k);
	}

	public void processBrushColor_g() {
		float shadeOfGrey;
		shadeOfGrey = Float.parseFloat(popToken());
		device.updateFillColor_gray(shadeOfGrey);
	}

	public void processFillWithEvenOdd() {
		device.fillPathUsingEvenOddRule();
	}

	public void processSaveGraphicsState() {
		device.saveGraphicsState();
	}

	public void processCurveTo_v() {
		float x2, y2, x3, y3;
		y3 = Float.parseFloat(popToken());
		x3 = Float.parseFloat(popToken());
		y2 = Float.parseFloat(popToken());
		x2 = Float.parseFloat(popToken());
		device.curveTo_v(x2, y2, x3, y3);
	}

	public void processPath_n() {
		device.clipPath();
	}

	public void processColorSpace_CS_Stroke() throws IOException, PdfException {
		String name;
		name = popToken();
		device.updateColorSpaceForStroke(name);
	}

	/**
	 * Only clears the flag. The current operator still finishes and the next token is read before
	 * the loop condition ends the pass.
	 */
	void stop() {
		running = false;
	}

	/**
	 * An empty stack makes Stack.pop throw EmptyStackException, which renderContents reports like
	 * any other operator failure.
	 */
	public String popToken() {
		return (String) tokenStack.pop();
	}

	/**
	 * The phase is the last operand, so it is popped before the dash array.
	 */
	public void processDashPattern() {
		String phase;
		String array;
		phase = popToken();
		array = popToken();
		device.updateDashPattern(array, phase);
	}

	/**
	 * Makes the same reader choice as the byte-array constructor, but deferEndOfPage stays false,
	 * so renderContents calls device.endOfPage itself.
	 */
	public ContentStreamProcessor(ContentOperatorHandler device, PdfPage pdfPage) throws IOException, PdfException {
		this.device = device;

		if (this.device instanceof RedactingTextRenderer)
			contentReader = new ContentStream(pdfPage);
		else
			contentReader = new ContentStreamParser(pdfPage);
	}

	public void processFillStrokePath_Even() {
		device.closeFillStrokePathUsingEvenOddRule();
	}

	public void processClippingWinding() {
		device.clipPathUsingNonZeroWindingRule();
	}

	public void processLineJoinStyle() {
		int j;
		j = Integer.parseInt((String) popToken());
		device.updateLineJoinStyle(j);
	}

	public void processHorzScaling_Tz() {
		float h;
		h = Float.parseFloat(popToken());
		device.updateTextHorizontalScale(h);
	}

	public void processColorSpace_sc_Fill() {
		String[] arguments = new String[tokenStack.size()];
		for (int i=tokenStack.size()-1;!tokenStack.isEmpty();i--) {
			arguments[i] = popToken();
		}
		device.updateColorSpaceForFill_sc(arguments);
	}

	public void processShadingPattern_sh() {
		String shadingPatternName;
		shadingPatternName = popToken();
		device.updateShadingPattern(shadingPatternName);
	}

	/**
	 * The image data is read straight from contentReader, not from the token stack, so the reader
	 * is past the image before the loop asks for the next token. Skipping has to consume those
	 * bytes for the same reason.
	 */
	public void processInlineImage_BI() throws IOException, PdfException {
		byte[] inlineImageBytes;

		if (skipInlineImages) {
			contentReader.skipInlineImageBytes();
			return;
		}

		inlineImageBytes = contentReader.getInlineImageBytes();
		device.drawInlineImage(inlineImageBytes);
	}

	/**
	 * Runs one full pass over the stream. contentReader.reset() at the end lets the same processor
	 * render again.
	 */
	void renderContents() {
		String op = "";
		int index;

		// Reset so that a stop() from an earlier pass does not end this one at once.
		running = true;
		// A missing or empty stream still ends the page unless deferred, but no graphics state is
		// saved or restored on this path.
		if (contentReader == null || contentReader.isContentsEmpty()) {
			if (!this.deferEndOfPage)
				device.endOfPage();
			return;
		}

		if (tokenStack == null)
			tokenStack = new Stack();
		else
			tokenStack.clear();

		// Paired with the restore after the loop, so state changes made by the stream do not
		// outlive the pass even when the loop breaks early.
		processSaveGraphicsState();
		try {
			// A failure while reading the first token is reported and ends the pass at once.
			op = contentReader.readToken();
		} catch (Exception e) {
			device.sendRenderError(e);
			if (!this.deferEndOfPage)
				device.endOfPage();
			return;
		}
		// An empty token marks the end of the stream.
		while (!op.equals("") && running) {
			try {
				// The inner catch covers one operator: its Exception is reported and the loop
				// moves on to the next token.
				try {
					index = ContentOperators.getOperatorVal(op);
					dispatchOperator(index, op);
				} catch (Exception e) {
					device.sendRenderError(e);
				}
				op = contentReader.readToken();
			} catch (OutOfMemoryError e) {
				device.sendRenderError(e);
				break;
			} catch (Throwable t) {
				device.sendRenderError(t);
				break;
			}
		}
		try {
			processRestoreGraphicsState();
		} catch (Exception e) {
			device.sendRenderError(e);
		}
		if (!this.deferEndOfPage)
			device.endOfPage();
		contentReader.reset();
	}

	/**
	 * keyword tells the device which stroke operator, case 51 or 52, it is handling.
	 */
	public void processStroke(String keyword) {
		device.strokePath(keyword);
	}

	public void processTransformation_TLeadTD() {
		float ty, tx;
		ty = Float.parseFloat(popToken());
		tx = Float.parseFloat(popToken());
		device.updateTextPositionAndSetLeading(tx, ty);
	}

	public void processSetCharWidth_d0() {
		float ty, tx;
		ty = Float.parseFloat(popToken());
		tx = Float.parseFloat(popToken());
		device.setCharWidth_d0(tx, ty);
	}

	public void processCurveTo_y() {
		float x1, y1, x3, y3;
		y3 = Float.parseFloat(popToken());
		x3 = Float.parseFloat(popToken());
		y1 = Float.parseFloat(popToken());
		x1 = Float.parseFloat(popToken());
		device.curveTo_y(x1, y1, x3, y3);
	}

	public void processTransformation_TAsterix() {
		device.moveToStartOfNextLine();
	}

	public void processPenColor_G() {
		float shadeOfGrey;
		shadeOfGrey = Float.parseFloat(popToken());
		device.updateStrokeColor_GRAY(shadeOfGrey);
	}

	public void pushToken(String token) {
		tokenStack.push(token);
	}

	public void processTextCharSpace_Tc() {
		float c;
		c = Float.parseFloat(popToken());
		device.updateTextCharSpace(c);
	}

	public void processXObject() throws IOException, PdfException {
		String name;
		name = popToken();
		device.drawXObject(name);
	}

	/**
	 * For "10 20 100 50 re" the height 50 is popped first and x = 10 last.
	 */
	public void processRectangleTo() {
		double height,width,y,x;
		height = Double.parseDouble((String) popToken());
		width = Double.parseDouble((String) popToken());
		y = Double.parseDouble(popToken());
		x = Double.parseDouble(popToken());
		device.rectangleTo(x, y, width, height);
	}

	public void processLineTo() {
		float lx, ly;
		ly = Float.parseFloat((String) popToken());
		lx = Float.parseFloat((String) popToken());
		device.lineTo(lx, ly);
	}

	public void processTransformation_Td() {
		float ty, tx;
		ty = Float.parseFloat(popToken());
		tx = Float.parseFloat(popToken());
		device.updateTextPosition(tx, ty);
	}

	public void processWordSpace() {
		float w;
		w = Float.parseFloat(popToken());
		device.updateTextWordSpace(w);
	}

	public void processTextRenderMode_Tr() {
		int textRenderMode;
		textRenderMode = Integer.parseInt((String) popToken());
		device.updateTextRenderMode(textRenderMode);
	}

	public void processFillStrokePathWinding() {
		device.fillStrokePathUsingNonZeroWindingRule();
	}

	public void processMoveTo() {
		float mx, my;
		my = Float.parseFloat((String) popToken());
		mx = Float.parseFloat((String) popToken());
		device.moveTo(mx, my);
	}

	public void processGraphicalState_gs() throws IOException, PdfException {
		String name;
		name = popToken();
		device.updateFromExtGraphicsStateDict(name);
	}

	public void processTextRise_Ts() {
		float rise;
		rise = Float.parseFloat(popToken());
		device.updateTextRise(rise);
	}

	/**
	 * The six operands leave in reverse: the top one goes to hy and the first one written goes to
	 * urx. All six are then passed to the device in that order.
	 */
	public void processSetChachedevice_d1() {
		float hy, wy, ly, ury, llx, urx;
		hy = Float.parseFloat(popToken());
		wy = Float.parseFloat(popToken());
		ly = Float.parseFloat(popToken());
		ury = Float.parseFloat(popToken());
		llx = Float.parseFloat(popToken());
		urx = Float.parseFloat(popToken());
		device.setChachedevice_d1(urx, llx, ury, ly, wy, hy);
	}

	public void processColorSpace_cs() throws IOException, PdfException {
		String name;
		name = popToken();
		device.updateColorSpaceForFill(name);
	}

	public void processRestoreGraphicsState() throws IOException, PdfException {
		device.restoreGraphicsState();
	}

	public void processBrushColor_rg() {
		float r, g, b;
		b = Float.parseFloat(popToken());
		g = Float.parseFloat(popToken());
		r = Float.parseFloat(popToken());
		device.updateFillColor_rgb(r, g, b);
	}

}
