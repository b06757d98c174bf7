/*
 * Removes text that falls inside a list of redaction regions from one page, while the remaining
 * text on the page stays where it was. The constructor connects a ContentStreamProcessor to this
 * renderer, and startProcessing replays the page content. The processor calls showText for each
 * text operation. showText decodes the operand, then renderText or renderType3Text moves the text
 * matrix glyph by glyph and tests each glyph's box against the regions. Rebuilt operator bytes go
 * to the ContentStream on top of textTargetStack. Form XObjects are replayed through the same
 * callbacks, and their rewritten streams are added to document.updatedObjects. Path, image and
 * pattern callbacks do nothing.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Text state such as matrix, FTRmMatrix, TJWidthArray, fontSize, pdfViewerFont and textWidth comes
 * from PdfPageRenderer and is shared by the methods below, so the order in which they run matters.
 * redactRegions holds ViewBounds entries, each with bounds and a visibility flag. textTargetStack
 * is empty while the page's own stream is replayed and holds the current form XObject reader
 * otherwise. resourceMap's values are PageTextIndex objects laid out by endOfPage.
 */
class RedactingTextRenderer extends PdfPageRenderer
{
    /**
     * ArrayList which holds redactable areas.
     */
    private ArrayList redactRegions;

    /**
     * The content processor of the page content stream.
     */
    ContentStreamProcessor contentProcessor;

    /**
     * Objects that are laid out at the end of the page.
     */
    TreeMap resourceMap;

    /**
     * Stack of text targets - either original content stream or form XObject
     * stream. <br>
     */
    Stack textTargetStack;

    /**
     * RenderErrorHandler for callback mechanism implementation.
     */
    PdfRenderErrorHandler renderErrorHandler;

    /**
     * Context of the RenderErrorHandler.
     */
    Object renderErrorContext;

    /**
     * This raster exists only to supply a Graphics2D. Nothing in this class reads its pixels, so
     * 10 by 10 is enough.
     */
    private BufferedImage offscreenImage;

    /**
     * Its transform is kept in step with matrix, so isInsideRedactRegions can map glyph outlines
     * into the regions' coordinate space. It is null before startProcessing and after dispose.
     */
    private Graphics2D graphics;

    /**
     * Keeps the regions and the error callback, then builds a processor over this page's content
     * that calls back into this renderer. The processor skips inline images, which matches
     * drawInlineImage doing nothing.
     */
    RedactingTextRenderer(int pageIndex, ArrayList redactRegions,
            PdfDocument document, PdfRenderErrorHandler renderErrorHandler,
            Object renderErrorContext) throws PdfException, IOException
    {
        super(pageIndex, document);
        this.redactRegions = redactRegions;
        this.renderErrorHandler = renderErrorHandler;
        this.renderErrorContext = renderErrorContext;
        // page is set by the superclass constructor, so this line must come after super.
        contentProcessor = new ContentStreamProcessor(this, page);
        contentProcessor.skipInlineImages = true;
        resourceMap = new TreeMap();
        textTargetStack = new Stack();
    }

    /**
     * Passes a failure to the registered handler together with the caller's context object. When
     * no handler is set, the error is dropped.
     */
    public void sendRenderError(Throwable t)
    {
        if (renderErrorHandler != null)
            renderErrorHandler.onRenderError(renderErrorContext, t);
    }

    /**
     * The text matrix and the scratch graphics must exist before renderContents, because every
     * text callback reads matrix and transforms graphics. Replaying first would fail on a null
     * graphics.
     */
    public void startProcessing()
    {

        initMatrix();
        offscreenImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        graphics = offscreenImage.createGraphics();
        contentProcessor.renderContents();
    }

    /**
     * Releases the scratch graphics. Call it once and only after startProcessing; a second call,
     * or a call before processing, meets null fields.
     */
    public void dispose()
    {
        graphics.dispose();
        offscreenImage.flush();

        graphics = null;
        offscreenImage = null;
    }

    /**
     * The path building, painting and clipping callbacks from here on are empty. Only text is
     * measured and rewritten, so vector content stays in the stream unchanged.
     */
    public void moveTo(float x, float y)
    {
    }

    public void rectangleTo(double x, double y, double width, double height)
    {
    }

    public void lineTo(float x, float y)
    {
    }

    public void curveTo_y(float x1, float y1, float x3, float y3)
    {
    }

    public void curveTo_v(float x2, float y2, float x3, float y3)
    {
    }

    public void curveTo_c(float x1, float y1, float x2, float y2, float x3,
            float y3)
    {
    }

    public void closePath()
    {
    }

    public void strokePath(String lineMarkingOperator)
    {
    }

    public void fillPath()
    {
    }

    public void fillPathUsingEvenOddRule()
    {
    }

    public void fillStrokePathUsingNonZeroWindingRule()
    {
    }

    public void fillStrokePathUsingEvenOddRule()
    {
    }

    public void closeFillStrokePathUsingNonZeroWindingRule()
    {
    }

    public void closeFillStrokePathUsingEvenOddRule()
    {
    }

    public void clipPath()
    {
    }

    public void clipPathUsingNonZeroWindingRule()
    {
    }

    public void clipPathUsingEvenOddRule()
    {
    }

    /**
     * Walks the decoded text one character at a time. For each character it gets the advance width
     * in glyph units from the font's widths table and combines it with the TJ displacement after
     * that character. It then scales by fontSize/1000, adds character spacing, word spacing and
     * horizontal scaling, tests the glyph against the regions, and translates matrix and graphics
     * by the result. Each character records either its kept TJ displacement or the width to
     * compensate. If any character was hit, the operation is rebuilt and the bytes are handed to
     * the target ContentStream.
     */
    protected void renderText(String reducedText, String lineMarkingOperator,
            HashMap encodingMap) throws PdfException, IOException
    {
        // Empty text has nothing to measure, so the stream is left as it was.
        if (reducedText.equals(""))
            return;

        boolean isTextInsideRegion = false;

        // A character code becomes an index into the widths table through its distance from this
        // offset.
        int encodingIndex = ((PdfFontBase) pdfViewerFont).encodingIndex;

        // Character spacing, in text-space units, which is added to every advance below.
        float vertiLineWidth = TcCharSpace;

        int index = 0;
        float advanceBy = 0f;
        float widthReduced = 0f;
        String nextWord;
        String theWord;
        // widthVector gets exactly one Float per character, in text order: the TJ displacement for
        // a kept character, or the width to compensate for a removed one. removedIndex lists the
        // positions of removed characters. The rebuild loops index both lists by the same
        // position.
        ArrayList widthVector = new ArrayList();
        ArrayList removedIndex = new ArrayList();
        float sum = 0f;

        // While is_cm_after_BT is set and the operator is non-empty, the previous run's textWidth
        // is applied to both matrix and graphics before measuring starts. Clearing the flag makes
        // this happen once. With fontType 5 the offset goes along y; otherwise it goes along x.
        if (is_cm_after_BT && !lineMarkingOperator.equals(""))
        {
            AffineTransform at;
            if (pdfViewerFont.fontType == 5)
            { /* for vertical text,first set translate = (0,y) */

                at = AffineTransform.getTranslateInstance(0, textWidth);
                matrix.concatenate(at);
                graphics.transform(at);
            }
            else
            {
                at = AffineTransform.getTranslateInstance(textWidth, 0);
                matrix.concatenate(at);
                graphics.transform(at);
            }
            is_cm_after_BT = false;
        }

        // textWidth restarts at zero and sums this run's advances, so a later run can catch up by
        // this amount.
        textWidth = 0f;

        // The AWT outlines built in isInsideRedactRegions use the graphics font. It is set only
        // when the font processor does not supply outlines itself.
        if (!pdfViewerFont.isFontProcessorFont())
            graphics.setFont(jFont);

        for (index = 0; index < reducedText.length(); index++)
        {
            advanceBy = 0f;
            widthReduced = 0f;
            nextWord = String.valueOf(reducedText.charAt(index));
            theWord = String.valueOf(reducedText.charAt(index));
            if (reducedText.charAt(index) == '\uffff')
            {
                // TJWidthArray[i + 1] holds the displacement written after character i, because
                // slot 0 is a leading entry that no character uses. The length check keeps index +
                // 1 inside the array.
                if (reducedText.length() < TJWidthArray.length)
                    widthReduced = TJWidthArray[index + 1];
                float width = 0f;
                if (isRotatedText)
                    width = (((advanceBy - widthReduced) / 1000) * -fontSize);
                else
                    width = (((advanceBy - widthReduced) / 1000) * fontSize);

                // A TzHorizontalScale of 0 leaves the width unscaled instead of reducing it to
                // zero.
                if (TzHorizontalScale != 0)
                    width = width * TzHorizontalScale;
                AffineTransform spaceTransform = null;
                if (pdfViewerFont.fontType == 5)
                {
                    spaceTransform = AffineTransform.getTranslateInstance(0,
                            width);
                    matrix.concatenate(spaceTransform);
                }
                else
                {
                    spaceTransform = AffineTransform.getTranslateInstance(
                            width, 0);
                    matrix.concatenate(spaceTransform);
                }
                graphics.transform(spaceTransform);
                textWidth = textWidth + width;
                // The displacement itself goes into widthVector, so a rebuild writes it back
                // unchanged.
                widthVector.add(new Float(widthReduced));
            }
            else
            {
                float skipValue = 0f;

                // skipValue is the displacement after this character. For a plain string operand,
                // getTextFromCurly leaves the array all zeros, so it is 0.
                if (reducedText.length() < TJWidthArray.length)
                {
                    skipValue = TJWidthArray[index + 1];
                }

                int character = theWord.charAt(0);
                // With baseEncoding 4 the character value indexes widths directly. If the table is
                // missing, the code is past its end, or the stored value is exactly
                // -2.1474836E09F, the advance falls back to the font's objectNumber field.
                if (pdfViewerFont.baseEncoding == 4)
                {
                    char currtAscii = reducedText.charAt(index);

                    float widthFromPTable;
                    if (pdfViewerFont.widths == null
                            || currtAscii < '\0')
                    {
                        advanceBy = ((PdfFontBase) pdfViewerFont).objectNumber;
                    }
                    else if (currtAscii >= pdfViewerFont.widths.length)
                    {
                        advanceBy = ((PdfFontBase) pdfViewerFont).objectNumber;
                    }
                    else
                    {
                        widthFromPTable = (pdfViewerFont.widths[currtAscii]);
                        if (widthFromPTable == -2.1474836E09F)
                        {
                            advanceBy = ((PdfFontBase) pdfViewerFont).objectNumber;
                        }
                        else
                        {
                            advanceBy = (widthFromPTable);
                        }
                    }
                }
                else
                {
                    // For a non-embedded font that does not use the font processor and meets all
                    // of these conditions, NonEmbeddedFont is asked for the width first. A result
                    // of -1 means it has none, and the widths-table lookup below is used instead.
                    if (pdfViewerFont.baseEncoding == 1
                            && !pdfViewerFont.isFontProcessorFont()
                            && !pdfViewerFont.baseFont
                                    .equalsIgnoreCase(PdfFilter.decodeString(""))
                            && !pdfViewerFont.baseFont.equalsIgnoreCase("")
                            && ((PdfFontBase) pdfViewerFont).encodingIndex == 32
                            && pdfViewerFont.widths.length == 315)
                    {

                        int width = ((NonEmbeddedFont) pdfViewerFont)
                                .getWidthForForNonEmbChar(reducedText
                                        .charAt(index));
                        if (width != -1)
                        {
                            advanceBy = (width);
                        }
                        else
                        {
                            if (character < 0)
                            {
                                character = 129 - Math.abs(character) + 127;
                            }
                            int code;
                            // The table index is the absolute distance between the character and
                            // encodingIndex. With encodingIndex 32, 'A' (65) reads widths[33], and
                            // an index past the table uses defaultWidth.
                            if (character >= encodingIndex)
                            {
                                code = character - encodingIndex;
                            }
                            else
                            {
                                code = encodingIndex - character;
                            }

                            if (pdfViewerFont.widths != null
                                    && code < (pdfViewerFont.widths.length))
                            {
                                advanceBy = (pdfViewerFont.widths[code]);
                            }
                            else
                            {
                                advanceBy = (pdfViewerFont.defaultWidth);
                            }
                        }
                    }
                    else
                    {
                        // All other fonts use the same distance-based lookup as the fallback
                        // above.
                        if (character < 0)
                        {
                            character = 129 - Math.abs(character) + 127;
                        }
                        int code;
                        if (character >= encodingIndex)
                        {
                            code = character - encodingIndex;
                        }
                        else
                        {
                            code = encodingIndex - character;
                        }

                        if (pdfViewerFont.widths != null
                                && code < (pdfViewerFont.widths.length))
                        {
                            advanceBy = (pdfViewerFont.widths[code]);
                        }
                        else
                        {
                            advanceBy = (pdfViewerFont.defaultWidth);
                        }
                    }
                }

                float amountMoved = 0;
                // When the first character of a TJ array is flagged this way, its leading
                // displacement is applied to matrix as a separate translation. amountMoved below
                // then leaves skipValue out, so the displacement is not counted twice.
                if (index == 0 && firstTJCharWidthBeforeParan)
                {
                    // this if will happen onlly if first character in TJ array
                    // is in parenthesis

                    float firstCharWidth = 0f;
                    // The displacement is negated, so a positive TJ value moves the position back,
                    // as in the general formula. At fontSize 10, a value of 100 gives -1.
                    float temp = (-skipValue);

                    if (isRotatedText)
                        firstCharWidth = (temp / 1000) * -fontSize;
                    else
                        firstCharWidth = (temp / 1000) * fontSize;

                    // Transform to amount specified by kerning
                    AffineTransform charTx = null;
                    if (pdfViewerFont.fontType == 5)
                    {
                        charTx = AffineTransform.getTranslateInstance(0,
                                firstCharWidth);
                        matrix.concatenate(charTx);
                    }
                    else
                    {
                        charTx = AffineTransform.getTranslateInstance(
                                firstCharWidth, 0);
                        matrix.concatenate(charTx);
                    }

                    // move the position = kerned first char + move the position
                    // = next char;
                    if (isRotatedText)
                        amountMoved = (advanceBy / 1000) * -fontSize
                                + vertiLineWidth;
                    else
                        amountMoved = (advanceBy / 1000) * fontSize
                                + vertiLineWidth;

                }
                else
                {
                    // Example: advance 500, displacement 100, fontSize 10 and Tc 0.5 give (500 -
                    // 100)/1000 * 10 + 0.5 = 4.5 units. For rotated text the scaled part is
                    // negated before Tc is added.
                    if (isRotatedText)
                        amountMoved = (advanceBy - skipValue) / 1000
                                * -fontSize + vertiLineWidth;
                    else
                        amountMoved = (advanceBy - skipValue) / 1000 * fontSize
                                + vertiLineWidth;
                }

                if (nextWord.equals(PdfExtGraphicState.decodeXorString("")))
                {
                    amountMoved = amountMoved + wordSpace;
                }

                // transform only when horizontal scaling is non-zero (any real
                // number included)
                if (TzHorizontalScale != 0)
                    amountMoved = amountMoved * TzHorizontalScale;

                // The glyph is tested at the current position before the translation below.
                // amountMoved is passed as a fallback box width for glyphs whose outline has no
                // size.
                if (jFont != null)
                {

                    isTextInsideRegion = drawBaseLine(nextWord, amountMoved);

                }
                else if (fontProcessorFont != null)
                {

                    isTextInsideRegion = drawBaseLineUsingFontProcessorFont(
                            nextWord, amountMoved);
                }

                AffineTransform charTx = null;
                // Both matrix and graphics advance, so the next character is measured where it
                // will be drawn. fontType 5 advances along y.
                if (pdfViewerFont.fontType == 5)
                {
                    charTx = AffineTransform.getTranslateInstance(0,
                            amountMoved);
                    matrix.concatenate(charTx);
                    graphics.transform(charTx);
                }
                else
                {
                    charTx = AffineTransform.getTranslateInstance(amountMoved,
                            0);
                    matrix.concatenate(charTx);
                    graphics.transform(charTx);
                }
                textWidth = textWidth + amountMoved;

                // The width to compensate stays in glyph units, not scaled by fontSize, so it can
                // be written straight into the rebuilt operation. A 500-unit glyph with
                // displacement 0 and Tc 0 adds 500, and removing glyphs of 500 and 556 makes sum
                // 1056. A space also carries wordSpace.
                if (isTextInsideRegion)
                {
                    removedIndex.add(new Integer(index));
                    float widthToBeAdded = 0;
                    widthToBeAdded = advanceBy - skipValue + vertiLineWidth;
                    if (reducedText.charAt(index) == ' ')
                    {
                        widthToBeAdded = widthToBeAdded + wordSpace;
                    }
                    sum = sum + widthToBeAdded;
                    widthVector.add(new Float(widthToBeAdded));
                }
                else
                {

                    // A kept character keeps its original displacement.
                    widthVector.add(new Float(skipValue));

                }
            }
        }

        byte[] redactedBytes = null;

        ContentStream buffer;
        // Replacements go to the innermost form XObject reader while one is being replayed, and
        // otherwise to the page's own reader.
        if (textTargetStack.isEmpty())
            buffer = (ContentStream) contentProcessor.contentReader;
        else
            buffer = (ContentStream) textTargetStack.peek();

        // If no character was hit, the operation is left untouched.
        if (removedIndex.size() > 0)
        {
            // When every character is hit, the whole operation is replaced by bytes whose only
            // number is -sum, and the method returns at once. Which prefix decoder is used depends
            // on lineMarkingOperator; the number is the same either way.
            if (removedIndex.size() == reducedText.length())
            {
                if (lineMarkingOperator.equals("")
                        || lineMarkingOperator
                                .equals(""))
                {
                    redactedBytes = new StringBuffer()
                            .append(
                                    PdfFilter
                                            .decodeString(""))
                            .append(String.valueOf(-sum))
                            .append(
                                    PdfExtGraphicState
                                            .decodeXorString(""))
                            .toString().getBytes();
                    buffer.replaceCurrentTextWithRedactedBytes(redactedBytes);
                    return;
                }

                redactedBytes = new StringBuffer()
                        .append(PdfFilter.decodeString(""))
                        .append(String.valueOf(-sum))
                        .append(
                                PdfExtGraphicState
                                        .decodeXorString(""))
                        .toString().getBytes();

                buffer.replaceCurrentTextWithRedactedBytes(redactedBytes);
                return;
            }
            else
            {

                // encodingMap exists only for symbolic fonts with baseEncoding 4 (see showText).
                // It maps each decoded character to a string, and that string is written out in
                // place of the kept character.
                if (encodingMap != null)
                {
                    StringBuffer textDrawingBuffer = new StringBuffer();

                    if (lineMarkingOperator.equals("")
                            || lineMarkingOperator
                                    .equals(""))
                    {
                        textDrawingBuffer.append(PdfFilter
                                .decodeString(""));
                    }
                    else
                    {
                        textDrawingBuffer
                                .append(PdfExtGraphicState.decodeXorString(""));
                    }

                    float parToAdd = 0;
                    float totalWidth = 0.0f;
                    float width = 0.0f;

                    // Consecutive removed characters add up in totalWidth. When a kept character
                    // follows, the negated total is written first, then the character, then the
                    // character's own displacement if it is non-zero. Example: for "ABC" with only
                    // B removed and widths [0, 556, 0], A is written, then -556, then C. width is
                    // reset to 0 after a removed character, so the closing check sees a trailing
                    // removed character as having no displacement.
                    for (index = 0; index < reducedText.length(); index++)
                    {
                        width = ((Float) widthVector.get(index)).floatValue();
                        if (removedIndex.contains(new Integer(index)))
                        {

                            totalWidth = totalWidth + width;
                            width = 0.0f;
                            continue;
                        }
                        else
                        {
                            if (totalWidth != 0)
                            {
                                textDrawingBuffer
                                        .append(PdfFilter
                                                .decodeString(""));
                                parToAdd = totalWidth * (-1.0f);
                                totalWidth = 0.0f;

                                textDrawingBuffer.append(String.valueOf(parToAdd));
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                parToAdd = 0.0f;
                            }
                            // The lookup key is the decoded character as a one-character string.
                            // An empty mapped string adds nothing, but the character's
                            // displacement is still written.
                            String encodedStr = (String) encodingMap
                                    .get(String.valueOf(reducedText
                                            .charAt(index)));
                            if (!encodedStr.equals(""))
                                textDrawingBuffer.append(encodedStr);

                            if (width != 0.0f)
                            {
                                textDrawingBuffer
                                        .append(PdfFilter
                                                .decodeString(""));
                                textDrawingBuffer.append(String.valueOf(width));
                                // No separator follows the displacement of the last character.
                                if ((index + 1) != reducedText.length())
                                {
                                    textDrawingBuffer
                                            .append(PdfExtGraphicState
                                                    .decodeXorString(""));
                                }
                            }
                        }
                    }

                    // The closing decoder output is added only when the buffer does not already
                    // end with '>' and the last character had no displacement.
                    if (textDrawingBuffer.charAt(textDrawingBuffer.length() - 1) != '>'
                            && width == 0.0f)
                    {
                        textDrawingBuffer.append(PdfFilter
                                .decodeString(""));
                    }

                    // Removed characters at the end of the text leave their total as a final
                    // negated number.
                    if (totalWidth != 0)
                    {
                        textDrawingBuffer.append(String.valueOf(totalWidth
                                * (-1.0f)));
                        totalWidth = 0.0f;
                    }
                    textDrawingBuffer.append(PdfExtGraphicState
                            .decodeXorString(""));

                    try
                    {
                        // The text becomes bytes in the charset named by the decoder. If the JVM
                        // does not support that charset, the UnsupportedEncodingException is
                        // rethrown as a PdfException.
                        buffer
                                .replaceCurrentTextWithRedactedBytes(textDrawingBuffer
                                        .toString()
                                        .getBytes(
                                                PdfFilter
                                                        .decodeString("")));
                    }
                    catch (UnsupportedEncodingException ue)
                    {
                        throw new PdfException(
                                PdfExtGraphicState
                                        .decodeXorString(""));
                    }

                    return;
                }

                StringBuffer textDrawingBuffer = new StringBuffer();

                if (lineMarkingOperator.equals("")
                        || lineMarkingOperator.equals(""))
                {
                    textDrawingBuffer.append(PdfFilter
                            .decodeString(""));
                }
                else
                {
                    textDrawingBuffer
                            .append(PdfExtGraphicState.decodeXorString(""));
                }

                float parToAdd = 0;
                float totalWidth = 0.0f;
                float width = 0.0f;

                for (index = 0; index < reducedText.length(); index++)
                {
                    width = ((Float) widthVector.get(index)).floatValue();
                    if (removedIndex.contains(new Integer(index)))
                    {

                        totalWidth = totalWidth + width;
                        width = 0.0f;
                        continue;
                    }
                    else
                    {
                        if (totalWidth != 0)
                        {
                            textDrawingBuffer
                                    .append(PdfFilter
                                            .decodeString(""));
                            parToAdd = totalWidth * (-1.0f);
                            totalWidth = 0.0f;

                            textDrawingBuffer.append(String.valueOf(parToAdd));
                            textDrawingBuffer
                                    .append(PdfExtGraphicState
                                            .decodeXorString(""));
                            parToAdd = 0.0f;
                        }
                        switch (reducedText.charAt(index))
                        {
                            case '\b':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case '\n':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\r':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case '(':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case ')':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\\':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\uffff':
                            {
                                break;
                            }

                            default:
                            {
                                textDrawingBuffer.append(reducedText
                                        .charAt(index));
                                break;
                            }
                        }

                        if (width != 0.0f)
                        {
                            textDrawingBuffer.append(PdfFilter
                                    .decodeString(""));
                            textDrawingBuffer.append(String.valueOf(width));
                            if ((index + 1) != reducedText.length())
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                            }
                        }
                    }
                }

                // The closing decoder output is appended only when this test on the end of the
                // buffer passes and the last kept character had no displacement.
                if ((textDrawingBuffer.charAt(textDrawingBuffer.length() - 1) != ')'
                        || textDrawingBuffer.toString().endsWith(
                                PdfFilter.decodeString("")))
                        && width == 0.0f)
                {
                    textDrawingBuffer.append(PdfExtGraphicState
                            .decodeXorString(""));
                }

                // As in the mapped branch, a trailing run of removed characters ends the operation
                // with its negated total.
                if (totalWidth != 0)
                {
                    textDrawingBuffer.append(String.valueOf(totalWidth * (-1.0f)));
                    totalWidth = 0.0f;
                }
                textDrawingBuffer.append(PdfFilter
                        .decodeString(""));

                // The charset conversion and its failure handling match the mapped branch.
                try
                {
                    buffer.replaceCurrentTextWithRedactedBytes(textDrawingBuffer
                            .toString().getBytes(
                                    PdfExtGraphicState
                                            .decodeXorString("")));
                }
                catch (UnsupportedEncodingException ue)
                {
                    throw new PdfException(
                            PdfFilter
                                    .decodeString(""));
                }

                return;
            }
        }

    }

    /**
     * Handles Type 3 fonts, whose glyph widths are scaled by the font's own matrix. Inside a saved
     * graphics state it composes the font matrix and fontSize into the CTM and computes each
     * glyph's advance in those units. It builds one rectangle per glyph from the glyph height
     * values and tests it with the Rectangle2D overload of isInsideRedactRegions. The saved state
     * is restored before the stream is touched, and removed characters are written back as in
     * renderText.
     */
    protected void renderType3Text(String reducedText,
            String lineMarkingOperator, boolean isTextHorizontal)
            throws PdfException, IOException
    {
        boolean isTextInsideRegion = false;

        // apply_spacing comes from showText. When it is false, Tc and word spacing are left out of
        // every advance.
        boolean apply_spacing = isTextHorizontal;
        if (reducedText.equals(""))
        {
            return;
        }
        int index = 0;
        float widthToBeAdded = 0f;

        int encodingIndex = ((PdfFontBase) pdfViewerFont).encodingIndex;

        Type3Font t3f = (Type3Font) pdfViewerFont;

        double[] fontMatrix = t3f.getFontMatrix();

        // character and word spacing apply only when requested
        float vertiLineWidth = 0.0f;
        float wordSpacing = 0.0f;

        if (apply_spacing)
        {
            wordSpacing = wordSpace;
            vertiLineWidth = TcCharSpace;
        }

        textWidth = 0.0f;
        // Saving the state here limits the updateCM calls below to this run. restoreGraphicsState
        // undoes them afterwards, and showText then moves the text position separately.
        saveGraphicsState();
        float totalWidth = 0.0f;

        // Rotated text is flipped on both axes before the font matrix is applied.
        if (isRotatedText)
        {
            updateCM(-1f, 0f, 0f, -1f, 0f, 0f);
        }

        updateCM((float) fontMatrix[0], (float) fontMatrix[1],
                (float) fontMatrix[2], (float) fontMatrix[3],
                (float) fontMatrix[4], (float) fontMatrix[5]);
        double[] fontSizeTransform = { fontSize, 0, 0, fontSize, 0, 0 };
        updateCM((float) fontSizeTransform[0], (float) fontSizeTransform[1],
                (float) fontSizeTransform[2], (float) fontSizeTransform[3],
                (float) fontSizeTransform[4], (float) fontSizeTransform[5]);

        // initialMatrix is a snapshot of the combined transform at the start of the run. Each
        // glyph rectangle is mapped through it here and through the current graphics transform
        // inside isInsideRedactRegions. graphics itself is advanced by charTx after each glyph.
        graphics.setTransform(matrix);
        AffineTransform initialMatrix = graphics.getTransform();

        float widthToBeAddedToRm = 0.0f;
        ArrayList widthVector = new ArrayList();

        ArrayList removedIndex = new ArrayList();
        float yMax = 0f;

        for (index = 0; index < reducedText.length(); index++)
        {

            float heightFromBBox = 0;
            // The value from getGlyphWidth is used as the glyph's top offset when its rectangle is
            // built.
            heightFromBBox = t3f.getGlyphWidth(reducedText
                    .charAt(index));
            if (heightFromBBox > yMax)
            {
                yMax = heightFromBBox;
            }
            float skipValue = 0f;

            // TJ displacements are read only for horizontal text; otherwise skipValue stays 0.
            if (isTextHorizontal)
            {
                if (reducedText.length() < TJWidthArray.length)
                {
                    skipValue = TJWidthArray[index + 1];
                }
            }

            int character = reducedText.charAt(index);

            int code;
            // This is the same absolute-distance lookup as in renderText. With encodingIndex 32,
            // code 65 reads widths[33], and an index past the table uses defaultWidth.
            if (character >= encodingIndex)
            {
                code = character - encodingIndex;
            }
            else
            {
                code = encodingIndex - character;
            }

            float glWidth = 0.0f;

            if (pdfViewerFont.widths != null
                    && code < pdfViewerFont.widths.length)
            {

                glWidth = pdfViewerFont.widths[code];
            }
            else
            {

                glWidth = pdfViewerFont.defaultWidth;
            }

            if (isRotatedText)
            {

                // The advance is in glyph space, so the TJ displacement and 1000 * Tc are divided
                // by getFontSize2 to match. Example: glWidth 600, displacement 0, Tc 1 and
                // getFontSize2 10 give 600 + 1000/10 = 700. For rotated text only the first term
                // is negated.
                widthToBeAddedToRm = -1.0f
                        * (glWidth - (skipValue / t3f.getFontSize2()))
                        + (1000.0f * vertiLineWidth)
                        / t3f.getFontSize2();
            }
            else
            {

                widthToBeAddedToRm = (glWidth - (skipValue / t3f
                        .getFontSize2()))
                        + (1000.0f * vertiLineWidth)
                        / t3f.getFontSize2();
            }

            if (reducedText.charAt(index) == ' ')
            {
                widthToBeAddedToRm = widthToBeAddedToRm
                        + (wordSpacing * 1000) / t3f.getFontSize2();
            }

            // apply horizontal scaling
            widthToBeAddedToRm = widthToBeAddedToRm * TzHorizontalScale;

            // Unlike renderText, horizontal scaling is multiplied in even when it is 0, which
            // makes the advance zero.
            textWidth = textWidth + widthToBeAddedToRm;

            // updateCM advances the matrix inside the saved state, and the restore undoes it.
            // charTx advances graphics for the next rectangle.
            float[] updateTh = { 1, 0, 0, 1, widthToBeAddedToRm, 0 };
            updateCM(updateTh[0], updateTh[1], updateTh[2], updateTh[3],
                    updateTh[4], updateTh[5]);

            // The rectangle spans textWidth - w to textWidth: one glyph wide, glyphHeight tall,
            // and raised by the top offset. A rotated rectangle starts one more width back, and
            // its vertical position comes from glyphHeight minus that offset.
            Rectangle2D.Double rs = null;
            AffineTransform charTx = AffineTransform.getTranslateInstance(
                    widthToBeAddedToRm, 0);

            if (isRotatedText)
            {
                rs = new Rectangle2D.Double(
                        textWidth - widthToBeAddedToRm - widthToBeAddedToRm,
                        (0.0 - (t3f.glyphHeight - heightFromBBox)),
                        widthToBeAddedToRm, t3f.glyphHeight);
            }
            else
            {
                rs = new Rectangle2D.Double(textWidth - widthToBeAddedToRm,
                        (0f - (heightFromBBox)), widthToBeAddedToRm,
                        t3f.glyphHeight);
            }

            isTextInsideRegion = isInsideRedactRegions(initialMatrix
                    .createTransformedShape(rs).getBounds2D());

            if (isTextInsideRegion)
            {
                removedIndex.add(new Integer(index));
                // The removed width multiplies the glyph width by getFontSize2, subtracts the
                // displacement, then adds the spacing terms as above. This value is what gets
                // written into the rebuilt operation.
                widthToBeAdded = glWidth * t3f.getFontSize2()
                        - skipValue + (1000.0f * vertiLineWidth)
                        / t3f.getFontSize2();

                if (reducedText.charAt(index) == ' ')
                {
                    widthToBeAdded = widthToBeAdded
                            + (wordSpacing * 1000) / t3f.getFontSize2();
                }

                totalWidth = totalWidth + widthToBeAdded;
                widthVector.add(new Float(widthToBeAdded));
            }
            else
            {
                widthVector.add(new Float(skipValue));
            }
            graphics.transform(charTx);
        }

        restoreGraphicsState();

        // The target stream is chosen as in renderText: the innermost form reader if there is one,
        // otherwise the page reader.
        ContentStream buffer = (ContentStream) (textTargetStack.isEmpty() ? contentProcessor.contentReader : textTargetStack.peek());

        if (removedIndex.size() > 0)
        {
            // When every character is hit, a single -totalWidth replaces the operation. There is
            // no early return here, so control still reaches the isTd_used update.
            if (removedIndex.size() == reducedText.length())
            {
                if (lineMarkingOperator.equals("")
                        || lineMarkingOperator
                                .equals(""))
                {
                    byte[] redactedBytes = new StringBuffer()
                            .append(
                                    PdfFilter
                                            .decodeString(""))
                            .append(String.valueOf(-totalWidth))
                            .append(
                                    PdfExtGraphicState
                                            .decodeXorString(""))
                            .toString().getBytes();
                    buffer.replaceCurrentTextWithRedactedBytes(redactedBytes);
                }
                else
                {

                    byte[] redactedBytes = new StringBuffer()
                            .append(PdfFilter.decodeString(""))
                            .append(String.valueOf(-totalWidth))
                            .append(
                                    PdfExtGraphicState
                                            .decodeXorString(""))
                            .toString().getBytes();

                    buffer.replaceCurrentTextWithRedactedBytes(redactedBytes);
                }

            }
            else
            {
                StringBuffer textDrawingBuffer = new StringBuffer();

                if (lineMarkingOperator.equals("")
                        || lineMarkingOperator.equals(""))
                {
                    textDrawingBuffer.append(PdfFilter
                            .decodeString(""));
                }
                else
                {
                    textDrawingBuffer
                            .append(PdfExtGraphicState.decodeXorString(""));
                }

                float parToAdd = 0;
                float totalWidth1 = 0.0f;
                float width1 = 0.0f;

                for (index = 0; index < reducedText.length(); index++)
                {
                    width1 = ((Float) widthVector.get(index)).floatValue();
                    if (removedIndex.contains(new Integer(index)))
                    {
                        totalWidth1 = totalWidth1 + width1;
                        width1 = 0.0f;
                        continue;
                    }
                    else
                    {
                        if (totalWidth1 != 0)
                        {
                            textDrawingBuffer
                                    .append(PdfFilter
                                            .decodeString(""));
                            parToAdd = totalWidth1 * (-1.0f);
                            totalWidth1 = 0.0f;

                            textDrawingBuffer.append(String.valueOf(parToAdd));
                            textDrawingBuffer
                                    .append(PdfExtGraphicState
                                            .decodeXorString(""));
                            parToAdd = 0.0f;
                        }
                        switch (reducedText.charAt(index))
                        {
                            case '\b':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case '\n':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\r':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case '(':
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                                break;
                            }
                            case ')':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\\':
                            {
                                textDrawingBuffer.append(PdfFilter
                                        .decodeString(""));
                                break;
                            }
                            case '\uffff':
                            {
                                break;
                            }

                            default:
                            {
                                textDrawingBuffer.append(reducedText
                                        .charAt(index));
                                break;
                            }
                        }

                        if (width1 != 0.0f)
                        {
                            textDrawingBuffer.append(PdfFilter
                                    .decodeString(""));
                            textDrawingBuffer.append(String.valueOf(width1));
                            if ((index + 1) != reducedText.length())
                            {
                                textDrawingBuffer
                                        .append(PdfExtGraphicState
                                                .decodeXorString(""));
                            }
                        }
                    }
                }

                if ((textDrawingBuffer.charAt(textDrawingBuffer.length() - 1) != ')'
                        || textDrawingBuffer.toString().endsWith(
                                PdfFilter.decodeString("")))
                        && width1 == 0.0f)
                {
                    textDrawingBuffer.append(PdfExtGraphicState
                            .decodeXorString(""));
                }

                if (totalWidth1 != 0)
                {
                    textDrawingBuffer.append(String.valueOf(totalWidth1 * (-1.0f)));
                    totalWidth1 = 0.0f;
                }
                textDrawingBuffer.append(PdfFilter
                        .decodeString(""));

                try
                {
                    buffer.replaceCurrentTextWithRedactedBytes(textDrawingBuffer
                            .toString().getBytes(
                                    PdfExtGraphicState
                                            .decodeXorString("")));
                }
                catch (UnsupportedEncodingException ue)
                {
                    throw new PdfException(
                            PdfFilter
                                    .decodeString(""));
                }
            }
        }

        // Set after every non-empty Type 3 run, whether or not anything was removed.
        isTd_used = true;

    }

    /**
     * Tests one character of a font-processor font. The glyph outline is requested at size max(50,
     * fontSize) and scaled down, so 12-point text is outlined at 50 and scaled by 12/50 = 0.24. If
     * the outline call reports the character as unmapped, a second test uses an AWT font of a
     * similar family, and its result replaces the first. textRise shifts the baseline, and rotated
     * text is tested with matrix flipped, then restored before returning.
     */
    protected boolean drawBaseLineUsingFontProcessorFont(String textToDraw,
            float xPos) throws PdfException, IOException
    {

        boolean isTextInsideRegion = false;

        float yPos = 0;
        boolean applyVerticalTransform = false;
        AffineTransform saveMatrix = null;

        if (isRotatedText)
        {

            applyVerticalTransform = true;

            // A clone is kept because scale changes matrix in place; without it the flip would
            // carry over to the next character.
            saveMatrix = (AffineTransform) matrix.clone();

            matrix.scale(-1, -1);
            graphics.setTransform(matrix);

        }

        yPos = yPos + textRise;

        if (dashPattern != null)
            setDashPattern(dashPattern, dashPhase);

        double fontSizeInDrawCmd = 50;

        // The size handed to the outline call is 50, or fontSize when that is larger. The outline
        // is scaled down below only when fontSize is under 50.
        if (fontSize > 50) // if font-size greater than 50, use that
            fontSizeInDrawCmd = fontSize;

        double ascent = pdfViewerFont.fontProcessorFont.getAscent();
        double descent = pdfViewerFont.fontProcessorFont.getDescent();
        double units_per_em = pdfViewerFont.fontProcessorFont
                .getUnits_per_em();

        // This one-element array works as an output parameter of getOutlineUsingFontProcessorFont.
        boolean[] isUnicodeCharNotMapped = { false };

        Shape glyphOutline = getOutlineUsingFontProcessorFont(textToDraw,
                fontSizeInDrawCmd, units_per_em, isUnicodeCharNotMapped);
        Shape glyphOutlineSized = null;
        // True when the outline call reported the character as unmapped, which triggers the AWT
        // fallback below.
        boolean fontProcessorFontUsed = isUnicodeCharNotMapped[0];

        if (glyphOutline != null)
        {
            // Horizontal scaling stretches x only. A value of exactly 1 skips the transformed
            // copy.
            if (TzHorizontalScale != 1)
                glyphOutline = ((GeneralPath) glyphOutline)
                        .createTransformedShape(AffineTransform
                                .getScaleInstance(TzHorizontalScale, 1));

            glyphOutlineSized = glyphOutline;

            if (fontSize < 50)
                glyphOutlineSized = ((GeneralPath) glyphOutline)
                        .createTransformedShape(AffineTransform
                                .getScaleInstance(fontSize / 50.0, fontSize / 50.0));

            TextRun textRun = new TextRun(textToDraw, glyphOutlineSized,
                    ((PdfFontBase) pdfViewerFont).baseFont,
                    pdfViewerFont.baseEncoding, pdfViewerFont.fontFlags, fontSize, ascent,
                    descent, units_per_em, (PdfBrush) pdfBrush.clone(),
                    (PdfPen) pdfPen.clone(), new Point2D.Float(0, -yPos),
                    textRenderMode);

            // xPos, the character's advance, is the fallback box width when the outline has no
            // size.
            isTextInsideRegion = isInsideRedactRegions(textRun, xPos);
        }

        if (fontProcessorFontUsed)
        {
            String fontFamily = getSimilarFont(fontName);

            // When no similar family is found, the family comes from the decoder.
            if ((fontFamily == null) || (fontFamily.trim().equals("")))
                fontFamily = PdfExtGraphicState
                        .decodeXorString("");

            // fontSize is cut to whole points by the int cast.
            Font font = new Font(fontFamily, fontStyle, (int) fontSize);

            String rText = new String(textToDraw);

            // For this font family, remap some characters and move all of
            // them into the F0XX range

            if (PdfFilter.decodeString("").length() > 0 && font.getFamily().startsWith(
                    PdfFilter.decodeString("")))
            {
                // For the matching family, each character is remapped by this table, any value
                // above 0xFF becomes 0x97, and the result is moved into 0xF000 to 0xF0FF. Example:
                // 'H' becomes 234 and then 0xF0EA; 'A' is not in the table and becomes 0xF041.
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < rText.length(); j++)
                {
                    int k = rText.charAt(j);
                    switch (k)
                    {
                        case '4':
                            k = 80;
                            break;
                        case '8':
                            k = 79;
                            break;
                        case 'H':
                            k = 234;
                            break;
                        case 'l':
                            k = 151;
                            break;
                        case 'n':
                            k = 162;
                            break;
                        case 'u':
                            k = 174;
                            break;
                        case 'v':
                            k = 228;
                            break;
                        case 149:
                            k = 151;
                            break;
                    }

                    if (k > 0xFF)
                        k = 0x97; // dash
                    k = k | 0xF000;
                    sb.append((char) k);
                }
                rText = sb.toString();
            }

            TextRun textRun = new TextRun(rText,
                    ((PdfFontBase) pdfViewerFont).baseFont,
                    pdfViewerFont.baseEncoding, pdfViewerFont.fontFlags, fontSize,
                    (PdfBrush) pdfBrush.clone(), (PdfPen) pdfPen.clone(),
                    new Point2D.Float(0, -yPos), textRenderMode);

            textRun.fontAscent = ((PdfFontBase) pdfViewerFont).descent;

            isTextInsideRegion = isInsideRedactRegions(textRun, xPos);
        }

        // Puts back the unflipped matrix and graphics transform, so later characters and the
        // caller's translation use the original orientation.
        if (applyVerticalTransform)
        {
            matrix = (AffineTransform) saveMatrix.clone();
            graphics.setTransform(matrix);
        }

        return isTextInsideRegion;
    }

    /**
     * AWT counterpart of the method above. The character is re-encoded for the non-embedded font
     * and, for a matching family, moved into the 0xF0xx range. It is then wrapped in a TextRun at
     * (0, -textRise) and tested against the regions. Rotated text uses the same temporary flip of
     * matrix and graphics.
     */
    protected boolean drawBaseLine(String textToDraw, float xPos)
            throws PdfException
    {
        boolean isTextInsideRegion = false;

        boolean applyVerticalTransform = false;
        float yPos = 0;
        AffineTransform saveMatrix = null;

        if (isRotatedText)
        {
            applyVerticalTransform = true;

            saveMatrix = (AffineTransform) matrix.clone();

            matrix.scale(-1, -1);
            graphics.setTransform(matrix);

        }

        yPos = yPos + textRise;

        if (dashPattern != null)
            setDashPattern(dashPattern, dashPhase);

        PdfBrush brush = (PdfBrush) pdfBrush.clone();
        PdfPen pen = (PdfPen) pdfPen.clone();

        textToDraw = pdfViewerFont.getEncodedTextForNonEmbFont(textToDraw);

        String rText = new String(textToDraw);

        // For this font family, move the characters into the F0XX range

        if (PdfExtGraphicState.decodeXorString("").length() > 0 && jFont.getFamily().startsWith(
                PdfExtGraphicState
                        .decodeXorString("")))
        {
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < rText.length(); j++)
            {
                char k = rText.charAt(j);

                // Example: 'A' (0x41) becomes 0xF041. Any character above 0xFF is first replaced
                // by 0x97, giving 0xF097.
                if (k > 0xFF)
                    k = 0x97; // dash
                k = (char) (k | 0xF000);
                sb.append(k);
            }

            rText = sb.toString();
        }

        TextRun textRun = new TextRun(rText,
                ((PdfFontBase) pdfViewerFont).baseFont,
                pdfViewerFont.baseEncoding, pdfViewerFont.fontFlags, fontSize, brush, pen,
                new Point2D.Float(0, -yPos), textRenderMode);

        textRun.fontAscent = ((PdfFontBase) pdfViewerFont).descent;

        isTextInsideRegion = isInsideRedactRegions(textRun, xPos);

        if (applyVerticalTransform)
        {
            matrix = (AffineTransform) saveMatrix.clone();
            graphics.setTransform(matrix);
        }

        return isTextInsideRegion;
    }

    /**
     * Moves to the next line. Starting from the position recorded by the last Td, matrix is
     * translated by textLead on y. The result becomes both the new line start and the text
     * position that showText reads.
     */
    protected void processTransformation_SingleQuote()
    {
        AffineTransform updateTd = AffineTransform.getTranslateInstance(0,
                textLead);

        // When no Td position has been recorded, the translation applies to the current matrix.
        if (lastTd_GState != null)
        {
            matrix = (AffineTransform) lastTd_GState.clone();
        }

        matrix.concatenate(updateTd);
        lastTd_GState = (AffineTransform) matrix.clone();
        FTRmMatrix = (AffineTransform) matrix.clone();

    }

    /**
     * Chooses the decoder by the operand's first character: '[' for an array, '(' for a literal
     * string, '<' for a hex string. Any other first character yields empty text. The operand must
     * be non-empty, because charAt(0) is read first.
     */
    protected String getActualtext(String tempString, HashMap encodingMap)
            throws PdfException
    {
        String actualText = tempString;
        if (actualText.charAt(0) == '[')
        {
            int i = 0;
            while (i < actualText.length() && actualText.charAt(i) != '('
                    && actualText.charAt(i) != '<')
                i++;

            return getTextFromSqrCurly(actualText, encodingMap);
        }
        else if (actualText.charAt(0) == '(')
        {

            return getTextFromCurly(actualText, true, encodingMap);
        }
        else if (actualText.charAt(0) == '<')
        {

            return getTextFromAngle(actualText, true, encodingMap);
        }
        return "";
    }

    /**
     * Returns the text of a TJ array and fills TJWidthArray with the
     * displacements between its strings.
     * @throw PdfException
     */
    protected String getTextFromSqrCurly(String preString, HashMap encodingMap)
            throws PdfException
    {

        // Walks the array between its outer brackets. Each parenthesised or hex string adds its
        // text to newString, and each number between strings goes into wordCodeWidthArrray; the
        // list is then copied into TJWidthArray. The list starts with a leading 10 that no
        // character uses, then gets one entry per character, and a number after a string replaces
        // the entry of that string's last character. Example: if (AB) and (C) decode to "AB" and
        // "C", [(AB) 120 (C)] yields "ABC" and TJWidthArray {10, 0, 120, 0, 0}.
        String newString = "";
        String tempString = "";
        String sqrString = preString;
        String singleQuoteString = "";
        String actualText = "";
        String curlyStr = "";
        int fontWidthIndex = 0;
        boolean insidePara = false;
        int curlyIndex = 0;
        int fontPosTmp = 0;
        ArrayList wordCodeWidthArrray = new ArrayList();
        wordCodeWidthArrray.add(new Float(10f));
        // skip the enclosing square brackets
        int splitCharCtr = 1;
        int lastIndex = sqrString.length() - 1;
        while (splitCharCtr < lastIndex)
        {
            if (sqrString.charAt(splitCharCtr) == '(')
            {
                insidePara = true;
                // Only the outermost '(' opens a string; nested parentheses are kept as text.
                // curlyIndex tracks the depth, so only the matching ')' closes the string.
                if (++curlyIndex > 1)
                {
                    actualText = actualText
                            + sqrString.charAt(splitCharCtr);
                    ++fontWidthIndex;
                }
                ++splitCharCtr;
                continue;
            }
            else if (sqrString.charAt(splitCharCtr) == '\\')
            {
                // Escapes work as follows: \f, \b, \r and \n become control characters, up to
                // three octal digits become one character, and any other escaped character stands
                // for itself. Example: \101 is octal 101, which is 65, 'A'.
                ++splitCharCtr;
                if (sqrString.charAt(splitCharCtr) == 'f')
                {
                    actualText = actualText + '\f';
                }
                else if (sqrString.charAt(splitCharCtr) == 'b')
                {
                    actualText = actualText + '\b';
                }
                else if (sqrString.charAt(splitCharCtr) == 'r')
                {
                    actualText = actualText + '\r';
                }
                else if (sqrString.charAt(splitCharCtr) == 'n')
                {
                    actualText = actualText + '\n';
                }
                else if (Character.isDigit(sqrString.charAt(splitCharCtr)))
                {
                    int start = splitCharCtr;
                    int i = start + 1;
                    for (; i < sqrString.length()
                            && ((i - start) < 3)
                            && Character.isDigit(sqrString.charAt(i)); i++)
                        ;

                    int digit = Integer.parseInt(sqrString.substring(start, i),
                            8);

                    actualText = actualText + (char) digit;
                    splitCharCtr = i - 1;
                }
                else
                {
                    actualText = actualText
                            + sqrString.charAt(splitCharCtr);
                }
                ++splitCharCtr;
                tempString = "";
                ++fontWidthIndex;
                continue;
            }
            else if (sqrString.charAt(splitCharCtr) == ')')
            {
                --curlyIndex;
                ++splitCharCtr;
                if (curlyIndex == 0)
                {
                    // The collected text goes through getTextFromCurly with tjMode false, so
                    // TJWidthArray is not reset in the middle of the array.
                    curlyStr = getTextFromCurly(PdfExtGraphicState
                            .decodeXorString("")
                            + actualText
                            + PdfFilter.decodeString(""),
                            false, encodingMap);

                    if (curlyStr.equals(""))
                    {
                        curlyStr = String.valueOf('\uffff');
                    }

                    fontWidthIndex = curlyStr.length();
                    newString = newString + curlyStr;

                    tempString = "";
                    actualText = "";
                    insidePara = false;
                    // If the array ends right after this string, the padding after the loop
                    // supplies its zeros.
                    if (sqrString.charAt(splitCharCtr) == ']')
                    {
                        continue;
                    }
                    // One zero is added per character, and a following number replaces the last of
                    // them. After (AB) 120 the list grows from {10} to {10, 0, 0} and then becomes
                    // {10, 0, 120}.
                    for (fontPosTmp = 0; fontPosTmp < fontWidthIndex; ++fontPosTmp)
                    {
                        wordCodeWidthArrray.add(new Float(0.0f));
                    }
                    while ((sqrString.charAt(splitCharCtr) != '(')
                            && (sqrString.charAt(splitCharCtr) != '<')
                            && splitCharCtr < lastIndex)
                    {
                        tempString = tempString
                                + (sqrString.charAt(splitCharCtr));

                        ++splitCharCtr;
                    }
                    // When there is no number between strings, an extra zero is inserted before
                    // the last entry instead. The list then has more entries than characters,
                    // which the length check in renderText allows.
                    if (tempString.trim().equals("") || tempString.trim().equals(PdfExtGraphicState.decodeXorString("")))
                    {
                        wordCodeWidthArrray.add(wordCodeWidthArrray.size()
                                - 1, new Float(0.0f));
                    }
                    else
                    {
                        wordCodeWidthArrray.remove(wordCodeWidthArrray.size() - 1);
                        wordCodeWidthArrray.add(new Float(Float
                                .parseFloat(tempString)));
                    }
                    tempString = "";
                    fontWidthIndex = 0;
                    continue;
                }
                else
                {
                    actualText = actualText
                            + sqrString.charAt(splitCharCtr - 1);
                    ++fontWidthIndex;
                    continue;
                }
            }
            else if (sqrString.charAt(splitCharCtr) == '<' && !insidePara)
            {
                // A hex string outside parentheses is copied up to and including its closing '>'
                // and decoded by getTextFromAngle, then padded like a literal string. Its scan for
                // a following number also stops at ']'.
                StringBuffer tempBracketString = new StringBuffer();
                tempBracketString.append(sqrString.charAt(splitCharCtr++));
                while (true)
                {
                    if (sqrString.charAt(splitCharCtr) != '>')
                    {
                        tempBracketString.append(sqrString
                                .charAt(splitCharCtr++));
                        continue;
                    }
                    tempBracketString.append(sqrString.charAt(splitCharCtr));
                    break;
                }
                curlyStr = getTextFromAngle(tempBracketString.toString(),
                        false, encodingMap);

                fontWidthIndex = curlyStr.length();
                newString = newString + curlyStr;

                tempString = "";
                if (sqrString.charAt(splitCharCtr) == ']')
                {
                    continue;
                }
                ++splitCharCtr;
                for (fontPosTmp = 0; (++fontPosTmp) <= fontWidthIndex;)
                    wordCodeWidthArrray.add(new Float(0.0f));

                while ((sqrString.charAt(splitCharCtr) != '(')
                        && (sqrString.charAt(splitCharCtr) != '<')
                        && (sqrString.charAt(splitCharCtr) != ']'))
                {
                    tempString = tempString
                            + sqrString.charAt(splitCharCtr);
                    ++splitCharCtr;
                }
                if (tempString.trim().equals(""))
                {
                    wordCodeWidthArrray.add(wordCodeWidthArrray.size()
                            - 1, new Float(0.0f));
                }
                else
                {
                    wordCodeWidthArrray.remove(wordCodeWidthArrray.size() - 1);
                    wordCodeWidthArrray.add(new Float(Float
                            .parseFloat(tempString)));
                }
                tempString = "";
                fontWidthIndex = 0;
                continue;
            }
            else if (insidePara)
            {
                // Any other character inside a literal string is taken as text.
                singleQuoteString = String.valueOf(sqrString
                        .charAt(splitCharCtr));
                tempString = tempString + singleQuoteString;
                actualText = actualText + tempString;
                tempString = "";
                ++fontWidthIndex;
            }

            ++splitCharCtr;

        }

        // Adds zeros for a final string that has no number after it.
        if (fontWidthIndex > 0)
        {

            for (fontPosTmp = 0; (fontPosTmp++) < fontWidthIndex;)
                wordCodeWidthArrray.add(new Float(0.0f));

        }

        if (wordCodeWidthArrray != null)
        {
            // One extra trailing slot, left at 0, keeps index + 1 inside the array for the last
            // character.
            TJWidthArray = new float[wordCodeWidthArrray.size() + 1];

            for (int i = 0; i < wordCodeWidthArrray.size(); i++)
                TJWidthArray[i] = ((Float) wordCodeWidthArrray.get(i))
                        .floatValue();

        }
        else
        {
            TJWidthArray = new float[newString.length()];
        }
        return newString;
    }

    /*
     * Removes the flanking parenthesis and decodes CID text where needed
     */
    protected String getTextFromCurly(String preString, boolean tjMode,
            HashMap encodingMap)
            throws PdfException
    {
        // Drops the first and last character of the operand, so an operand shorter than two
        // characters throws. For symbolic fonts with baseEncoding 4, the remaining bytes go
        // through the font's CID decoder, which can also fill encodingMap. In tjMode TJWidthArray
        // becomes all zeros with one slot more than the text, so renderText reads a displacement
        // of 0 for every character.
        String newString = "";
        int len = preString.length();
        newString = preString.substring(1, len - 1);
        if (pdfViewerFont.symbolic && pdfViewerFont.baseEncoding == 4)
        {
            if (pdfViewerFont.isFontProcessorFont())
            {
                newString = ((FontTextDecoder) pdfViewerFont)
                        .getCIDTextForEmbFont(newString, false, encodingMap);
            }
            else
            {
                newString = ((FontTextDecoder) pdfViewerFont)
                        .getCIDTextForNonEmbFont(newString, false,
                                encodingMap);
            }
        }
        if (tjMode)
        {
            TJWidthArray = new float[newString.length() + 1];
        }

        return newString;
    }

    /**
     * Decodes the text of a hex string.
     */
    protected String getTextFromAngle(String preStringTmp, boolean tjMode,
            HashMap encodingMap)
            throws PdfException
    {

        // Spaces, tabs and newlines are removed first, so the hex digits pair up correctly.
        String newString = "";
        String preString = preStringTmp;
        StringBuffer tempBuffer = new StringBuffer();

        for (int t = 0; t < preString.length(); t++)
        {
            if (preString.charAt(t) != ' '
                    && preString.charAt(t) != '\t'
                    && preString.charAt(t) != '\n')
                tempBuffer.append(preString.charAt(t));
        }
        preString = tempBuffer.toString();
        int len = preString.length() - 1;

        if (pdfViewerFont.symbolic && pdfViewerFont.baseEncoding == 4)
        {
            if (pdfViewerFont.isFontProcessorFont())
            {
                newString = ((FontTextDecoder) pdfViewerFont)
                        .getCIDTextForEmbFont(preString, true, encodingMap);
            }
            else
            {

                newString = ((FontTextDecoder) pdfViewerFont)
                        .getCIDTextForNonEmbFont(preString, true, encodingMap);
            }
        }
        else
        {
            // Example: "<4142>" gives "AB". In "<414>" the odd digit is paired with 0, giving 'A'
            // and then 0x40, '@'.
            String tempCIDString = "";
            // Each pair of hex digits gives one character; a missing second
            // digit counts as 0
            for (int i = 1; i < len
                    && preString.charAt(i) != '>'; i++)
            {

                // i moves twice per pair: once here and once in the loop header.
                tempCIDString = tempCIDString + preString.charAt(i++);

                if (preString.charAt(i) != '>')
                {
                    tempCIDString = tempCIDString
                            + String.valueOf(preString.charAt(i));
                }
                else
                {
                    tempCIDString = tempCIDString + '0';
                }
                // Two hex digits always give a value from 0 to 255.
                int cidValue = Integer.parseInt(tempCIDString, 16);

                newString = newString + String.valueOf((char) cidValue);
                tempCIDString = "";
            }
        }
        // As in getTextFromCurly, a standalone hex operand gets an all-zero displacement array
        // with one spare slot.
        if (tjMode)
            TJWidthArray = new float[newString.length() + 1];

        return newString;
    }

    /**
     * Builds the AWT outline of the run's text. Below size 20 the layout is made at size 20 and
     * the outline is scaled by size/20, so 10-point text is scaled by 0.5. Only the branch for
     * size 20 and above adds textRun.position here.
     */
    private Shape createTextOutline(Graphics2D graph, Font font,
            FontRenderContext frc, TextRun textRun)
    {
        Shape textOutline;
        double sz = 0;
        sz = textRun.getFontSize();
        TextLayout textLayout = null;
        if (sz < 20)
        {

            font = font.deriveFont(20.0f);

            textLayout = new TextLayout(textRun.getText(), font, frc);

            textOutline = textLayout.getOutline(AffineTransform
                    .getScaleInstance((sz / 20), (sz / 20)));
        }
        else
        {
            textLayout = new TextLayout(textRun.getText(), font, frc);

            textOutline = textLayout.getOutline(AffineTransform
                    .getTranslateInstance(textRun.position.getX(),
                            textRun.position.getY()));
        }
        return textOutline;
    }

    /**
     * Maps the run's outline through the graphics transform and compares its bounding box with
     * each region in list order, stopping at the first match. A box that equals or lies inside a
     * region counts, as does any overlap with a visible region. Overlap with a hidden region
     * counts only if the overlap falls short of the box height by less than a quarter. Example: a
     * 12-unit-high box overlapped by 9.5 is short by 2.5, under 3, so it is redacted; an overlap
     * of 8 is short by 4, so it is not.
     */
    protected boolean isInsideRedactRegions(TextRun textRun, float xPos)
    {

        Shape selectionOutline = null;

        FontRenderContext frc = graphics.getFontRenderContext();

        if (textRun.isFreeTypeFontText())
        {

            selectionOutline = textRun.getTextOutline();

            // An outline with no size falls back to a box as wide as the advance xPos and as tall
            // as fontAscent * fontSize / 1000.
            if ((selectionOutline.getBounds2D().getWidth() == 0)
                    && (selectionOutline.getBounds2D().getHeight() == 0))
            {
                double yxPos = selectionOutline.getBounds2D().getY();
                selectionOutline = new GeneralPath(new Rectangle2D.Double(
                        selectionOutline.getBounds2D().getX(), yxPos, xPos,
                        (((textRun.fontAscent / 1000.0) * textRun.getFontSize()))));

            }

        }
        else
        {

            // An empty AWT text run counts as outside every region.
            if (textRun.getText().length() == 0)
                return false;

            selectionOutline = createTextOutline(graphics,
                    graphics.getFont(), frc, textRun);

            // The outline is translated by the run's position here as well.
            selectionOutline = ((GeneralPath) selectionOutline)
                    .createTransformedShape(AffineTransform
                            .getTranslateInstance(textRun.position.getX(),
                                    textRun.position.getY()));

            if ((selectionOutline.getBounds2D().getWidth() == 0)
                    && (selectionOutline.getBounds2D().getHeight() == 0))
            {

                // A zero-size AWT outline falls back to the font's string bounds, with the width
                // replaced by the advance xPos.
                Rectangle2D lm = graphics.getFont().getStringBounds(
                        textRun.getText(), frc);
                selectionOutline = new GeneralPath(new Rectangle2D.Double(
                        lm.getX(), lm.getY(), xPos, lm.getHeight()));

            }

        }

        // graphics carries the current text position, so the box lands where the glyph is drawn.
        AffineTransform xForm = graphics.getTransform();

        Rectangle2D selRect = xForm.createTransformedShape(selectionOutline)
                .getBounds2D();
        boolean w = false;
        Rectangle2D tempDocRegion = null;
        for (int sel = 0; sel < redactRegions.size(); sel++)
        {
            tempDocRegion = ((ViewBounds) redactRegions.get(sel)).getBounds();

            if (tempDocRegion.equals(selRect) || tempDocRegion.contains(selRect))
            {
                w = true;
                break;
            }
            else if (tempDocRegion.intersects(selRect)
                    && ((ViewBounds) redactRegions.get(sel)).isVisible())
            {
                w = true;
                break;
            }
            else if (tempDocRegion.intersects(selRect)
                    && !((ViewBounds) redactRegions.get(sel)).isVisible())
            {
                Rectangle2D intersected = tempDocRegion.createIntersection(selRect);

                if (intersected.getHeight() >= selRect.getHeight() || ((selRect.getHeight() - intersected.getHeight()) < (selRect.getHeight() / 4)))
                {
                    w = true;
                    break;
                }

            }
        }

        return w;
    }

    /**
     * Same test for a ready-made rectangle, as used for Type 3 glyphs. A rectangle that is equal
     * to or inside a region counts, and so does overlap with a visible region. Overlap with a
     * hidden region alone never counts, because the quarter-height rule is not applied here.
     */
    protected boolean isInsideRedactRegions(Rectangle2D rect)
    {

        GeneralPath x = (new GeneralPath(rect));

        AffineTransform xForm = graphics.getTransform();
        Rectangle2D selRect = x.createTransformedShape(xForm).getBounds2D();
        boolean w = false;
        Rectangle2D tempDocRegion = null;
        for (int sel = 0; sel < redactRegions.size(); sel++)
        {
            tempDocRegion = ((ViewBounds) redactRegions.get(sel)).getBounds();

            if (tempDocRegion.equals(selRect) || tempDocRegion.contains(selRect))
            {
                w = true;
                break;
            }
            else if (tempDocRegion.intersects(selRect)
                    && ((ViewBounds) redactRegions.get(sel)).isVisible())
            {
                w = true;
                break;
            }

        }
        return w;
    }

    /**
     * Redacts a specific drawing operation by parsing the page content.<br>
     */
    public void showText(String stringText, String lineMarkingOperator)
            throws PdfException, IOException
    {
        // Runs one text-showing operation. The current matrix is set aside and matrix is replaced
        // by FTRmMatrix, the text position. Rendering advances matrix, the advanced value is
        // stored back into FTRmMatrix, and the saved matrix and graphics transform are restored.
        // This keeps the text position separate from the matrix used by other callbacks.
        boolean apply_spacing = false;

        // For the operator tested here, the line move is done first, so FTRmMatrix already points
        // at the new line when it is copied below.
        if (lineMarkingOperator.equals(""))
            processTransformation_SingleQuote();

        AffineTransform oldMatrix = (AffineTransform) matrix.clone();

        matrix = (AffineTransform) FTRmMatrix.clone();

        graphics.setTransform(matrix);

        HashMap encMap = null;
        // encMap is created only for symbolic fonts with baseEncoding 4. The decoders fill it, and
        // renderText uses it to write kept characters.
        if (pdfViewerFont.symbolic && pdfViewerFont.baseEncoding == 4)
        {
            encMap = new HashMap();
            stringText = getActualtext(stringText, encMap);
        }
        else
            stringText = getActualtext(stringText, null);

        // Fonts with baseEncoding 3 are rendered as a Type3Font. apply_spacing becomes true when
        // the first tested operator matches or when either spacing value is non-zero.
        if (pdfViewerFont.baseEncoding == 3)
        {
            // decide whether character and word spacing apply
            if (lineMarkingOperator.equals("")
                    || TcCharSpace != 0 || wordSpace != 0)
            {
                apply_spacing = true;
            }
            else if (lineMarkingOperator.equals("") || lineMarkingOperator
                    .equals(""))
                apply_spacing = false;

            renderType3Text(stringText, lineMarkingOperator, apply_spacing);
            // renderType3Text restores the matrix it changed, so the run's advance is applied here
            // as textWidth times fontMatrix[0] times fontSize. Example: 700 * 0.001 * 10 = 7.
            if (!stringText.equals(""))
                matrix.translate(textWidth * ((Type3Font) pdfViewerFont).getFontMatrix()[0] * fontSize, 0);
        }
        else
            renderText(stringText, lineMarkingOperator, encMap);

        FTRmMatrix = (AffineTransform) matrix.clone();

        matrix = (AffineTransform) oldMatrix.clone();

        graphics.setTransform(matrix);
    }

    /**
     * Images and patterns are left as they are, because these callbacks do nothing.
     */
    public void drawInlineImage(byte[] imageBytes) throws IOException,
            PdfException
    {
        // do nothing
    }

    public void drawImageXObject(PdfStream imageXObjStream,
            boolean isImageMask)
            throws IOException, PdfException
    {
        // do nothing
    }

    public void setGraphicsPattern(PdfDict dict, byte[] data, TilingPattern pat)
            throws IOException, PdfException
    {
        // do nothing
    }

    /**
     * Redacts the form XObject resource which has been painted onto the page.<br>
     */
    public void drawFormXObject(PdfStream formXObjectStream) throws IOException,
            PdfException
    {

        // Replays a form XObject with its own resources. The stream is decompressed, and a prefix
        // that saves the state and applies the form's Matrix is replayed first. The content is
        // then replayed, with replacements collected in a fresh reader. If anything was rewritten,
        // the stream gets the new bytes and a new object number and is added to
        // document.updatedObjects. A decoded trailing sequence is replayed last, and the resources
        // are popped only if they were pushed.
        byte[] redactedStream = null;

        boolean isResources = false;
        PdfDict streamDict = formXObjectStream.getDictionary();

        PdfObject pdfdump = getObject(streamDict
                .getValue(new PdfName("")));
        if (pdfdump != null && pdfdump instanceof PdfDict)
        {
            isResources = true;
            // The form's resource dictionary stays pushed for the whole replay and is popped at
            // the end.
            pushToMiscResourceStack(pdfdump);
        }

        // Decompressing first means the buffer holds the plain operators that the processor parses
        // and that get rewritten.
        decompressStream(formXObjectStream);
        ByteBuffer b = formXObjectStream.getBuffer();

        PdfObject m = getObject(streamDict
                .getValue(new PdfName("")));

        PdfObject b_box = getObject(streamDict
                .getValue(new PdfName("")));

        byte[] shiftedByte = getBytesToRenderBeforeFormXObject(m, b_box);

        // Parse this Xobject
        if (shiftedByte != null)
        {
            processStream(shiftedByte);
        }

        byte[] binaryContent = new byte[b.limit()];

        // This absolute bulk get copies from index 0 without moving the buffer's position.
        b.get(0, binaryContent);

        if (binaryContent != null)
        {
            redactedStream = processStream(binaryContent);
            if (redactedStream != null)
            {

                // The name of the removed entry comes from the decoder. The new buffer holds the
                // uncompressed rewritten bytes.
                formXObjectStream.streamDict.dictMap
                        .remove(new PdfName(""));
                formXObjectStream.streamBuffer = ByteBuffer
                        .wrap(redactedStream);
                // The number comes from document.getNewObjNo, based on the stream's original
                // number, so the rewritten form is stored as a separate object.
                formXObjectStream.objNumber = document.getNewObjNo(document,
                        formXObjectStream.originalObjNo);
                // The list is created on the first rewritten form.
                if (document.updatedObjects == null)
                {
                    document.updatedObjects = new ArrayList();
                }
                document.updatedObjects.add(formXObjectStream);

            }
        }
        // The result of this replay is ignored.
        redactedStream = PdfFilter.decodeString("").getBytes();
        processStream(redactedStream);

        if (isResources)
            popFromMiscResourceStack();
    }

    /**
     * Builds the bytes replayed before a form's content: 'q' and a space, then, when Matrix is an
     * array, its items as text one after another with the decoder's operator appended. Entries 4
     * and 5, the translation, are first replaced with PdfFloat values. The array needs at least
     * six items, because entries 4 and 5 are read unconditionally. The returned array is never
     * null.
     */
    protected byte[] getBytesToRenderBeforeFormXObject(PdfObject matrix,
            PdfObject bbox)
    {

        String prepareToProcessFormXObject = "";
        byte[] matrixStream = null;
        if (matrix != null && matrix instanceof PdfArray)
        {

            PdfArray matrixArray = (PdfArray) matrix;

            List matrixItems = matrixArray.getList();
            float a = ((PdfNumber) matrixItems.get(4)).getFloat();
            float b = ((PdfNumber) matrixItems.get(5)).getFloat();

            matrixItems.set(4, new PdfFloat(a));
            matrixItems.set(5, new PdfFloat(b));

            if (matrixItems.size() > 0)
            {
                for (Iterator iter = matrixItems.iterator(); iter.hasNext();)
                    prepareToProcessFormXObject = prepareToProcessFormXObject
                            + iter.next();

                prepareToProcessFormXObject = prepareToProcessFormXObject
                        + PdfExtGraphicState
                                .decodeXorString("");
            }
            matrixStream = prepareToProcessFormXObject.trim().getBytes();
        }

        ByteArrayOutputStream byteOutStr = new ByteArrayOutputStream();
        // 'q' saves the graphics state in PDF content syntax, so the form's matrix applies inside
        // a saved state.
        byteOutStr.write('q');
        byteOutStr.write((byte) (' '));
        if (matrixStream != null)
        {
            byteOutStr.write(matrixStream, 0, matrixStream.length);
            byteOutStr.write(' ');
        }

        return byteOutStr.toByteArray();
    }

    /**
     * Replays bytes through a new processor whose reader is pushed on textTargetStack. During the
     * replay, text callbacks write their replacements into that reader instead of the page's.
     * Returns the reader's redactedOutput when it holds any bytes, and null when nothing was
     * rewritten or the reader is not a ContentStream.
     */
    private byte[] processStream(byte[] formXobjectContentStream)
            throws IOException, PdfException
    {
        byte[] redactedStreamTemp = null;
        ContentStreamProcessor renderer = new ContentStreamProcessor(this,
                formXobjectContentStream);
        textTargetStack.push(renderer.contentReader);
        renderer.renderContents();
        // The pop matches the push above, so the previous reader becomes the target again.
        textTargetStack.pop();

        if (renderer.contentReader instanceof ContentStream)
        {
            ContentStream contStream = (ContentStream) renderer.contentReader;

            ByteArrayOutputStream buffer = contStream.redactedOutput;

            if (buffer != null && buffer.size() > 0)
            {

                redactedStreamTemp = buffer.toByteArray();
            }

        }
        return redactedStreamTemp;
    }

    /**
     * Lays out every PageTextIndex in resourceMap in ascending key order, the order in which a
     * TreeMap iterates.
     */
    public void endOfPage()
    {
        if (!resourceMap.isEmpty())
        {
            for (Iterator i = resourceMap.values().iterator(); i.hasNext();)
            {
                PageTextIndex pti = (PageTextIndex) i.next();
                pti.layoutText();

            }
        }
    }
}
