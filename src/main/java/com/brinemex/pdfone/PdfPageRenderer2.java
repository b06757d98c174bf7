/*
 * Turns one PDF page into a stream of Renderer objects that a consumer takes from a WaitingQueue.
 * It overrides the operator callbacks of PdfPageRenderer: each override lets the base class update
 * its state first, then queues a render object (a matrix copy, a shape, a text run, an image
 * decoder) through addRenderObject. While a pattern is being built, that call sends objects into
 * the innermost pattern list instead of the queue. Nested content (form XObjects, Type3 glyph
 * procedures, field appearance streams, tiling pattern cells) is wrapped in q/Q bytes and run
 * through a new ContentStreamProcessor that calls back into this same object, and
 * activeContentSources stops a form or Type3 font from re-entering itself. run drives the page
 * content, and endOfPage then draws form fields and other annotations and puts the end marker on
 * the queue even when that drawing throws.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PdfPageRenderer2 extends PdfPageRenderer implements Runnable {

	/**
	 * Processor for the page's own content stream, created in the constructor; startProcessing
	 * runs it and endAnnotationRendering stops it.
	 */
	ContentStreamProcessor streamProcessor;

	/**
	 * Receives errors caught in endOfPage; when null, sendRenderError discards them.
	 */
	PdfRenderErrorHandler renderErrorHandler;
	/**
	 * Passed back unchanged as the first argument of onRenderError; the constructor also uses its
	 * type to decide isPrinting.
	 */
	Object renderErrorSender;

	/**
	 * Queue shared with the consumer that draws the page; every render object produced outside a
	 * pattern, and the final end marker, go here.
	 */
	private WaitingQueue viewerObjectBuffer;

    private boolean isPrinting; //When printing, annots are filtered by the print flag
                                //instead of the no-view flag
	static final int HIDDEN_FLAG  = 2;
	/**
	 * Annotation flag bits, tested by masking the annotation's flag integer: HIDDEN (value 2)
	 * always suppresses drawing, PRINT (4) must be set when printing, NO_VIEW (32) suppresses
	 * drawing on screen.
	 */
	static final int PRINT_FLAG  = 4;
	static final int NO_VIEW_FLAG  = 32;
	/**
	 * Button field flag bits 15, 16, 17 and 26 (values 2^14, 2^15, 2^16, 2^25), used by
	 * processButtonField and processNonTerminalField to choose which appearance state to draw.
	 */
	static final int NO_TOGGLE_TO_OFF_FLAG  = 16384;
	static final int RADIO_FLAG  = 32768;
	static final int PUSH_BUTTON_FLAG  = 65536;
	static final int RADIO_IN_UNISON_FLAG  = 33554432;
    static final int INVISIBLE_FLAG  = 1;

    /**
     * Translation equal to the advance of the last Type3 string; restoreType3State folds it into
     * FTRmMatrix once the outermost Type3 string finishes.
     */
    private AffineTransform pendingType3Translate;
    /**
     * Copies of the text and CTM state taken by saveType3State when the outermost Type3 string
     * starts, so that glyph procedures can change the live fields and restoreType3State can put
     * them back.
     */
    private AffineTransform cmStateSnapshot;
    private AffineTransform cmStateAfterBT;
    private AffineTransform tmStateSnapshot;
    private AffineTransform savedFTRmMatrix;
    private AffineTransform tdStateSnapshot;

    // Form XObjects and Type3 fonts whose content is currently being processed
    private final List activeContentSources = new ArrayList();

    /**
     * Compares by identity (==), not equals, so only the very object currently being processed
     * counts as active, whatever its contents.
     */
    private boolean isContentSourceActive(Object source) {
        for (int i = 0; i < activeContentSources.size(); i++) {
            if (activeContentSources.get(i) == source)
                return true;
        }
        return false;
    }

	// Queues a render object, or collects it for the pattern being built
	private void addRenderObject(Renderer obj) {
		// A non-empty pattern stack means a tiling pattern cell is being collected; its objects go
		// into the list on top of the stack and not to the viewer.
		if (!patternObjectsListStack.isEmpty())
		    ((ArrayList) patternObjectsListStack.peek()).add(obj);
		else
		  viewerObjectBuffer.put(obj);
	}


    public void updateTextFont (String fontResName, float fontSize) throws IOException, PdfException {
		// The base class resolves the font resource into jFont; a render object is queued only
		// when an AWT font resulted.
		super.updateTextFont(fontResName, fontSize);
		if (jFont != null) {
		  float size = jFont.getSize2D();
		  // deriveFont with the font's own size gives a separate Font of the same size, so the
		  // queued item holds its own instance.
		  Font font = jFont.deriveFont(size);
		  addRenderObject(new TextFontItem(font));
        }

	}

	public void drawImageXObject (PdfStream imageStreamObj, boolean isInlineImage) throws IOException, PdfException {
		ViewerImage pdfImage = new ViewerImage(imageStreamObj, isInlineImage, this);
		// Only the last filter in the image's filter chain picks the decoder; earlier filters are
		// left to the decoder classes.
		int imageFilter = pdfImage.filterTypes[pdfImage.filterTypes.length - 1];
		PdfImageConverter imageDecoder = null;
        boolean canRender = false;
		// Codes 0 through 5 share the generic ImageStreamDecoder, codes 6 to 9 each get a
		// dedicated converter, and any other code leaves canRender false so that nothing is queued
		// for the image.
		switch (imageFilter) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
                canRender = true;
				imageDecoder = new ImageStreamDecoder(pdfImage);
			}
                break;
            case 6: {
                canRender = true;
                imageDecoder = new PdfJpegImageBuilder (pdfImage);
            }
                break;
            case 7: {
                canRender = true;
                imageDecoder = new PdfCCITTImageConverter(pdfImage);
            }
                break;
            case 8:
                canRender = true;
                imageDecoder = new ImageDecoder(pdfImage);
                break;
            case 9:
                canRender = true;
                imageDecoder = new Jbig2Image(pdfImage);
                break;
        }
        if (canRender) {
            if (imageDecoder != null)
                addRenderObject(imageDecoder);
            return;
        }
	}

	/**
	 * Runs on the thread that calls run; the initial matrix is queued before any content so that
	 * the consumer starts from the same base transform.
	 */
	public void startProcessing() {
		//initialize
		initMatrix();

		//add current transform to the queue
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer vo = new TransformRenderer(transform);
		addRenderObject(vo);

		//begin rendering
		streamProcessor.renderContents();
	}

    public void fillPathUsingEvenOddRule() {
		// The shape built by the base class is queued as it is; currPdfViewerShape is expected to
		// be set by super before this line.
		super.fillPathUsingEvenOddRule();
		addRenderObject(currPdfViewerShape);
    }

    public void endText() {
		// After the text object ends, the consumer gets a full copy of the restored matrix.
		super.endText();
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);
    }

    protected void processChoiceField(PdfDict field) throws IOException, PdfException {
		// Choice fields have no state of their own to pick, so one fixed appearance name is drawn.
		PdfName resourceName = new PdfName("");
		processAppearanceByName(field, resourceName);
	}

    private synchronized void processPageFormFields()
    throws IOException, PdfException {
	// Annots may be an indirect reference; getObject resolves it first, and a missing or non-array
	// value means the page has no fields to draw.
	PdfObject annots = getObject(page.dict.getValue(new PdfName("Annots")));

	if (!(annots == null || !(annots instanceof PdfArray))) {
	    List fieldList = ((PdfArray)annots).getList();

	    if (fieldList.size() == 0)
		return;

	    processFormFieldsList(fieldList);
	}
    }

    public void saveGraphicsState() {
		// The save marker is queued before super changes state and the alpha snapshot after it, so
		// the consumer pushes its state and then records the current fill (caBrushValue) and
		// stroke (CAPenValue) alpha.
		Renderer saveStateRenderer = new SaveStateRenderer();
		addRenderObject(saveStateRenderer);

		super.saveGraphicsState();
		Renderer transformRenderer = new GraphicsStateOperation(0, caBrushValue, CAPenValue);
		addRenderObject(transformRenderer);
    }

	public void run () {
	  startProcessing();
	}



	public void updateFromExtGraphicsStateDict(String gsName) throws IOException, PdfException {
		super.updateFromExtGraphicsStateDict(gsName);
		// An ExtGState that leaves both alphas unchanged queues nothing; otherwise the consumer
		// gets both current values, even if only one changed.
		if (isCAPenValueChanged || iscaBrushValueChanged) {
			Renderer renderer = new GraphicsStateOperation(2, caBrushValue, CAPenValue);
			addRenderObject(renderer);
		}
	}

    protected void renderTextWithCharSpace(String text, String operator)
    throws PdfException, IOException {
		// An empty string draws nothing and leaves textWidth from the previous show operation
		// untouched.
		if (text.equals(""))
			return;
		float charWidth = 0;
		int charCode = 0;
        String glyph, key;
        float leftReduction = 0;
        String gl = text;

        // Subtracted from each character code to index the widths array; see the index arithmetic
        // further down.
        int encodingIndex = ((PdfFontBase)pdfViewerFont).encodingIndex;
		float convertedWordSpace = wordSpace;
		float convertedTcCharSpace = TcCharSpace;

		// The advance of the previous show operation, kept in textWidth, is applied here as one
		// translation before this string starts; the ' operator is excluded because
		// processTransformation_SingleQuote has already moved to a new line.
		if (is_cm_after_BT && !operator.equals("\'")) {
			// Font type 5 moves glyphs along the y axis instead of x, in every advance in this
			// method.
			if (pdfViewerFont.fontType == 5)
			{
                AffineTransform transform = AffineTransform.getTranslateInstance(0, textWidth);
                matrix.concatenate(transform);
                addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
            }
			else
			{
                AffineTransform transform = AffineTransform.getTranslateInstance(textWidth, 0);
                matrix.concatenate(transform);
                addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
            }
            is_cm_after_BT = false;
        }

		// From here textWidth sums the advances of this string alone, which the next call may
		// apply through is_cm_after_BT.
		textWidth = 0;

        for (int i = 0; i < gl.length(); i++)
        {
			leftReduction = 0;           //ex. 	[ (a)  100  (b) ] TJ
			charWidth = 0;
	        // TJWidthArray holds a slot before each character, so entry i+1 is the adjustment
	        // after character i; reading it is only attempted when the array is longer than the
	        // text, which keeps i+1 in bounds for every i.
	        if (gl.length() < TJWidthArray.length)
	        	leftReduction = TJWidthArray[i + 1];

            glyph = String.valueOf(gl.charAt(i));
            key = String.valueOf(gl.charAt(i));
            // Character 0xFFFF draws nothing: charWidth is still 0, so the advance is only the TJ
            // adjustment, e.g. leftReduction 250 at fontSize 12 gives (0 - 250)/1000 * 12 = -3
            // units.
            if (gl.charAt(i) == 0xFFFF)
            {
            	float textWidth_inRRC;
                // Rotated text negates fontSize, so the same adjustment moves the other way in the
                // flipped space.
                if (isRotatedText)
                {
                    textWidth_inRRC = (charWidth - leftReduction) / 1000f;
                    float textWidth = textWidth_inRRC * -fontSize;
                    // A zero Tz value is treated as 100% and leaves the advance unscaled.
                    if (TzHorizontalScale != 0f)
                    	textWidth *= TzHorizontalScale;
                	if (pdfViewerFont.fontType == 5)
                	{
                        AffineTransform transform = AffineTransform.getTranslateInstance(0, textWidth);
                        matrix.concatenate(transform);
                        addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                    }
                	else
                	{
                        AffineTransform transform = AffineTransform.getTranslateInstance(textWidth, 0);
                        matrix.concatenate(transform);
                        addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                    }
                    this.textWidth = this.textWidth + textWidth;
                }
                else
                {
                    textWidth_inRRC = (charWidth - leftReduction) / 1000f;
                    float textWidth = textWidth_inRRC * fontSize;
                    if (TzHorizontalScale != 0f)
                    	textWidth *= TzHorizontalScale;
                	if (pdfViewerFont.fontType == 5)
                	{
                        AffineTransform transform = AffineTransform.getTranslateInstance(0, textWidth);
        				matrix.concatenate(transform);
        				addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                    }
                	else
                	{
                        AffineTransform transform = AffineTransform.getTranslateInstance(textWidth, 0);
        				matrix.concatenate(transform);
        				addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                    }
					this.textWidth += textWidth;
                }

            }
			else if (textRenderMode == 3)
			{

			}
            else
            {
   	           float spaceOffset = 0;
            	if (gl.length() < TJWidthArray.length)
                	spaceOffset = TJWidthArray[i + 1];                     //[ (a)  100  (b) ] TJ
              	else
                	spaceOffset = 0;

    	        // Fonts with a Differences array map the character through it before the width
    	        // lookup.
    	        if (pdfViewerFont.differencesMap != null)
                {
            	  	charCode = pdfViewerFont.getResolvedCharCode(key.charAt(0));
            	}
            	else
            	{
					charCode = key.charAt(0);
            	}

                // Base encoding 4 indexes widths directly by character, with no encodingIndex
                // offset.
                if (pdfViewerFont.baseEncoding == 4)
                {

					char ch = gl.charAt(i);
    	           	if ((pdfViewerFont.widths != null) && (ch >= 0) && (ch < pdfViewerFont.widths.length))  //If ch not supported by font  - std width
    	           	{
    	            	charWidth = pdfViewerFont.widths[ch];
    	           	    // Integer.MIN_VALUE in the widths table marks a missing width; the
    	           	    // fallback held in objectNumber is used instead, as it is for characters
    	           	    // outside the table.
    	           	    if (charWidth == -2147483648)
    	           	        charWidth = (float)((PdfFontBase)pdfViewerFont).objectNumber;
    	           	}
					else
						charWidth = ((PdfFontBase)pdfViewerFont).objectNumber;             //objectNumber is used to store Symbol base-font standard text width
                }
                else if (pdfViewerFont.baseEncoding == 1 && !pdfViewerFont.embedded && !pdfViewerFont.encodingName.equalsIgnoreCase(PdfCell.decode("")) && !pdfViewerFont.encodingName.equalsIgnoreCase("Symbol") && ((PdfFontBase)pdfViewerFont).encodingIndex == 32 && pdfViewerFont.widths.length == 315)
                {
                	// The non-embedded font supplies a width per character first; -1 means it has
                	// none, and the table lookup below takes over.
                	int wid = ((NonEmbeddedFont)pdfViewerFont).getWidthForForNonEmbChar(gl.charAt(i));
                	if (wid != -1)
                	{
                	  charWidth = wid;
                	}
                	else
                	{
    					int index = 0;
    					// Example: a signed byte -1 becomes 129 - 1 + 127 = 255, and -128 becomes
    					// 128, so negative codes land on 128 to 255.
    					if (charCode < 0)
    						charCode = 129 - Math.abs(charCode) + 127;    	// negative codes come from signed bytes

                        // With encodingIndex 32, 'A' (65) gives index 33; a code below the offset,
                        // e.g. 10, gives 32 - 10 = 22 instead of a negative index.
                        if (charCode >= encodingIndex)
                        {
                            index = charCode - encodingIndex;
                        }
                        else
                        {
                            index = encodingIndex - (int)charCode;
                        }
        	            if (pdfViewerFont.widths != null && index < pdfViewerFont.widths.length) 	//If ch not supported by font  - std width
        	            {
        	            	charWidth = pdfViewerFont.widths[index];
        	            }
        	            else
        	            {
        	            	charWidth = pdfViewerFont.defaultWidth;
        	            }
                	}
                }
                else
                {
					int index = 0;
					if (charCode < 0)
						charCode = 129 - Math.abs(charCode) + 127;    	// negative codes come from signed bytes

                    if (charCode >= encodingIndex)
                    {
                        index = charCode - encodingIndex;
                    }
                    else
                    {
                        index = encodingIndex - (int)charCode;
                    }
    	            // A null table or an index past its end falls back to the font's defaultWidth
    	            // instead of throwing.
    	            if (pdfViewerFont.widths != null && index < pdfViewerFont.widths.length) 	//If ch not supported by font  - std width
    	            {
    	            	charWidth = pdfViewerFont.widths[index];
    	            }
    	            else
    	            {
    	            	charWidth = pdfViewerFont.defaultWidth;
    	            }
                }

                AffineTransform transform;
                float posX_inRRC;
                // When the TJ array starts with a number, that first adjustment is applied as a
                // separate shift before the first glyph is drawn, and that glyph's own advance
                // then ignores it.
                if ((i == 0) && firstTJCharWidthBeforeParan)      //If there is no width specified before '('
                {
                    float offset = 0;
                    if (this.isRotatedText)
                    {
                        posX_inRRC = (-spaceOffset) / 1000f;
                        offset = posX_inRRC * -fontSize;
                    }
                    else
                    {
                        // Example: spaceOffset 100 at fontSize 10 gives -0.1 * 10 = -1 unit, a
                        // shift backwards before the glyph.
                        posX_inRRC = (-spaceOffset) / 1000f;
                        offset = posX_inRRC * fontSize;
                    }
                	if (pdfViewerFont.fontType == 5)
                	{
                   	    transform = AffineTransform.getTranslateInstance(0, offset);
                        matrix.concatenate(transform);
                        addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                	}
                    else
                    {
                        transform = AffineTransform.getTranslateInstance(offset, 0);
                        matrix.concatenate(transform);
                        addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                	}

                    if (isRotatedText)
                        posX_inRRC = ((charWidth - 0) / 1000f * -fontSize) + convertedTcCharSpace;
                    else
                        posX_inRRC = ((charWidth - 0) / 1000f * fontSize) + convertedTcCharSpace;

                }
                else
                {
                    // Example: width 500, TJ adjustment 100, fontSize 12 and Tc 0.5 give
                    // (400/1000)*12 + 0.5 = 5.3 units of advance.
                    if (isRotatedText)
                        posX_inRRC = ((charWidth - leftReduction) / 1000f * -fontSize) + convertedTcCharSpace;
                    else
                        posX_inRRC = ((charWidth - leftReduction) / 1000f * fontSize) + convertedTcCharSpace;
                }

                if (glyph.equals(PdfCell.decode("")))
                {
                    posX_inRRC += convertedWordSpace;
                }

                // Horizontal scaling applies to the whole advance, including character spacing;
                // zero again means unscaled.
                if (TzHorizontalScale != 0f)
                	posX_inRRC = posX_inRRC * TzHorizontalScale;

                // An AWT font draws through drawBaseLine; otherwise glyph outlines come from
                // fontProcessorFont; if there is neither, the glyph is not drawn but the advance
                // still moves the pen.
                if (jFont != null)
                {
                    drawBaseLine(gl.charAt(i) + "", pdfBrush);
                }
                else
                {
                    if(fontProcessorFont != null)
            	    	drawBaseLineUsingFontProcessorFont(gl.charAt(i) + "", pdfBrush, posX_inRRC);
                }

            	// The glyph has been queued at the current matrix; the advance is applied to
            	// matrix and sent to the consumer as the translation step alone.
            	if (pdfViewerFont.fontType == 5)
            	{
                  	 transform = AffineTransform.getTranslateInstance(0, posX_inRRC);
  					 matrix.concatenate(transform);
  					 addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
                }
            	else
            	{
                    transform = AffineTransform.getTranslateInstance(posX_inRRC, 0);
 					matrix.concatenate(transform);
 					addRenderObject(new TransformRenderer((AffineTransform) transform.clone()));
            	}
            	this.textWidth = this.textWidth + posX_inRRC;
            }
        }
	}

    protected synchronized void processFormFieldsList(List fieldList) throws IOException, PdfException {

		PdfDict field;
		// The size is read once; the loop never changes the list.
		final int SIZE = fieldList.size();

		for (int i = 0; i < SIZE; i++) {
			PdfObject ref = (PdfObject) fieldList.get(i);
			PdfObject pdfobject = getObject(ref);
			// Entries are usually indirect references; anything that does not resolve to a
			// dictionary is skipped.
			if ((pdfobject instanceof PdfDict)) {
				field = (PdfDict) pdfobject;

				PdfName type = (PdfName) getObject(field.getValue(new PdfName("Subtype")));

				if (type != null && type.getString().equals("Widget")) {
					PdfObject obj = getObject(field.getValue(new PdfName("")));

				    // A missing or null flags entry counts as 0, which passes the filter when
				    // viewing but fails it when printing, since the PRINT bit is clear.
				    int flags = 0;
				    int flag = 0;
					if (!(obj == null || obj instanceof PdfNull))
					{
						flags = ((PdfInteger) obj).getInt();
						flag = flags;
					}

					// Example: flags 36 (4 + 32) are drawn when printing but skipped on screen
					// because of NO_VIEW; flags 2 are never drawn.
					if (!((flags & HIDDEN_FLAG) == 2
						|| (!this.isPrinting && (flag & NO_VIEW_FLAG) == NO_VIEW_FLAG)
						|| (this.isPrinting && (flag & PRINT_FLAG) != PRINT_FLAG)))
                    {

						PdfName fieldName = (PdfName) getObject(field.getValue(new PdfName("")));

						// A widget with no type name of its own goes through
						// processNonTerminalField; a "Btn" name through processButtonField; other
						// names are matched in turn to route to the text, choice or direct
						// appearance handlers, and a name that matches none draws nothing.
						if (fieldName == null) {
							//Field has no type of its own; it might be a non-terminal field
							processNonTerminalField(field);
						}
						else if (fieldName.getString().equals("Btn")) {
							processButtonField(field);
						}
						else if (fieldName.getString().equals("")) {
							processTextField(field);
						}
						else if (fieldName.getString().equals("")) {
							processChoiceField(field);
						}
						else if (fieldName.getString().equals("")) {
							processAppearanceByName(field, new PdfName(""));
						}

    				}
                }
			}
		}
	}

    public void sendRenderError(Throwable error) {
		// Errors are passed on only when a handler is set; otherwise they are dropped without a
		// trace.
		if (renderErrorHandler != null)
			renderErrorHandler.onRenderError(renderErrorSender, error);
	}

    protected synchronized void processNonWidgetAnnotList(List fieldList) throws IOException, PdfException {
        PdfDict field;
        final int SIZE = fieldList.size();

        for (int i = 0; i < SIZE; i++)
        {
            PdfObject ref = (PdfObject) fieldList.get(i);
            PdfObject pdfobject = getObject(ref);
            if ((pdfobject instanceof PdfDict))
            {
                field = (PdfDict) pdfobject;

                PdfName type = (PdfName) getObject(field.getValue(new PdfName("Subtype")));

                // Applies the same flag filter as processFormFieldsList, but only to annotations
                // whose subtype is not Widget.
                if (type != null && !(type.getString().equals("Widget")))
                {
                    PdfObject obj = getObject(field.getValue(new PdfName("")));

                    int flags = 0;
                    int flag = 0;
                    if (!(obj == null || obj instanceof PdfNull))
                    {
                        flags = ((PdfInteger) obj).getInt();
                        flag = flags;
                    }

                    if (!((flags & HIDDEN_FLAG) == 2
                        || (!this.isPrinting && (flag & NO_VIEW_FLAG) == NO_VIEW_FLAG)
                        || (this.isPrinting && (flag & PRINT_FLAG) != PRINT_FLAG)))
                    {
                        // The stream is looked up first so that annotations without that
                        // appearance are skipped and not passed on.
                        PdfStream appearanceStream = getAppearanceStreamByName(field, new PdfName(""));
                        if (appearanceStream != null)
                            processAppearanceByName(field, new PdfName(""));
                    }
                }
            }
        }
    }

    private void writeDefaultContentStream() throws IOException, PdfException {

        // Non-widget annotations are drawn between the same fixed start and end content that
        // initPageBox uses around form fields.
        createAndAddDefaultContentStreamStart();
        processPageNonWidgetAnnots();
        createAndAddDefaultContentStreamEnd();
    }

    public void drawInlineImage(byte[] imageBytes)
    throws IOException, PdfException {

        // A positive count means this image sits inside a Type3 glyph procedure, where images are
        // cached per character code and per position within the glyph.
        if (numOfType3StreamsOccurred > 0) {
            numOfBI_InsideType3CharStream++;
            if(pdfViewerFont instanceof Type3Font) {
                Type3Font type3Font = (Type3Font) pdfViewerFont;
                // numOfBI_InsideType3CharStream was just incremented and setType3CharCode resets
                // it per glyph, so the first image of a glyph uses slot 0, the second slot 1, and
                // so on.
                Object indexedObj = type3Font.getIndexedObject(currentType3CharCode, numOfBI_InsideType3CharStream -1);
                if(indexedObj != null) {
                    PdfImageConverter cachedImage = (PdfImageConverter)indexedObj;
                    if(cachedImage != null) {
                        // An image mask paints with the current fill colour, so a colour change is
                        // queued ahead of the image; a fresh Color is built so that later brush
                        // changes do not reach it.
                        if (cachedImage.imageParams.imageMask) {
                            Color fillColor = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(),
                                    pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());
                            addRenderObject(new RenderColorOperation(fillColor));
                        }
                        addRenderObject(cachedImage);
                        return;
                    }
                }
                else if (imageBytes != null) {
                    // First time this glyph slot is seen: the inline image is parsed, decoded and
                    // stored in the font, so repeated uses of the glyph reuse the decoder.
                    PdfStream imageStreamObj = (PdfStream) new ObjectParser().readInlineImage(imageBytes);
                    PdfImageConverter inlineImage = processInlineImageStream(imageStreamObj);
                    if(inlineImage != null) {
                        type3Font.addIndexedObject(currentType3CharCode, inlineImage);
                        if (inlineImage.imageParams.imageMask) {
                            Color fillColor = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(),
                                    pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());
                            addRenderObject(new RenderColorOperation(fillColor));
                        }
                        addRenderObject(inlineImage);
                        return;
                    }
                }
            }
        }
        else if(imageBytes != null) {
            // Outside Type3 glyphs, inline images take the same decoder selection as image
            // XObjects, flagged as inline.
            PdfStream imageStreamObj = (PdfStream) new ObjectParser().readInlineImage(imageBytes);
            drawImageXObject(imageStreamObj, true);
        }
    }

    public void fillStrokePathUsingNonZeroWindingRule() {
		super.fillStrokePathUsingNonZeroWindingRule();
		addRenderObject(currPdfViewerShape);
    }

	public void drawFormXObject (PdfStream xobjStream) throws IOException, PdfException {
		// A form that is already being processed further up the call chain is skipped, so a form
		// that draws itself cannot recurse without end.
		if (isContentSourceActive(xobjStream))
			return;
		activeContentSources.add(xobjStream);
		try {
			PdfDict dict = xobjStream.getDictionary();
			PdfObject mescount = getObject(dict.getValue(new PdfName("Resources")));
			boolean resourceExists = false;
			// The form's own Resources are pushed only when they are a dictionary, and popped
			// after its content, so name lookups inside the form see them first.
			if(mescount != null && (mescount instanceof PdfDict))
			{
				pushToMiscResourceStack (mescount);
				resourceExists = true;
			}

			// The buffer must be decompressed before it is read as content bytes.
			decompressStream(xobjStream);

			ByteBuffer buffer = xobjStream.getBuffer();

			//Matrix
			PdfObject matrix = getObject(dict.getValue(new PdfName("Matrix")));
			//BBox
			PdfObject bBox = getObject(dict.getValue(new PdfName("BBox")));

			// The Matrix is applied by wrapping the form's bytes in q, cm and Q, so that the
			// nested processor handles it like page content.
			byte[] xobjContents = getFormXObjectBytesForRendering(buffer, matrix, bBox);
			if (xobjContents != null) {
				processContentBytes (xobjContents);
			}

			if(resourceExists)
			{
				popFromMiscResourceStack();
			}
		} finally {
			// Nested calls remove their own entries first, so the last entry is this form; the
			// finally block keeps the list balanced even when processing throws.
			activeContentSources.remove(activeContentSources.size() - 1);
		}
	}

    protected PdfArray getArrayByName(PdfDict appearanceStreamDict, PdfName arrayName)
	throws IOException, PdfException {

	    PdfObject obj = getObject(appearanceStreamDict.getValue(arrayName));

	    // Returns null for a missing key, an unresolvable reference or a value of another type;
	    // callers treat null as "nothing to draw".
	    if (obj != null && obj instanceof PdfArray) {
            return (PdfArray) obj;
	    }

	    return null;
	}

	public void endOfPage() {
		// Any exception while drawing fields or annotations goes to the error handler, so the
		// method still reaches the end marker.
		try {
		   initPageBox();
		   writeDefaultContentStream();
		} catch (Exception e) {
		   sendRenderError(e);
		}

		// Written straight to the queue, bypassing addRenderObject, so the consumer gets the end
		// of the page even if a pattern list is still open.
		viewerObjectBuffer.put (new WaitingQueue.PdfEndOfViewerObjects());
	}

    protected void renderType3Text(String text, String operator, boolean isTdTmTc) throws PdfException, IOException {

		if (text.equals(""))
			return;
		// A Type3 glyph procedure that shows text in its own font would recurse; such nested
		// strings are dropped.
		if (isContentSourceActive(pdfViewerFont))
			return;

    	float posX, charCode, charWidth;
        posX = charCode = charWidth = 0;
        int encodingIndex = ((PdfFontBase)pdfViewerFont).encodingIndex;
		float convertedWordSpace, convertedTcCharSpace;
    	// Character and word spacing count only when the caller asks for them; otherwise both are
    	// 0 for this string.
    	if (isTdTmTc) {
			convertedWordSpace = wordSpace;
			convertedTcCharSpace = TcCharSpace;
	    }
	    else {
			convertedWordSpace = 0;
			convertedTcCharSpace = 0;
	    }
        double[] fontMatrix = ((Type3Font)pdfViewerFont).getFontMatrix();
        textWidth = 0;
        float offsetX = 0;
       // saveType3State must come before any state change, so that the snapshot holds the state
       // from before this string; restoreType3State at the end undoes it in reverse order.
       saveType3State();
       saveGraphicsState();

	   // Rotated text is flipped back with a 180 degree CTM before the glyph space is set up.
	   if (isRotatedText) {
		   updateCM(-1, 0, 0, -1, 0, 0);
	   }

       // The font matrix maps glyph space to text space, and the fontSize scale below then maps it
       // to the page, so glyph procedure coordinates come out at the right size.
       updateCM((float)fontMatrix[0], (float)fontMatrix[1], (float)fontMatrix[2],
               (float)fontMatrix[3], (float) fontMatrix[4], (float)fontMatrix[5]);

	   double[] fontMatrixForSelection = new double[6];
	   fontMatrixForSelection[0] = fontSize;
	   fontMatrixForSelection[1] = 0.0;
	   fontMatrixForSelection[2] = 0.0;
	   fontMatrixForSelection[3] = fontSize;
	   fontMatrixForSelection[4] = 0.0;
	   fontMatrixForSelection[5] = 0.0;

       // Glyph procedures look up names in the font's own Resources, pushed here and popped after
       // the last glyph.
       if(((Type3Font)pdfViewerFont).getResources() != null)
           pushToMiscResourceStack(((Type3Font)pdfViewerFont).getResources());

       updateCM((float)fontMatrixForSelection[0], (float)fontMatrixForSelection[1], (float)fontMatrixForSelection[2],
           (float)fontMatrixForSelection[3], (float) fontMatrixForSelection[4], (float)fontMatrixForSelection[5]);

    	Type3Font type3Font = null;
       	type3Font = (Type3Font)pdfViewerFont;

       char gl = 0; 
       for (int i = 0; i < text.length(); i++) {
            gl = text.charAt(i);
            // Sets the key for the inline image cache in drawInlineImage and resets the per-glyph
            // image counter.
            setType3CharCode(gl);
            // Each glyph runs inside its own save and restore, so state changes in one glyph
            // procedure do not leak into the next.
            saveGraphicsState();
            byte[] bytes = type3Font.getGlyphData(gl);
            // Marks the font active during its glyph procedure; renderType3Text checks this at
            // entry.
            activeContentSources.add(type3Font);
            try {
                processContentBytes(bytes);
            } finally {
                activeContentSources.remove(activeContentSources.size() - 1);
            }
            restoreGraphicsState();

            float spaceOffset = 0;
            if (isTdTmTc && text.length() < TJWidthArray.length) {
                spaceOffset = TJWidthArray[i + 1];                     //[ (a)  100  (b) ] TJ
            }

            charCode = gl;

            // Same offset arithmetic as in renderTextWithCharSpace, but with no signed-byte
            // correction.
            int index;
            if (charCode >= encodingIndex) {
                index = (int)(charCode - encodingIndex);
            } else {
                index = (encodingIndex - (int)charCode);
            }
            if (pdfViewerFont.widths != null && index < pdfViewerFont.widths.length) 	//If ch not supported by font  - std width
            {
                charWidth = pdfViewerFont.widths[index];
            } else {
                charWidth = pdfViewerFont.defaultWidth;
            }

            if (isRotatedText) {
                // Works in glyph units: the TJ adjustment and spacing are divided by getFontSize2,
                // and spacing is scaled by 1000, e.g. width 600, adjustment 0, Tc 1 at size 10
                // give 600 + 100 = 700.
                posX = ((charWidth - (spaceOffset / type3Font.getFontSize2())) * -1) +
                        (convertedTcCharSpace * 1000/type3Font.getFontSize2());
            }
            else {
                posX = ((charWidth - (spaceOffset / type3Font.getFontSize2())) * 1) +
                        (convertedTcCharSpace * 1000/type3Font.getFontSize2());
            }
            if (text.charAt(i) == (char)32) {
                posX += (convertedWordSpace * 1000/type3Font.getFontSize2());
            }
            // Unlike the other text path, the scale is applied without a zero check.
            posX *= TzHorizontalScale;
            textWidth = textWidth + posX;

            offsetX = posX;
            float[] offset = new float[6];
            offset[0] = 1;
            offset[1] = 0;
            offset[2] = 0;
            offset[3] = 1;
            offset[4] = offsetX;
            offset[5] = 0;

            // Moves the CTM by this glyph's advance so the next glyph procedure starts after it.
            updateCM(offset[0], offset[1], offset[2], offset[3], offset[4], offset[5]);

        }

		double[] fontMatrixMat = type3Font.getFontMatrix();
        // Example: total advance 1500 glyph units with font matrix entry 0.001 gives a translation
        // of 1.5 text units, applied to FTRmMatrix in restoreType3State.
        setPendingType3Translate(textWidth, fontMatrixMat[0]);//to be applied when type3 font is closed
        // Closes the saveGraphicsState from the start of the method and drops all the CTM changes
        // made for the glyphs.
        restoreGraphicsState();

        if (type3Font.getResources() != null)
            popFromMiscResourceStack();
        restoreType3State();
        // Tells the base class a positioning operator has run.
        isTd_used = true;
	}

	 public void strokePath(String operator) {
		super.strokePath(operator);
	    addRenderObject(currPdfViewerShape);
	}

	/**
	 * Only the outermost Type3 string takes the snapshots; a glyph procedure that starts another
	 * Type3 string just deepens the count, so the outer snapshot is kept.
	 */
	private void saveType3State() {
		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;
		if (numOfType3StreamsOccurred == 0) {
			cmStateSnapshot = null;
			cmStateAfterBT = null;
			tmStateSnapshot = null;
			savedFTRmMatrix = null;
			tdStateSnapshot = null;
			if (lastCM_GState != null)
				cmStateSnapshot = (AffineTransform)lastCM_GState.clone();
			if (lastTd_GState != null)
				tdStateSnapshot = (AffineTransform)lastTd_GState.clone();
			if (lastCM_GState_After_BT != null)
				cmStateAfterBT = (AffineTransform)lastCM_GState_After_BT.clone();
			if (transformForTm != null)
				tmStateSnapshot = (AffineTransform)transformForTm.clone();
			if (FTRmMatrix != null)
				savedFTRmMatrix = (AffineTransform)FTRmMatrix.clone();
		}
		numOfType3StreamsOccurred ++;
	}


	private synchronized void drawFormFieldAppearance(PdfFormField ff,
													  PdfStream field)
			throws IOException, PdfException {
		// A field for which the generator produced no appearance draws nothing.
		if (field == null) {
			return;
		}
		PdfObject mescount;

		PdfDict streamDict = field.streamDict;

		mescount = streamDict.getValue(new PdfName("Resources"));
		// Unlike drawFormXObject, any non-null Resources value is pushed, not only a dictionary.
		if (!PdfNull.isNull(mescount)) {
			pushToMiscResourceStack(mescount);
		}

		ByteBuffer buffer = field.getBuffer();
		byte[] bytes = new byte[buffer.limit()];
		buffer.get(bytes, 0, buffer.limit());
		String content = new String(bytes);
		byte[] contents = content.getBytes();

		PdfArray rect = ff.rect;
		if(rect == null)
			return;
                float x = 0;
                float y = 0;
		PdfArray bbox = getArrayByName(streamDict, new PdfName("BBox"));
		if (bbox == null)
			return;
		else {
			// BBox entries 2 and 3 are read as the width and height signs; a negative width
			// anchors at the larger Rect x, otherwise the smaller. Example: Rect [100 200 300 250]
			// with a positive BBox puts the appearance at (100, 200).
			float bx = ((PdfNumber)bbox.getList().get(2)).getFloat();
			float by = ((PdfNumber)bbox.getList().get(3)).getFloat();
			if(bx < 0) {
				x = Math.max(((PdfNumber)rect.getList().get(0)).getFloat(),((PdfNumber)rect.getList().get(2)).getFloat());
			} else {
				x = Math.min(((PdfNumber)rect.getList().get(0)).getFloat(),((PdfNumber)rect.getList().get(2)).getFloat());
			}
			if(by < 0) {
				y = Math.max(((PdfNumber)rect.getList().get(1)).getFloat(),((PdfNumber)rect.getList().get(3)).getFloat());
			} else {
				y = Math.min(((PdfNumber)rect.getList().get(1)).getFloat(),((PdfNumber)rect.getList().get(3)).getFloat());
			}
		}

		PdfArray matrix = getArrayByName(streamDict, new PdfName("Matrix"));
		// Placement operators with x and y are built from fixed text pieces around the
		// coordinates.
		String bboxString = PdfCell.decode("") + String.valueOf(x)
				+ PdfCell.decode("") + String.valueOf(y) +PdfCell.decode("");
		byte[] matrixBytes = null;
		if (matrix != null && matrix instanceof PdfArray)
		{
			String tempStr = "";
			// Matrix entries are joined by their string forms with a fixed suffix to make the
			// matrix operator text.
			List matrixList = matrix.getList();
			int size = matrixList.size();
			if (size > 0)
			{
				Iterator i = matrixList.iterator();
				while (i.hasNext())
					tempStr += i.next();
				tempStr += PdfCell.decode("");
			}
			matrixBytes = (tempStr.trim()).getBytes();
		}
		// Builds "q placement [q matrix] content [Q] Q"; the inner q/Q pair exists only when a
		// Matrix is present, so the Q count always matches the q count.
		ByteArrayOutputStream fieldStream = new ByteArrayOutputStream();
		fieldStream.write((int)'q');
		fieldStream.write((int)'\u0020');
		fieldStream.write(bboxString.getBytes());
		fieldStream.write((int)'\u0020');
		if (matrixBytes != null)
		{
			fieldStream.write((int)'q');
			fieldStream.write((int)'\u0020');
			fieldStream.write(matrixBytes);
			fieldStream.write((int)'\u0020');
		}
		fieldStream.write(content.trim().getBytes());
		fieldStream.write((int)'\u0020');
		if (matrixBytes != null)
		{
			fieldStream.write((int)'Q');
			fieldStream.write((int)'\u0020');
		}
		fieldStream.write((int)'Q');
		fieldStream.flush();
		processContentBytes(fieldStream.toByteArray());

		if (!PdfNull.isNull(mescount))
		{
			popFromMiscResourceStack();
		}
	}

    protected synchronized void processAppearanceByName(PdfDict field,
	    PdfName getAppearanceByName) throws IOException, PdfException {
    	PdfObject mescount;
    	// A missing appearance dictionary, state sub-dictionary or stream ends the call without
    	// drawing.
    	PdfStream appearanceStream = getAppearanceStreamByName(field,
    			getAppearanceByName);
    	if (appearanceStream == null) {
    		return;
    	}

    	// The stream is decompressed in place before its bytes are read.
    	PdfFilter.decompress(appearanceStream);

    	PdfDict streamDict = appearanceStream.getDictionary();

    	mescount = streamDict.getValue(new PdfName("Resources"));
    	if (!PdfNull.isNull(mescount)) {
    		pushToMiscResourceStack(mescount);
    	}

    	ByteBuffer buffer = appearanceStream.getBuffer();

    	// Here we will get the content of stream
    	byte[] bytes = new byte[buffer.limit()];
    	buffer.get(bytes, 0, buffer.limit());
    	String content = new String(bytes);
    	byte[] contents = content.getBytes();

    	PdfArray rect = getArrayByName(field, new PdfName("Rect"));
    	if (rect == null)
    		return;

    	PdfArray bbox = getArrayByName(streamDict, new PdfName("BBox"));
    	if (bbox == null)
    		return;

    	// The signs of the BBox size pick which corner of Rect the
    	// appearance is placed at.
    	PdfArray matrix = getArrayByName(streamDict, new PdfName("Matrix"));
    	double x = 0;
    	double y = 0;
    	// Both arrays are parsed from their string forms, so numbers of any PdfNumber subclass are
    	// accepted; an entry whose text is not a number throws NumberFormatException.
    	double bx = Double.parseDouble(((PdfArray)bbox).getList().get(2).toString().trim());
    	double by = Double.parseDouble(((PdfArray)bbox).getList().get(3).toString().trim());
    	double rx = Double.parseDouble(((PdfArray)rect).getList().get(0).toString().trim());
    	double ry = Double.parseDouble(((PdfArray)rect).getList().get(1).toString().trim());
    	double rx2 = Double.parseDouble(((PdfArray)rect).getList().get(2).toString().trim());
    	double ry2 = Double.parseDouble(((PdfArray)rect).getList().get(3).toString().trim());
    	// Same corner rule as drawFormFieldAppearance: e.g. BBox [0 0 -50 20] with Rect [10 10 60
    	// 30] anchors at x = 60, y = 10.
    	if(bx < 0) {
    		x = Math.max(rx, rx2);
    	} else {
    		x = Math.min(rx, rx2);
    	}
    	if(by < 0) {
    		y = Math.max(ry, ry2);
    	} else {
    		y = Math.min(ry, ry2);
    	}

    	String tempStr;
    	tempStr = PdfCell.decode("") + x + PdfCell.decode("") + y + PdfCell.decode("");

    	byte[] matrixBytes = null;
    	if (matrix != null && matrix instanceof PdfArray)
    	{
    		String tempS = "";
    		List matrixList = matrix.getList();
    		int size = matrixList.size();
    		if (size > 0)
    		{
    			Iterator i = matrixList.iterator();
    			while (i.hasNext())
    				tempS += i.next();
    			tempS += PdfCell.decode("");
    		}
    		matrixBytes = (tempS.trim()).getBytes();
    	}
    	// Same wrapping as drawFormFieldAppearance; the outer q/Q isolates the placement from the
    	// rest of the page.
    	ByteArrayOutputStream fieldStream = new ByteArrayOutputStream();
    	fieldStream.write((int)'q');
    	fieldStream.write((int)'\u0020');
    	fieldStream.write(tempStr.getBytes());
    	fieldStream.write((int)'\u0020');
    	if (matrixBytes != null)
    	{
    		fieldStream.write((int)'q');
    		fieldStream.write((int)'\u0020');
    		fieldStream.write(matrixBytes);
    		fieldStream.write((int)'\u0020');
    	}
    	fieldStream.write(content.trim().getBytes());
    	fieldStream.write((int)'\u0020');
    	if (matrixBytes != null)
    	{
    		fieldStream.write((int)'Q');
    		fieldStream.write((int)'\u0020');
    	}
    	fieldStream.write((int)'Q');
    	fieldStream.flush();
    	processContentBytes(fieldStream.toByteArray());

    	if (!PdfNull.isNull(mescount))
    	{
    		popFromMiscResourceStack();
    	}
    }

    public void restoreGraphicsState() throws IOException, PdfException {

		// Mirrors saveGraphicsState: the restore marker comes first, then a state operation with
		// code 1 once super has brought back the saved state.
		Renderer saveRenderer = new GraphicsStateRestore();
		addRenderObject(saveRenderer);

		super.restoreGraphicsState();
		Renderer transformRenderer = new GraphicsStateOperation(1);
		addRenderObject(transformRenderer);
	}

    public void moveToStartOfNextLine() {
		// Like the other text-positioning overrides, the full resulting matrix is queued, not the
		// step.
		super.moveToStartOfNextLine();
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);
    }

    public void showText(String inputText, String operatorType) throws PdfException, IOException {

		// For the ' operator, the move to the next line happens before the string is drawn.
		if (operatorType.equals("\'"))
			processTransformation_SingleQuote();

    	String text = inputText;
        // Glyphs are positioned in FTRmMatrix; the page matrix is saved here and put back once the
        // string is drawn.
        AffineTransform oldTransform = (AffineTransform)matrix.clone();

        matrix = (AffineTransform)FTRmMatrix.clone();
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);

		// Maps the raw string through the font before any width lookup.
		text = getActualtext(text);

        // Base encoding 3 goes through renderType3Text, which puts FTRmMatrix back itself through
        // restoreType3State and returns from here early.
        if (pdfViewerFont.baseEncoding == 3) {
            boolean isTmTd = false;
            // Non-zero character or word spacing always sets isTmTd, so renderType3Text then
            // applies both.
            if (operatorType.equals("") || (TcCharSpace != 0 || wordSpace != 0)) {
                isTmTd = true;
            }
            else if (operatorType.equals("") || operatorType.equals("\'")) {
                isTmTd = false;
            }
            renderType3Text(text, operatorType, isTmTd);
            return;
        }
        else {
			renderTextWithCharSpace(text, operatorType);
        }
        // The advanced text matrix is kept for the next show operation, then the page matrix is
        // restored and re-sent so that the consumer leaves text space.
        FTRmMatrix = (AffineTransform)matrix.clone();
        matrix = (AffineTransform)oldTransform.clone();

        transform = (AffineTransform)matrix.clone();
		textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);
    }

    public void updateTextHorizontalScale(float t) {
		super.updateTextHorizontalScale(t);
		// Tz is sent as a pure x scale, e.g. 0.5 halves glyph widths and leaves heights alone.
		AffineTransform transform = AffineTransform.getScaleInstance(TzHorizontalScale, 1.0);
		FontTransformRenderer renderer = new FontTransformRenderer(transform);
		addRenderObject(renderer);
	}

    protected void processButtonField(PdfDict field)
	throws IOException, PdfException {

	    PdfObject obj = getObject(field.getValue(new PdfName("")));

	    // With non-zero flags the flag bits decide; zero or missing flags fall through to the
	    // state lookup in the else branch.
	    if (!(obj == null || !(obj instanceof PdfInteger)) && ((PdfInteger) obj).getInt() != 0) {
			int value = ((PdfInteger) obj).getInt();

			boolean pushButton = ((value & PUSH_BUTTON_FLAG) == PUSH_BUTTON_FLAG ? true
				    : false);
			// "radio" here is true only when both the push-button and radio bits are clear; e.g.
			// flags 49152 (radio plus no-toggle-to-off) give radio false and radioUnisonEnabled
			// true.
			boolean radio = ((value & PUSH_BUTTON_FLAG) == 0)
			&& ((value & RADIO_FLAG) == 0)
			? true : false;
			boolean radioUnisonEnabled = (((value & RADIO_FLAG) == RADIO_FLAG)
				|| ((value & RADIO_IN_UNISON_FLAG) == RADIO_IN_UNISON_FLAG)
				|| ((value & NO_TOGGLE_TO_OFF_FLAG) == NO_TOGGLE_TO_OFF_FLAG) ? true
					: false);
			if (pushButton) {
			    processAppearanceByName(field, new PdfName(""));

			} else if (radio) {
			    if (((obj = getObject(field.getValue(new PdfName(""))))
				    != null)
				    || (obj instanceof PdfName)) {
					processAppearanceByName(field, (PdfName)obj);
					return;
			    }
			}

			else if (radioUnisonEnabled) {
			    obj = getObject(field.getValue(new PdfName("")));
			    if ((obj != null) || (obj instanceof PdfName)) {
				    processAppearanceByName(field, (PdfName)obj);
				    return;
			    }
			}
			else {
			    processAppearanceByName(field, new PdfName(""));
			}
	    } else {

			obj = getObject(field.getValue(new PdfName("")));

			// The field's own state name, when present, is drawn directly.
			if (obj != null) {
				processAppearanceByName(field, (PdfName)obj);
			    return;
			}

			// Fall back to the state held by the parent field
			PdfObject parentobj = getObject(field.getValue(new PdfName("Parent")));

			// Without its own state, a field inherits through Parent: if the parent has no flags,
			// its state name is used; if it does, a state name is used only when the parent's
			// flags show a radio button that is not a push button.
			if (!(parentobj == null || !(parentobj instanceof PdfDict))) {
				PdfDict parent = (PdfDict)parentobj;
				obj = getObject(parent.getValue(new PdfName("")));


				if (obj == null) {

					obj = getObject(parent.getValue(new PdfName("")));

					if ((obj != null) && (obj instanceof PdfName))
						processAppearanceByName(field, (PdfName)obj);
				} else {
					// Assumes a non-null value here is an integer; any other type throws
					// ClassCastException.
					int fieldFlags = ((PdfInteger) obj).getInt();

					boolean rdo = (((fieldFlags & RADIO_FLAG) == RADIO_FLAG) &&
							((fieldFlags & PUSH_BUTTON_FLAG) == 0) ? true : false);

					if (rdo) {
						obj = getObject(parent.getValue(new PdfName("")));

						if ((obj != null) && (obj instanceof PdfName)) {
							processAppearanceByName(field,
									(PdfName)obj);
							return;
						}
					}

				}
			}

		}
	}

    public void fillPath() {
    	// Queues the filled shape that super built, like the other fill and stroke overrides.
    	super.fillPath();
    	addRenderObject(currPdfViewerShape);
    }

    protected void processNonTerminalField(PdfDict field)
	throws IOException, PdfException {

	    // A non-terminal field is drawn from its fixed appearance first, then from its own state
	    // name, and otherwise by the same Parent lookup as processButtonField.
	    PdfStream appearanceStream = getAppearanceStreamByName(field,
		    new PdfName(""));

	    if (appearanceStream != null) {
			processAppearanceByName(field, new PdfName(""));
			return;
	    }

		PdfObject obj = getObject(field.getValue(new PdfName("")));

	    if (obj != null) {
			processAppearanceByName(field, (PdfName)obj);
	    	return;
	    }

        // Fall back to the state held by the parent field
	    PdfObject parentobj = getObject(field.getValue(new PdfName("Parent")));

	    if ((parentobj != null) && (parentobj instanceof PdfDict)) {

	    	PdfDict parent = (PdfDict)parentobj;

		    obj = getObject(parent.getValue(new PdfName("")));

		    if (obj == null) {

				obj = getObject(parent.getValue(new PdfName("")));

				if ((obj != null) && (obj instanceof PdfName))
					processAppearanceByName(field, (PdfName)obj);

		    } else {
				int fieldFlags = ((PdfInteger) obj).getInt();

				boolean rdo = (((fieldFlags & RADIO_FLAG) == RADIO_FLAG) &&
					((fieldFlags & PUSH_BUTTON_FLAG) == 0) ? true : false);

				if (rdo) {
				    obj = getObject(parent.getValue(new PdfName("")));

				    if ((obj != null) && (obj instanceof PdfName)) {
					processAppearanceByName(field, (PdfName)obj);
					return;
				    }
				}

		    }
	    }
	}

    protected void drawBaseLineUsingFontProcessorFont(String unicode, PdfBrush brush, float offsetX) throws PdfException, IOException {
    	AffineTransform rotatedMatrix = null;
        Renderer vo = null;

        // Rotated text is drawn in a matrix flipped by scale(-1, -1); rotatedMatrix keeps the
        // unflipped one for the restore at the end.
        if (isRotatedText) {
        	rotatedMatrix = (AffineTransform)matrix.clone();
            matrix.scale(-1, -1);
            AffineTransform transform = (AffineTransform)matrix.clone();

            vo = new TransformOperation(transform);
            addRenderObject(vo);
		}

		float dy = textRise;

		// The brush is cloned so the queued TextRun keeps the colour current at this moment.
		brush = (PdfBrush)brush.clone();
	    if (dashPattern != null)
		setDashPattern(dashPattern, dashPhase);
		PdfPen pen = (PdfPen)pdfPen.clone();

		Shape shape = null;
		// Outlines are generated at no less than 50 units, e.g. fontSize 12 still uses 50, while
		// 72 uses 72.
		double size = 50;
		if(fontSize > 50)
			size = fontSize;
		// A one-element array serves as an output parameter so the outline call can report a font
		// processor error alongside its shape.
		boolean[] fontprocessorExceptionExists = new boolean[1];
		double ascent = pdfViewerFont.fontProcessorFont.getAscent();
		double descent = pdfViewerFont.fontProcessorFont.getDescent();
		double units_per_em = pdfViewerFont.fontProcessorFont.getUnits_per_em();
	    fontprocessorExceptionExists[0] = false;
		shape = getOutlineUsingFontProcessorFont(unicode, size, units_per_em, fontprocessorExceptionExists);
		boolean exceptionFoundWithFontProcessor = fontprocessorExceptionExists[0];

		if (shape != null) {

			// Horizontal scaling is baked into the outline; the cast assumes the outline is a
			// GeneralPath.
			if(TzHorizontalScale != 1.0f) {
			  AffineTransform t = AffineTransform.getScaleInstance(TzHorizontalScale, 1.0);
			  shape = ((GeneralPath)shape).createTransformedShape(t);
			}

			String font = ((PdfFontBase) pdfViewerFont).baseFont;
			int fontType = pdfViewerFont.fontFlags;
			int baseEncoding = pdfViewerFont.baseEncoding;
			TextRun textRun = new TextRun (unicode, shape, font,
						baseEncoding, fontType, fontSize, ascent, descent,units_per_em,
						brush, pen,
							new Point2D.Float(0, -dy), textRenderMode);

		    if (pdfViewerFont.fontType == 5)
			 {
			     AffineTransform transform = (AffineTransform) matrix.clone();
			     AffineTransform transformForSelectionOnRotatedPage = null;
			     if(((PdfFontBase)pdfViewerFont).unicodeMap != null)
			     {
                     float[] Widths = (float[])((PdfFontBase)pdfViewerFont).unicodeMap.get(new Integer(unicode.charAt(0)));
					 if(Widths != null)
					 {
                        // Example: map entries [500, 880] at fontSize 10 give cx1 = 5 and cy1 =
                        // 8.8, so the glyph is shifted by (-8.8, -5) before drawing.
                        float cx1 = (Widths[0] / 1000) * fontSize;
                        float cy1 = (Widths[1] / 1000) * fontSize;


						float translate = -(cy1);
						float translateY = -(cx1);
						transformForSelectionOnRotatedPage = AffineTransform.getTranslateInstance(translate, translateY);

					 }
					 else if(((PdfFontBase)pdfViewerFont).glyphWidths != null)
					 {
						// Without a per-character entry, the shift uses half the glyph advance on
						// x and the second glyphWidths entry on y.
						float cy1 = -((PdfFontBase)pdfViewerFont).glyphWidths[1];
						float translate = -(offsetX / 2);
						transformForSelectionOnRotatedPage = AffineTransform.getTranslateInstance(translate, cy1);
					 }
					 else
					 {
						float translate = -(offsetX / 2);
						transformForSelectionOnRotatedPage = AffineTransform.getTranslateInstance(translate, fontSize);
					 }
			     }
			     else
			     {
                    float translate = -(offsetX / 2);
                    float translateY = fontSize;
                    transformForSelectionOnRotatedPage = AffineTransform.getTranslateInstance(translate, translateY);
			     }

                 // vertical text: shift the glyph, draw it, then restore the matrix
                 addRenderObject(new TransformRenderer((AffineTransform) transformForSelectionOnRotatedPage.clone()));
                 addRenderObject(textRun);
                 // The matrix from before the shift is put back and re-sent, so the shift affects
                 // only this glyph.
                 matrix = (AffineTransform)transform.clone();
                 vo = new TransformOperation((AffineTransform)matrix.clone());
                 addRenderObject(vo);
			}
			else
			{
			    addRenderObject(textRun);
			}
		}

		// When the font processor failed, the glyph is drawn again as plain text with an AWT font
		// matched by name, so it is not lost.
		if (exceptionFoundWithFontProcessor)
		{
            String fName = getSimilarFont (fontName);
            if ((fName == null) || (fName.trim().equals("")))
            {
            	fName = PdfCell.decode("");
            }
            Font fontType0 = new Font(fName, fontStyle, (int)fontSize);
			float size_local = (float)fontSize;

		    Renderer renderer = new TextFontItem(fontType0);
			addRenderObject(renderer);

	 	    int baseEncoding = pdfViewerFont.baseEncoding;
			String str = new String(unicode);
			// For fonts whose family matches a fixed prefix, some characters are remapped, any
			// character above 0xFF becomes 0x0097, and each is moved into the 0xF000 range by OR.
			if (PdfCell.decode("").length() > 0 && fontType0.getFamily().startsWith(PdfCell.decode("")))
			{
				StringBuffer buff  = new StringBuffer();
				char c;
				for (int ii = 0; ii < str.length(); ++ii) {
					c = str.charAt(ii);
					switch (c) {
						case '8':
							c = 0x004F;
							break;
						case '4':
							c = 0x0050;
							break;
						case 'n':
							c = 0x00A2;
							break;
						case 'u':
							c = 0x00AE;
							break;
						case 'H':
							c = 0x00EA;
							break;
						case 'v':
							c = 0x00E4;
							break;
						case 'l':
							c = 0x0097;
							break;
						case 0x0095:
							c = 0x0097;
							break;
						default:
					}
					if (c > 0x00FF)
						c = 0x0097;
					buff.append((char)(c | 0xF000));
				}
				str = buff.toString();
			}

			String Font = ((PdfFontBase) pdfViewerFont).baseFont;
			int fontType = pdfViewerFont.fontFlags;
			TextRun textRun = new TextRun (str, Font,
						baseEncoding, fontType, size_local,
						brush, pen,
						new Point2D.Float(0, -dy), textRenderMode);
		    vo = textRun;

			addRenderObject(vo);
		}

		// Undoes the flip from the start of the method and re-sends the unflipped matrix.
		if (isRotatedText){
			matrix = (AffineTransform)rotatedMatrix.clone();
        	vo = new TransformOperation((AffineTransform)matrix.clone());
        	addRenderObject(vo);
		}

    }

    private void processAcroFormFields()
    throws PdfException, IOException {

	List fields = page.getAllFormFields();
	List fieldList = new ArrayList();

	// The appearance generator builds streams from field values, replacing the appearance streams
	// stored in the file.
	FormAppearanceGenerator fag = new FormAppearanceGenerator(
		(PdfDocument)page.originDoc);
	PdfStream stream = null;

	final int SIZE = fields.size();
	Iterator it = fields.iterator();

	for (int i = 0; i < SIZE; i++) {
	    PdfFormField field = (PdfFormField) it.next();
		stream = fag.getAppearance(field, page);

	    // Fields with a generated stream, or of any type other than 3 and 4, go to
	    // drawFormFieldAppearance, which does nothing for a null stream; type 3 without a stream
	    // contributes its Kids and type 4 a reference to itself, and all of these pass through the
	    // widget filter below.
	    if (stream != null
		|| (field.getType() != 4
		    && field.getType() != 3)) {
		drawFormFieldAppearance(field, stream);
		continue;
	    }

	    if(field.getType() == 3) {
		PdfArray kidsArray = getArrayByName(field.fieldDict, new PdfName("Kids"));
		List kids = (kidsArray == null) ? null : kidsArray.getList();
		if(kids != null && kids.size() > 0)
		    fieldList.addAll(kids);
	    } else {
		// A new indirect reference lets processFormFieldsList resolve the field as it does entries
		// of Annots.
		fieldList.add(new PdfIndirectReference(field.fieldDict.originalObjNo,
					field.fieldDict.genNumber));
	    }
	}

	processFormFieldsList(fieldList);
    }

    // Runs the given content bytes through a nested content stream processor
    private void processContentBytes(byte[] xobjContents)
	throws IOException, PdfException {

	// The nested processor calls back into this renderer, so every operator in the bytes queues
	// its render objects into the same output as the page.
	ContentStreamProcessor formXObjectProcessor = new ContentStreamProcessor(this,xobjContents);
	formXObjectProcessor.renderContents();
    }

    private void setType3CharCode(int charCode) {
		currentType3CharCode = charCode;
		// A new glyph starts its inline image slots again at 0.
		numOfBI_InsideType3CharStream = 0;
	}

    public void updateTextPosition(float Tx, float Ty) {
		super.updateTextPosition(Tx, Ty);
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);
    }

    public void fillStrokePathUsingEvenOddRule() {
		super.fillStrokePathUsingEvenOddRule();
		addRenderObject(currPdfViewerShape);
	}

	public void clipPath() {
		// A clip with no current path is ignored, so no empty clip reaches the consumer.
		if (generalPath.getCurrentPoint() == null) return;
		super.clipPath();
		// The base class may produce no clip object; only a real one is queued.
		if(currPdfViewerClip != null){
		  addRenderObject(currPdfViewerClip);
        }
	}

    public void setGraphicsPattern(PdfDict patternDict, byte[] patternContent, TilingPattern pattern) throws IOException, PdfException {

		// Pattern resources, the enclosing pattern cell, the graphics state and the matrix are
		// each saved here and restored in reverse order at the end.
		if (patternDict != null)
			pushToMiscResourceStack(patternDict);

    	pushToPatternCellStack (this.patternCell);

    	saveGraphicsState();
    	// The consumer collects everything between PatternCellRenderer and PatternEndOperation as
    	// the cell of this pattern.
    	Renderer obj = new PatternCellRenderer(pattern, null);
    	addRenderObject(obj);

    	AffineTransform oldTransform = (AffineTransform)matrix.clone();
    	// Cell content is processed in an identity matrix, i.e. in pattern space, independent of
    	// where the pattern is used.
    	matrix = new AffineTransform();

		// Cleared so that the cell's content does not see the outer pattern cell while it runs.
		this.patternCell = null;

		if (patternContent != null)
			processContentBytes(patternContent);

		this.patternCell = (TilingPattern)popFromPatternCellStack();
    	obj = new PatternEndOperation(pattern);
    	addRenderObject(obj);
   		matrix = oldTransform;

		restoreGraphicsState();

    	if (patternDict != null)
			popFromMiscResourceStack();

    }

    // Looks up the named appearance stream, either directly in the
    // appearance dictionary or one sub-dictionary below it.
    protected PdfStream getAppearanceStreamByName(PdfDict field,
            PdfName getAppearanceByName) throws IOException, PdfException {
        // Null when there is no appearance dictionary or it is not a dictionary.
        PdfObject obj = getObject(field.getValue(new PdfName("")));
        if ((obj == null) || !(obj instanceof PdfDict)) {
            return null;
        }

        PdfObject tempstream =null;

        // A name equal to the compared name is looked up directly in the appearance dictionary;
        // any other name is looked up in a sub-dictionary fetched by a fixed key.
        if (getAppearanceByName.getString().equals("")) {

            tempstream = getObject(((PdfDict) obj).getValue(getAppearanceByName));

        } else {

            obj = getObject(((PdfDict) obj).getValue(new PdfName("")));
            if (obj == null  || !(obj instanceof PdfDict)) {
            	return null;
            }

            tempstream = getObject(((PdfDict) obj)
                .getValue(getAppearanceByName));
        }

        if ((tempstream == null) || !(tempstream instanceof PdfStream)) {
            return null;
        }

        return (PdfStream) tempstream;
    }

	public void updateTextPositionAndSetLeading(float Tx, float Ty) {
		super.updateTextPositionAndSetLeading(Tx, Ty);
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer textRenderer = new TransformOperation(transform);
		addRenderObject(textRenderer);
	}

	void endAnnotationRendering() {
		// Stops the page content processor, e.g. so that rendering can end before the stream does.
		streamProcessor.stop();
	}

    private synchronized void processPageNonWidgetAnnots()
	throws IOException, PdfException {

	    PdfObject annots = getObject(page.dict.getValue(new PdfName("Annots")));

	    if (annots != null && annots instanceof PdfArray) {

	        List fieldList = ((PdfArray)annots).getList();

	        if (fieldList.size() == 0)
	            return;

	        processNonWidgetAnnotList(fieldList);
	    }
    }

	public void dispose() {
	}

    public PdfPageRenderer2 (int pageNum,	PdfDocument document,	PdfRenderErrorHandler renderErrorHandler,
			Object renderErrorSender,	WaitingQueue viewerObjectBuffer) throws PdfException, IOException {

		super (pageNum, document);

		this.renderErrorHandler = renderErrorHandler;
		this.renderErrorSender = renderErrorSender;
		this.viewerObjectBuffer = viewerObjectBuffer;

	    // Printing is decided by the type of the error sender; when it is a PdfPrinter, the PRINT
	    // flag selects annotations instead of NO_VIEW.
	    isPrinting =  (renderErrorSender instanceof PdfPrinter) ? true : false;

		// The page processor is created in the constructor but runs only when startProcessing is
		// called.
		streamProcessor = new ContentStreamProcessor(this,page);
	}


	private void restoreType3State() {
		numOfType3StreamsOccurred --;
		// Only the outermost Type3 string puts the snapshots back; nested ones only lower the
		// count.
		if (numOfType3StreamsOccurred == 0) {
			lastCM_GState = cmStateSnapshot;
			lastTd_GState = tdStateSnapshot;
			lastCM_GState_After_BT = cmStateAfterBT;
			transformForTm = tmStateSnapshot;
			FTRmMatrix = savedFTRmMatrix;

			if (pendingType3Translate != null) {
				// The advance of the whole Type3 string moves the text matrix here, since the
				// glyph loop moved only the CTM, which was dropped by the graphics restore.
				FTRmMatrix.concatenate(pendingType3Translate);
				pendingType3Translate = null;
		   }
       	}
		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;
	}

    private void setPendingType3Translate(double textWidth, double fontMatrixVal) {
		// The advance is taken along x only; ty stays 0.
		double tx = textWidth * fontMatrixVal, ty = 0;
		pendingType3Translate = AffineTransform.getTranslateInstance(tx, ty);
    }

	private void initPageBox() throws IOException, PdfException {

		// Fields are drawn between fixed start and end content run through the same processor.
		createAndAddDefaultContentStreamStart();

	    // The document setting chooses between generated appearances (processAcroFormFields) and
	    // the streams in the file (processPageFormFields).
	    if (document.isOverrideFieldAppearanceStreams())
	    	processAcroFormFields();
	    else
	    	processPageFormFields();

		createAndAddDefaultContentStreamEnd();
    }


	protected void processTransformation_SingleQuote() {
	  // Example: textLead -14 moves 14 units down in text space from the last Td position, which
	  // becomes the new line start.
	  AffineTransform mat = AffineTransform.getTranslateInstance(0, textLead);
	  if (lastTd_GState != null)
		matrix = (AffineTransform)lastTd_GState.clone();
	  matrix.concatenate(mat);
  	  lastTd_GState = (AffineTransform)matrix.clone();

	  // FTRmMatrix is set to the new line start so that showText draws from there.
	  FTRmMatrix = (AffineTransform)matrix.clone();
	  AffineTransform transform = (AffineTransform)matrix.clone();
	  Renderer textRenderer = new TransformOperation(transform);
	  addRenderObject(textRenderer);
	}

 protected byte[] getFormXObjectBytesForRendering(ByteBuffer buffer,
													 PdfObject matrix, PdfObject bbox) {
		byte[] contents = null;

		String matrixString = "";

		byte[] matrixBytes = null;
		// Entries 4 and 5 are replaced in the shared list by PdfFloat copies of the same values,
		// so their string form is a float; a Matrix with fewer than six entries throws here.
		if (matrix != null && matrix instanceof PdfArray) {
			List matrixList  = ((PdfArray)matrix).getList();
                        float tx = ((PdfNumber)matrixList.get(4)).getFloat();
                        float ty = ((PdfNumber)matrixList.get(5)).getFloat();
                        matrixList.set(4, new PdfFloat(tx));
                        matrixList.set(5, new PdfFloat(ty));

			int size = matrixList.size();
			if (size > 0)
			{
				Iterator i = matrixList.iterator();
				while (i.hasNext())
					matrixString += i.next();
				matrixString += PdfCell.decode("");
			}
			matrixBytes = (matrixString.trim()).getBytes();
		}

		// Reads from the buffer's current position up to its limit, moving the position, so
		// reading this buffer a second time needs a rewind.
		byte[] bytes = new byte[buffer.limit()];
		buffer.get(bytes, 0, buffer.limit());

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Produces "q [q matrix  content Q] Q " with the inner pair only when a Matrix is present.
		stream.write((int)'q');
		stream.write((int)'\u0020');

		if (matrixBytes != null)
		{
			stream.write((int)'q');
			stream.write((int)'\u0020');
			stream.write(matrixBytes, 0, matrixBytes.length);
			stream.write((int)'\u0020');
			stream.write((int)'\u0020');
			stream.write(bytes, 0, bytes.length);
			stream.write((int)'\u0020');
			stream.write((int)'Q');
			stream.write((int)'\u0020');
		}
		else
		{
			stream.write(bytes, 0, bytes.length);
			stream.write((int)'\u0020');
		}
		stream.write((int)'Q');
		stream.write((int)'\u0020');
		contents = stream.toByteArray();
		return contents;
	}


	protected void processTextField(PdfDict field) throws IOException, PdfException {

		PdfName resourceName = new PdfName("");
		processAppearanceByName(field, resourceName);
	}

	/**
	 * Fixed content that closes the default content started by
	 * createAndAddDefaultContentStreamStart; both run through the nested processor.
	 */
	protected void createAndAddDefaultContentStreamEnd() throws IOException, PdfException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String endContent = "";

		stream.write(endContent.getBytes());
		stream.flush();

		byte[] bytes = stream.toByteArray();
		processContentBytes(bytes);
	}


    protected void readFontAfterGraphicsRestore(String fontResourceName, float fontSize) throws IOException, PdfException {

		// After a graphics restore the base class reloads the font; the AWT font is re-sent so
		// that the consumer's text font matches the restored state.
		super.readFontAfterGraphicsRestore(fontResourceName, fontSize);

		if (jFont != null) {
		  float size = jFont.getSize2D();
		  Font font = jFont.deriveFont(size);
		  Renderer renderer = new TextFontItem(font);
		  addRenderObject(renderer);
        }

    }


	/**
	 * Runs fixed start content through the nested processor ahead of field and annotation drawing.
	 */
	protected void createAndAddDefaultContentStreamStart() throws IOException, PdfException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String startContent = PdfCell.decode("");

		stream.write(startContent.getBytes());
		stream.flush();

		byte[] bytes = stream.toByteArray();
		processContentBytes(bytes);
	}


    protected void drawBaseLine(String unicode, PdfBrush brush) throws PdfException {
    	AffineTransform rotatedMatrix = null;
        Renderer vo = null;

        // Same flip-and-restore handling as drawBaseLineUsingFontProcessorFont.
        if (isRotatedText) {
        	rotatedMatrix = (AffineTransform)matrix.clone();
            matrix.scale(-1, -1);
            AffineTransform transform = (AffineTransform)matrix.clone();

            vo = new TransformOperation(transform);
            addRenderObject(vo);
		}

		float dy = textRise;

		brush = (PdfBrush)brush.clone();
	    if (dashPattern != null)
		  setDashPattern(dashPattern, dashPhase);

	    PdfPen pen = (PdfPen)pdfPen.clone();
		String descent = "";
		// The text is re-encoded for the non-embedded font before drawing; jFont must not be null,
		// which renderTextWithCharSpace checks before calling.
		String encoding = pdfViewerFont.getEncodedTextForNonEmbFont(unicode);
		unicode = new String(encoding);
		// For Symbol families (and a fixed prefix), each character above 0xFF becomes 0x0097 and
		// is moved into the 0xF000 range, e.g. 'a' (0x61) becomes 0xF061.
		if((PdfCell.decode("").length() > 0 && jFont.getFamily().startsWith(PdfCell.decode(""))) || jFont.getFamily().startsWith("Symbol")) {
			StringBuffer buff  = new StringBuffer();
			char c;
			for (int ii = 0; ii < unicode.length(); ++ii) {
				c = unicode.charAt(ii);

				if (c > 0x00FF)
					c = 0x0097;
				buff.append((char)(c | 0xF000));
			}
			unicode = buff.toString();
		}

		String font = ((PdfFontBase) pdfViewerFont).baseFont;
		int fontType = pdfViewerFont.fontFlags;
		int baseEncoding = pdfViewerFont.baseEncoding;
		TextRun textRun = new TextRun (unicode, font,
					baseEncoding, fontType, fontSize,
					brush, pen,
						new Point2D.Float(0, -dy), textRenderMode);
	    vo = textRun;

	    addRenderObject(vo);

		if (isRotatedText){
			matrix = (AffineTransform)rotatedMatrix.clone();
        	vo = new TransformOperation((AffineTransform)matrix.clone());
        	addRenderObject(vo);
		}

    }

    public void updateCM(float a, float b, float c, float d, float e, float f) {
		// The full new CTM is queued after super multiplies it in, so the consumer replaces its
		// matrix instead of multiplying.
		super.updateCM(a, b, c, d, e, f);
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer cmRenderer = new TransformOperation(transform);
		addRenderObject(cmRenderer);
	}

	public void updateTextMatrix(float a, float b, float c, float d, float e, float f) {
		// The text matrix override queues the whole resulting matrix, not the operands given.
		super.updateTextMatrix(a, b, c, d, e, f);
		AffineTransform transform = (AffineTransform)matrix.clone();
		Renderer tmRenderer = new TransformOperation(transform);
		addRenderObject(tmRenderer);
	}
}
