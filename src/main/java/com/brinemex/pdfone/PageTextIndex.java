/*
 * Collects a page's text elements keyed by x position, flattens them into one string with a
 * parallel list of character rectangles, and searches that string to return hits with their
 * on-page bounds. addElement must be called for every element first; layoutText then fills text
 * and charBounds, which search and createSearchElement read by shared index. buildText makes a
 * separate, space-padded rendering from each element's charSpaceList, and writeText and appendText
 * put line breaks ahead of it, leaving text and charBounds untouched. Keys are visited in
 * ascending x, so output follows left-to-right position rather than insertion order.
 */
package com.brinemex.pdfone;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An index that contains all the text on a page, together with the ability to search it.
 */

class PageTextIndex {

    /**
     * Filled by layoutText in step with text: each element adds its character rectangles and each
     * inserted separator space adds one rectangle, so createSearchElement reads entry i as the
     * bounds of text char i.
     */
    ArrayList charBounds;
    /**
     * Maps a Double x (left edge of an element's boundingRect) to one PdfPageTextElement or, once
     * a second element shares that exact x, an ArrayList of them in insertion order; every reader
     * must handle both value types.
     */
    SortedMap elementsByX;
    /**
     * X of the first rectangle in charBounds, set by layoutText only when charBounds is non-empty;
     * stays 0 otherwise.
     */
    double firstCharX;

    /**
     * Empty until layoutText runs, so a search before then finds nothing.
     */
    String text;
    int pageIndex;
    double pageWidth;
    /**
     * Tallest element height seen by addElement; starts at 0 and is the default line height for
     * writeText and appendText.
     */
    double maxLineHeight;

    /**
     * Creates a PdfSearchElement containing a search hit at the specified position in the text buffer.
     */

    private PdfSearchElement createSearchElement(int textBufferPosition, String resultString) {
        // Precondition: textBufferPosition plus the match length must not exceed
        // charBounds.size(), or get throws.
        ArrayList charBoundsList = new ArrayList();
        GeneralPath boundingRectGP = new GeneralPath();

        // Each rectangle is cloned, so changing the hit's list leaves the index's own charBounds
        // intact.
        for (int iChars = textBufferPosition; iChars < textBufferPosition + resultString.length(); iChars++) {
            // gather character bounds info
            Rectangle2D bounds = (Rectangle2D) ((Rectangle2D) charBounds.get(iChars)).clone();
            charBoundsList.add(bounds);

            // get bounding rectangle for the entire match
            boundingRectGP.append(bounds, true);
        }
        // The union comes from getBounds2D over all appended rectangles; chars spanning x 10 to 16
        // and 16 to 22, both at y 100 with height 12, give a box at x 10, width 12, height 12.
        boundingRectGP.closePath();
        Rectangle2D boundingRect = boundingRectGP.getBounds2D();

        PdfSearchElement searchElement = new PdfSearchElement(pageIndex, resultString, boundingRect, charBoundsList, new String(text), textBufferPosition, pageWidth);
        return searchElement;
    }

    /**
     * Indicates whether <code>c</code> is an English word break character.
     */

    private boolean isWordBreak(char c) {
        // Only search's whole-word test calls this; hyphens, question marks, digits and letters
        // are not breaks, so in "well-known" a match of "well" is not a whole word.
        switch (c) {
            case 0x20: // space
            case 0x09: // tab
            case ',':
            case ':':
            case ';':
            case '.':
            case '!':
            case '\'':
            case 0x201C: // left double quotation mark
            case '\"':
            case 0x201D: // right double quotation mark
            case 0x2018: // left single quotation mark
            case 0x2019: // right single quotation mark
            case '<':
            case '>':
            case '(':
            case ')':
            case '[':
            case ']':
            case '{':
            case '}':
                return true;
            default:
                return false;
        }
    }

    /**
     * Walks elements in ascending x, turns horizontal gaps into spaces counted in units of each
     * element's scale, and returns the result without touching text or charBounds.
     */
    String buildText() {
        Iterator it = elementsByX.values().iterator();
        StringBuffer sb = new StringBuffer();
        Object o;
        PdfPageTextElement e;
        ArrayList list;

        // -1 means no previous right edge, either at the start or after an element whose
        // charSpaceList yielded no rectangle.
        double lastxPos = -1;
        double currxPos;
        while (it.hasNext()) {
            o = it.next();
            if (o instanceof PdfPageTextElement) {
                e = (PdfPageTextElement) o;
                try {
                    currxPos = ((Rectangle2D) e.charSpaceList.get(0)).getX();
                } catch (ArrayIndexOutOfBoundsException ai) {
                    currxPos = -1;
                }
                if (lastxPos == -1) {
                    // no previous element: pad the gap between the left margin and the start of this element
                    if (currxPos > e.scale) {
                        int nSpaces;
                        // Currx 25 with scale 6 gives ceil(4.17) = 5 leading spaces; at or below
                        // one scale unit nothing is added.
                        nSpaces = (int) Math.ceil(currxPos / e.scale);
                        // a zero scale gives an unusable count
                        if (nSpaces == Integer.MAX_VALUE)
                            nSpaces = (int) Math.ceil(currxPos / PageTextRenderer.spaceWidthForSize((int) e.getScaledFontSize()));
                        for (int k = 0; k < nSpaces; k++)
                            sb.append(' ');
                    }
                } else {
                    if (currxPos != -1) { // pad the gap between 2 elements on the same line
                        Point2D lastRightCorner, currLeftCorner;
                        double gap;
                        lastRightCorner = new Point2D.Double(lastxPos, 0);
                        currLeftCorner = new Point2D.Double(currxPos, 0);
                        // Both points sit on y 0, so gap is the absolute x difference; an element
                        // starting left of the previous right edge still yields a positive gap.
                        gap = currLeftCorner.distance(lastRightCorner);

                        if (gap > e.scale) {
                            int nSpaces;
                            // Previous right edge 40, current start 53, scale 4: gap 13 gives
                            // ceil(3.25) = 4 spaces; a gap of 4 or less adds none.
                            nSpaces = (int) Math.ceil(gap / e.scale);
                            if (nSpaces == Integer.MAX_VALUE)
                                nSpaces = (int) Math.ceil(currxPos / PageTextRenderer.spaceWidthForSize((int) e.getScaledFontSize()));
                            for (int k = 0; k < nSpaces; k++)
                                sb.append(' ');
                        }
                    }
                }
                // When character spacing exceeds the scale, every char is followed by a space, so
                // "ab" becomes "a b ".
                if (e.getTextState().getCharSpace() > e.scale) {
                    for (int c = 0; c < e.text.length(); c++) {
                        sb.append(e.text.charAt(c));
                        sb.append(' ');
                    }
                } else {
                    sb.append(e.text);
                }
                try {
                    // The right edge of the last char box is the reference for the next gap.
                    lastxPos = ((Rectangle2D) e.charSpaceList.get(e.charSpaceList.size() - 1)).getX() + ((Rectangle2D) e.charSpaceList.get(e.charSpaceList.size() - 1)).getWidth();
                } catch (ArrayIndexOutOfBoundsException ai) {
                    lastxPos = -1;
                }
            } else { // elements sharing the same x position
                // Elements sharing one x get the same padding in list order; unlike layoutText,
                // lastxPos is not reset, so each measures its gap from the previous element's
                // right edge.
                list = (ArrayList) o;
                for (int i = 0; i < list.size(); i++) {
                    e = (PdfPageTextElement) list.get(i);
                    try {
                        currxPos = ((Rectangle2D) e.charSpaceList.get(0)).getX();
                    } catch (ArrayIndexOutOfBoundsException ai) {
                        currxPos = -1;
                    }
                    if (lastxPos == -1) {
                        // no previous element: pad the gap between the left margin and the start of this element
                        if (currxPos > e.scale) {
                            int nSpaces;
                            nSpaces = (int) Math.ceil(currxPos / e.scale);
                            if (nSpaces == Integer.MAX_VALUE)
                                nSpaces = (int) Math.ceil(currxPos / PageTextRenderer.spaceWidthForSize((int) e.getScaledFontSize()));
                            for (int k = 0; k < nSpaces; k++)
                                sb.append(' ');
                        }
                    } else {
                        if (currxPos != -1) { // pad the gap between 2 elements on the same line
                            Point2D lastRightCorner, currLeftCorner;
                            double gap;
                            lastRightCorner = new Point2D.Double(lastxPos, 0);
                            currLeftCorner = new Point2D.Double(currxPos, 0);
                            gap = currLeftCorner.distance(lastRightCorner);

                            if (gap > e.scale) {
                                int nSpaces;
                                nSpaces = (int) Math.ceil(gap / e.scale);
                                if (nSpaces == Integer.MAX_VALUE)
                                    nSpaces = (int) Math.ceil(currxPos / PageTextRenderer.spaceWidthForSize((int) e.getScaledFontSize()));
                                for (int k = 0; k < nSpaces; k++)
                                    sb.append(' ');
                            }
                        }
                    }
                    if (e.getTextState().getCharSpace() > e.scale) {
                        for (int c = 0; c < e.text.length(); c++) {
                            sb.append(e.text.charAt(c));
                            sb.append(' ');
                        }
                    } else {
                        sb.append(e.text);
                    }
                    try {
                        lastxPos = ((Rectangle2D) e.charSpaceList.get(e.charSpaceList.size() - 1)).getX() + ((Rectangle2D) e.charSpaceList.get(e.charSpaceList.size() - 1)).getWidth();
                    } catch (ArrayIndexOutOfBoundsException ai) {
                        lastxPos = -1;
                    }
                }
            }

        }
        return sb.toString();
    }

    /**
     * Starts with empty text and charBounds and maxLineHeight 0; elements are added and layoutText
     * called before searching.
     */
    PageTextIndex(int pageIndex, double pageWidth) {
        this.pageIndex = pageIndex;
        this.pageWidth = pageWidth;
        elementsByX = new TreeMap();
        text = "";
        charBounds = new ArrayList();
    }

    /**
     * Searches for the specified text within the text of the page that this index represents.
     *
     * @return a List of PdfSearchElement objects for each matched substring.
     */

    List search(String inputString, int searchType, int searchFlags) throws PdfException, IOException {
        // Bit 1 turns on case matching and bit 2 whole-word matching; flags 3 give both, 0 a
        // case-insensitive substring search.
        boolean matchCase = (searchFlags & 1) != 0;
        boolean wholeWord = (searchFlags & 2) != 0;

        ArrayList searchResultList = new ArrayList();
        PdfSearchElement searchElement = null;

        // searchType 1 selects regular expressions; any other value runs a literal search.
        switch (searchType) {
            case 1: { // regular expression search
                String searchText = text;
                String pattern = inputString;
                int startIndex = 0;
                int compileFlags = 0;
                if (!matchCase) {
                    compileFlags = Pattern.CASE_INSENSITIVE;
                }
                // An invalid pattern makes Pattern.compile throw the unchecked
                // PatternSyntaxException, which escapes search.
                Pattern regExpSearchPattern = Pattern.compile(pattern, compileFlags);
                Matcher matcher = regExpSearchPattern.matcher(searchText);

                String resultString;
                int searchStringOffsetInPage;
                do {
                    // find(startIndex) resets the matcher and scans from startIndex, and the next
                    // start is past this match, so hits never overlap: "aaa" with pattern "aa"
                    // gives only offset 0.
                    if (!matcher.find(startIndex))
                        break;
                    searchElement = null;
                    resultString = matcher.group();
                    searchStringOffsetInPage = matcher.start();

                    // patterns such as "\d*" may match an empty string, which is skipped
                    if (!resultString.equals("")) {

                        if (wholeWord) { // the chars before & after the match must be word breaks or the text bounds

                            boolean isWholeWord = false;
                            int searchEndIndex = searchStringOffsetInPage + resultString.length();

                            // In "a cat." a match of "cat" at offset 2 has a space before it and
                            // '.' at 5 after it, so it passes; in "scatter" it fails on the
                            // preceding 's'.
                            if (searchStringOffsetInPage == 0 || isWordBreak((char) text.charAt(searchStringOffsetInPage - 1))) {
                                if (searchEndIndex >= text.length())
                                    isWholeWord = true;
                                else
                                    isWholeWord = isWordBreak((char) text.charAt(searchEndIndex));
                            }

                            if (isWholeWord) { // if whole words
                                searchElement = createSearchElement(searchStringOffsetInPage, resultString);
                            }

                        } else { // not whole words
                            searchElement = createSearchElement(searchStringOffsetInPage, resultString);
                        }

                        if (searchElement != null)
                            searchResultList.add(searchElement);
                    }
                    // step past empty matches so that the search advances
                    startIndex = searchStringOffsetInPage + Math.max(resultString.length(), 1);
                } while (startIndex < searchText.length());
                return searchResultList;
            }

            default: {
                String searchText = text;
                String pattern = inputString;

                // handle matchcase
                if (!matchCase) {
                    // Lowercasing both sides makes indexOf case-insensitive while offsets still
                    // index the original text.
                    searchText = searchText.toLowerCase();
                    pattern = pattern.toLowerCase();
                }

                String searchStringInPage;
                // an empty search string matches nothing, as empty regex matches are skipped
                int searchStringOffsetInPage = inputString.length() == 0 ? -1 : searchText.indexOf(pattern);
                while (searchStringOffsetInPage != -1) {
                    searchElement = null;

                    // Taken from text, not searchText, so a case-insensitive hit reports the
                    // page's real letters, e.g. pattern "pdf" returns "PDF".
                    searchStringInPage = text.substring(searchStringOffsetInPage, searchStringOffsetInPage + inputString.length());

                    if (wholeWord) { // the chars before & after the match must be word breaks or the text bounds
                        boolean isWholeWord = false;
                        int searchEndIndex = searchStringOffsetInPage + searchStringInPage.length();

                        if (searchStringOffsetInPage == 0 || isWordBreak((char) text.charAt(searchStringOffsetInPage - 1))) {
                            if (searchEndIndex >= text.length())
                                isWholeWord = true;
                            else
                                isWholeWord = isWordBreak((char) text.charAt(searchEndIndex));
                        }

                        if (isWholeWord) { // if whole words
                            searchElement = createSearchElement(searchStringOffsetInPage, searchStringInPage);
                        }

                    } else { // not whole words
                        searchElement = createSearchElement(searchStringOffsetInPage, searchStringInPage);
                    }

                    if (searchElement != null)
                        searchResultList.add(searchElement);

                    // Resumes after the whole match, so "aaaa" searched for "aa" yields offsets 0
                    // and 2 only.
                    searchStringOffsetInPage = searchText.indexOf(pattern, searchStringOffsetInPage + inputString.length());
                }
                break;
            }
        }
        return searchResultList;
    }

    /**
     * Emits enough CRLF lines to cover pageWidth minus minHeight at the chosen line height, then
     * the buildText output; pageWidth 800 and minHeight 740 give 60, and line height 11 gives
     * 5.45, floor 5, fraction 0.45 so 6 lines, while 12 gives exactly 5.
     */
    void writeText(Writer w, double minHeight, double maxHeight, boolean computeRectangularRepresentation) throws IOException {
        int nLines;
        minHeight = pageWidth - minHeight;
        double lineHeight = maxLineHeight;
        // A non-zero maxHeight can only lower the line height; a larger one is ignored, unlike
        // appendText.
        if (maxHeight != 0 && maxHeight < maxLineHeight) {
            lineHeight = maxHeight;
        }
        double tt = minHeight / lineHeight;

        nLines = (int) (minHeight / lineHeight);
        // Rounds up only when the leftover is at least a tenth of a line, so 5.05 stays 5.
        if (tt - nLines >= 0.1)
            nLines++;

        // A zero count becomes one, so a distance under one line still gets a break.
        if (nLines == 0)
            nLines = 1;

        // Rectangular mode caps the break count at two.
        if (computeRectangularRepresentation && nLines > 2)
            nLines = 2;

        for (int iLevel = 0; iLevel < nLines; iLevel++) {
            w.write("\r\n");
        }
        w.write(buildText());
    }

    public String toString() {
        if (text != null)
            return text;
        else
            return super.toString();
    }

    /**
     * The first element at an x is stored bare, the second turns the slot into an ArrayList, and
     * later ones append to it.
     */
    void addElement(PdfPageTextElement e) {
        double x = e.boundingRect.getX();
        Object o = elementsByX.get(new Double(x));
        ArrayList list;

        if (o == null) {
            elementsByX.put(new Double(x), e);
        } else {
            if (o instanceof PdfPageTextElement) {
                list = new ArrayList();
                list.add(o);
                list.add(e);

                elementsByX.put(new Double(x), list);
            } else {
                list = (ArrayList) o;
                list.add(e);
            }
        }
        // maxLineHeight only grows, so it holds the tallest element added so far.
        if (this.maxLineHeight < e.getBoundingRect().getHeight()) {
            maxLineHeight = e.getBoundingRect().getHeight();
        }
    }

    /**
     * Builds text and charBounds together in ascending x. Between consecutive single elements it
     * inserts one space, with a zero-height rectangle spanning the gap from the previous right
     * edge, when font size changes or the gap exceeds scale; grouped elements are joined with no
     * separators. charBounds is appended to, not cleared, so the two stay aligned only if this
     * runs once after all elements are added.
     */
    void layoutText() {

        Iterator it = elementsByX.values().iterator();
        StringBuffer sb = new StringBuffer();
        Object o;
        PdfPageTextElement e;
        ArrayList list;

        float lastFontSize = 0;
        double lastxPos = -1;
        double currxPos;
        while (it.hasNext()) {
            o = it.next();
            if (o instanceof PdfPageTextElement) {
                e = (PdfPageTextElement) o;
                try {
                    currxPos = ((Rectangle2D) e.charBoundingRects.get(0)).getX();
                } catch (IndexOutOfBoundsException ai) {
                    currxPos = -1;
                }
                if (lastxPos != -1 && currxPos != -1) { // check for a gap between 2 elements on the same line
                    Point2D lastRightCorner, currLeftCorner;
                    double gap;
                    lastRightCorner = new Point2D.Double(lastxPos, 0);
                    currLeftCorner = new Point2D.Double(currxPos, 0);
                    gap = currLeftCorner.distance(lastRightCorner);

                    // A font size change always adds a space, even when elements touch; otherwise
                    // a gap of 3 with scale 5 joins the two elements.
                    if (e.getFontSize() != lastFontSize) {
                        sb.append(' ');
                        charBounds.add(new Rectangle2D.Double(lastxPos, e.boundingRect.getY(), gap, 0));
                    } else if (gap > e.scale) {
                        sb.append(' ');
                        charBounds.add(new Rectangle2D.Double(lastxPos, e.boundingRect.getY(), gap, 0));
                    }
                }

                sb.append(e.text);

                charBounds.addAll(e.getCharBoundingRects());

                try {
                    lastxPos = ((Rectangle2D) e.charBoundingRects.get(e.charBoundingRects.size() - 1)).getX() + ((Rectangle2D) e.charBoundingRects.get(e.charBoundingRects.size() - 1)).getWidth();
                } catch (ArrayIndexOutOfBoundsException ai) {
                    lastxPos = -1;
                }
                lastFontSize = e.getFontSize();
            } else { // elements sharing the same x position
                // Resetting lastxPos means neither the group nor the single element after it gets
                // a separator space.
                lastxPos = -1;
                lastFontSize = 0;
                list = (ArrayList) o;
                int g = 0;
                for (int i = 0; i < list.size(); i++) {
                    // g advances with i, so each listed element is visited once in list order.
                    e = (PdfPageTextElement) list.get(g);
                    sb.append(e.text);
                    charBounds.addAll(e.getCharBoundingRects());
                    g++;
                }
            }

        }
        text = sb.toString();

        if (!charBounds.isEmpty())
            firstCharX = ((Rectangle2D) charBounds.get(0)).getX();
    }


    /**
     * Same line-count rule as writeText, except a zero maxHeight falls back to maxLineHeight while
     * any other value is used as given, the fraction must exceed 0.1 rather than reach it, and
     * there is no two-line cap; each CRLF and the text go into outList as separate entries.
     */
    void appendText(ArrayList outList, double minHeight, double maxHeight) throws IOException {
        minHeight = pageWidth - minHeight;
        if (maxHeight == 0) {
            maxHeight = maxLineHeight;
        }
        // A distance of 60 with maxHeight 12 gives exactly 5, so five CRLF entries precede the
        // text.
        double tt = minHeight / maxHeight;

        int nLines = (int) (minHeight / maxHeight);
        if (tt - nLines > 0.1)
            nLines++;

        if (nLines == 0)
            nLines = 1;

        for (int iLevel = 0; iLevel < nLines; iLevel++) {
            outList.add("\r\n");
        }
        outList.add(buildText());
    }
}
