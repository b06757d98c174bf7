/*
 * Builds PDF form XObject appearance streams for push buttons, text fields, combo boxes and list
 * boxes; getAppearance picks the builder by the field's type code. Each builder measures the field
 * rectangle, swaps width and height for 90 or 270 degree rotation, and reads font name, size and
 * color from the default-appearance string. It computes a size when none is given, then wraps the
 * appended content in a dictionary with BBox, Matrix, Type, Subtype, Length and, when set,
 * Resources. The acroForm dictionary read by the constructor is shared state for Resources and
 * font lookup. Builders also write back into fields, clamping borderWidth and, for text fields,
 * rewriting textValue.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.readers.T1PFBReader;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Generates appearance streams for form fields.
 */
class FormAppearanceGenerator {
    
	/**
	 * Resolved in the constructor from one entry of the catalog's AcroForm dictionary; stays null
	 * when the catalog has no AcroForm. When non-null it is put as Resources in every appearance
	 * stream, and getFont and computeFontSizeForField read its Font entry to find the field's
	 * font; when null both fall back to Helvetica.
	 */
	PdfDict acroForm;
	
	/* Index of the longest string in the list (multi line field) */
	private int indexOfLongest(String []disDetails) {
		// The strict comparison keeps the earliest of equally long entries, so {"ab", "abcd",
		// "wxyz"} gives 1; an empty array, or one holding only empty strings, gives 0.
		int position = 0;
		int length = 0;
		for (int i =  0; i < disDetails.length; i++) {
			if (length < disDetails[i].length()) {
				length = disDetails[i].length();
				position = i;
			}
		}
		return position;
	}
    
	
	/* 
	 Computes the font size to fit the text in the field.
	 */
	private float computeFontSize(String displayText, int noOfLines, String fontStr, float fontSize, float bbWidth, float bbHeight, PdfFormField field, PdfPage page) throws  IOException, PdfException {
		
		// The border is taken off both sides of the given width; the result is the width the text
		// must fit into.
		float maxWidth = (float) (bbWidth - field.borderWidth*2);
		float minFontSize = 5f;
		float padding = 1;
		 
		// The incoming fontSize is discarded: the search starts one unit below the box height,
		// e.g. 19 for a box 20 high.
		fontSize = bbHeight - padding;
		// Measurement uses Helvetica whatever fontStr names, with the size truncated to an int for
		// the font.
		PdfFont font = PdfFont.create("Helvetica", (int)fontSize, 0);
		double width;
		// Shrinks the size one unit at a time and remeasures until the text is no wider than
		// maxWidth; each setSize truncates the float size, so a fractional start such as 19.5 is
		// measured at 19.
		for (width = font.getWidth(displayText, 1);
		  width > maxWidth; width = font.getWidth(displayText, 1)) {
			
			fontSize--;
			font.setSize((int)fontSize);
		}

		// multi-line case
		if (noOfLines > 0)
			fontSize = fontSize/noOfLines;
		
		// ensure minimum font size
		if (fontSize < minFontSize)
			fontSize = minFontSize;
		// Worked through: a box 20 high whose text first fits at 19 gives 19 for one line and
		// about 6.33 for three; for two lines fitting at 9 the quotient 4.5 is raised to the 5
		// minimum.
		return fontSize;
	}

	
	/* 
	 Creates appearance streams for listbox fields.
     */
    private PdfStream createListBoxAppearance(PdfFormListBox pdfFormListBox, PdfPage page) throws  IOException, PdfException {

    	// Draws background and border, highlights selected rows, then writes each display string
    	// on its own row from the top; when the rows overflow the box, the content is shifted so
    	// that the lowest selected row, or else the last full window of rows, comes into view.
    	StringBuffer buffer = new StringBuffer();
    	String daColor = null, fontStr = null;
    	float width, height;
    	String defaultAppearance = "";

		PdfStream appStream;
    	Hashtable streamDict = null;
    	
    	// Extract line color, background color, and border width
    	if (pdfFormListBox.borderWidth < 0)
    		pdfFormListBox.borderWidth = 0;
    	// Negative widths become 0 and fractions are dropped, e.g. 2.7 becomes 2.0; this is
    	// written back into the field, so later calls see the floored value.
    	pdfFormListBox.borderWidth = Math.floor(pdfFormListBox.borderWidth);

        // Rect entries are read as x1, y1, x2, y2; the absolute difference makes width and height
        // independent of which corner comes first.
        width = (float) Math.abs(((PdfNumber)pdfFormListBox.rect.getList().get(2 /*x2*/)).getFloat() -
        	((PdfNumber)pdfFormListBox.rect.getList().get(0 /*x1*/)).getFloat());

        height = (float) Math.abs(((PdfNumber)pdfFormListBox.rect.getList().get(3 /*y2*/)).getFloat() -
    	((PdfNumber)pdfFormListBox.rect.getList().get(1 /*y1*/)).getFloat());
        
        // Swap height and width for rotated fields
    	if (pdfFormListBox.rotation == 270 || pdfFormListBox.rotation == 90) {
    		// For 90 or 270 degree rotation the box is laid out with width and height exchanged,
    		// so a rect 20 wide and 100 tall becomes a 100 by 20 box.
    		float temp = width;
    		width = height;
    		height = temp;
    	}
    	
		// Extract font and text color
    	defaultAppearance = T1PFBReader.decodeString("");
    	
    	float fontSize = 0f;
    	StringBuffer sb = new StringBuffer();
    	// The one-element array lets parseFontAndSize hand back a size; it stays 0 when the
    	// default-appearance string is absent, blank or has no parsable integer size, and 0 later
    	// means a size must be computed.
    	float[] sizeHolder = new float[] {fontSize};
    	parseFontAndSize(pdfFormListBox.defaultAppearance, sb, sizeHolder);
    	
    	fontStr = sb.toString();
       	if (fontStr == null || fontStr.trim().equals("")) {
    		fontStr = PdfSearchElement.decodeString("");
    	}
    	fontSize = sizeHolder[0];
    	// A null from parseColorOperands, meaning no color could be read, is replaced by a fixed
    	// default color string.
    	daColor = parseColorOperands(pdfFormListBox.defaultAppearance);
    	if (daColor == null)
    		daColor = T1PFBReader.decodeString("");
	
    	// getDisplayStrings returns at least one entry, so the index from indexOfLongest below
    	// stays in range.
    	String []disDetails = getDisplayStrings(pdfFormListBox); // display details
    	
    	String []disDetailsClone = (String [])disDetails.clone();
    	int pos = indexOfLongest(disDetailsClone);
    	int noOfLines = disDetailsClone.length;
    	
    	// Only a zero size from the default appearance triggers fitting; the longest display
    	// string and the number of entries drive it, so more entries give a smaller size.
    	if (fontSize == 0.0f) {
    		fontSize = computeFontSizeForField(disDetailsClone[pos], noOfLines, fontStr, width, height, pdfFormListBox, page);
    		}
    	
    	// The cap applies to parsed and computed sizes alike, so a default appearance asking for
    	// 18 is drawn at 12.
    	if (fontSize > 12.0f)
    		fontSize = 12f;
		
    	// highlight color - light blue
		Color highLightColor = new Color(173, 216, 230);
		// Rows are highlighted light blue unless the background is that same color (getRGB also
		// compares alpha), in which case light gray is used so the highlight stays visible.
		if (pdfFormListBox.backgroundColor != null && highLightColor.getRGB() == pdfFormListBox.backgroundColor.getRGB()) {
			highLightColor = Color.lightGray;
		}
    	
    	int selectedPos[] = null;
    	int startPointer = 0;
    	// When the rows do not fit, only floor(height / fontSize) of them show; the list starts at
    	// the lowest selected index if that many rows remain from there, else at the last full
    	// window. With 10 items, size 12 and height 50, 4 rows show: lowest selection 3 starts at
    	// 3 (3 + 4 - 1 = 6 < 10), lowest selection 8 starts at 6.
    	if (pdfFormListBox.getSelectedIndices().size() > 0) {
        	if (disDetailsClone.length * fontSize > height) {
        		int noOfData = (int)(height/fontSize);
        		int indx[] = null;
        		
        		if (pdfFormListBox.getSelectedIndices() != null && pdfFormListBox.getSelectedIndices().size() > 0) {
     	        	indx = new int[pdfFormListBox.getSelectedIndices().size()];
     	       
		        	for (int i=0; i < pdfFormListBox.getSelectedIndices().size(); i++) {
		        		indx[i] = ((PdfNumber)pdfFormListBox.getSelectedIndices().get(i)).getInt();
		        	}
     	       }
     	    else {
     	       indx = new int[0];
     	    }
     	        	
		        // Sorting makes indx[0] the lowest selected index, which picks the first visible
		        // row.
		        Arrays.sort(indx); 
		       	selectedPos = indx;
		      	if (indx[0] + noOfData - 1 < disDetails.length) {
					startPointer = indx[0];
		      	}
		      	else {
		      		if (disDetails.length - noOfData < 0) {
		      			startPointer = 0;
		      		}
		      		else {
		      			startPointer =  disDetails.length - noOfData;
		      		}
		      	}
	      }
        	else {
        		// When all rows fit, startPointer stays 0; the indices are copied in the given
        		// order and sorted later before highlighting.
        		if (pdfFormListBox.getSelectedIndices() != null && pdfFormListBox.getSelectedIndices().size() > 0) {
     	        	selectedPos = new int[pdfFormListBox.getSelectedIndices().size()];
     	       
		        	for (int i=0; i < pdfFormListBox.getSelectedIndices().size(); i++) {
		        		selectedPos[i] = ((PdfNumber)pdfFormListBox.getSelectedIndices().get(i)).getInt();
		        	}
     	       }
     	    else {
     	       selectedPos = new int[0];
     	    }
        	}
           }
		
    	// Construct appearance stream dictionary
		List list = new ArrayList();
		// BBox spans the possibly swapped box from the origin.
		list.add(new PdfInteger(0));
		list.add(new PdfInteger(0));
		list.add(new PdfFloat(width));
		list.add(new PdfFloat(height));
		streamDict = new Hashtable();
		streamDict.put(new PdfName("BBox"), new PdfArray(list));
		
		// Fill Matrix
		switch (pdfFormListBox.getRotationForAppearance(page)) {
			case 90:
				// [0 1 -1 0 height 0] maps a point (x, y) to (height - y, x).
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, 1, -1, 0, height, 0}));
				break;
			case 180:
				// Maps (x, y) to (width - x, height - y), a half turn within the same box.
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{-1, 0, 0, -1, width, height}));
				break;    		
			case 270:
				// Maps (x, y) to (y, width - x).
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, -1, 1, 0, 0, width}));
				break;
			case 0:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{1, 0, 0, 1, 0, 0}));
				break;
		}
		
		// The same acroForm object is put into each stream.
		if (acroForm != null)
			streamDict.put(new PdfName("Resources"), acroForm);
		streamDict.put(new PdfName("Type"), new PdfName("XObject"));
		streamDict.put(new PdfName("Subtype"), new PdfName("Form"));
		
		// Text starts one unit inside the border. For a single row dy puts the baseline a quarter
		// of the font size below the inner middle: height 20, border 1 and size 12 give 9 - 3 = 6.
		double dx = pdfFormListBox.borderWidth + 1;
    	double dy = ((height - pdfFormListBox.borderWidth*2)/2.0 - fontSize/4);
		
    	// With several rows dy is the first row's baseline one font size below the inner top, e.g.
    	// 50 - 2 - 12 = 36; scrolling raises it by startPointer rows, so startPointer 3 at size 12
    	// gives 72 and row 3 lands where row 0 would be.
    	if (disDetails.length >1) {
    		dy = height - (pdfFormListBox.borderWidth*2) - fontSize;
    		if (startPointer > 0) {
    			dy += startPointer*fontSize;
    		}
    	}
		// Construct appearance stream
    	buffer.append("");
		// A background fill is written in every case, white when the field has no background
		// color.
		if (pdfFormListBox.backgroundColor != null) {
			buffer.append(' ' + colorToString(pdfFormListBox.backgroundColor) + PdfSearchElement.decodeString(""));
		}
		else { // default background is white
			buffer.append(' ' + colorToString(Color.WHITE) + T1PFBReader.decodeString(""));
		}
		if (pdfFormListBox.borderColor != null)
			buffer.append(' ' + colorToString(pdfFormListBox.borderColor) + PdfSearchElement.decodeString(""));
		
		// Widths above 1 are doubled minus 2, e.g. 3 becomes 4 and 2 stays 2, while 0 and 1 are
		// kept; the width operand is truncated to an int and the rectangle is inset by this width
		// on every side, so a 100 wide box with width 4 gives a 92 wide rectangle starting at 4.
		float borderWidth = (float) pdfFormListBox.borderWidth;
		if (borderWidth > 1)
			borderWidth = (float) pdfFormListBox.borderWidth * 2 - 2;
		buffer.append((int)borderWidth + T1PFBReader.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
				(height - borderWidth*2) + PdfSearchElement.decodeString(""));
		
		// The painting operator depends on which of background and border colors are set, with a
		// separate choice for each of the four combinations.
		if (pdfFormListBox.backgroundColor == null && pdfFormListBox.borderColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else if (pdfFormListBox.backgroundColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else if (pdfFormListBox.borderColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else
			buffer.append(PdfSearchElement.decodeString(""));
		
		// A second rectangle with the same inset follows the painting operator.
		buffer.append((int)borderWidth + T1PFBReader.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + PdfSearchElement.decodeString(""));
		buffer.append(T1PFBReader.decodeString(""));
		

		
		// select state highlight
		if(selectedPos != null && selectedPos.length > 0) {
		
			// Each selected row gets a fontSize-high rectangle across the inner width at y = dy -
			// index * fontSize; with dy 72 and size 12, index 3 is drawn at 36 and index 4 at 24.
			Arrays.sort(selectedPos);
		String selHighlight = "" + PdfSearchElement.decodeString("");
		selHighlight += ' ' + colorToString(highLightColor) + T1PFBReader.decodeString("");
		
		double x = (pdfFormListBox.borderWidth + 1);
		double width1 =  (width - pdfFormListBox.borderWidth*2);
		double height1 = fontSize;
		
		double y = 0.0;
		
		for (int m=0; m < selectedPos.length; m++) {
			y = dy - selectedPos[m]*fontSize;
			selHighlight += " " + x + ' ' + y + ' ' + width1 + ' ' + height1 + PdfSearchElement.decodeString("");
		}
		buffer.append(selHighlight + T1PFBReader.decodeString(""));
		}
		// Text
		if (pdfFormListBox.getValue() != null) {
			buffer.append(PdfSearchElement.decodeString(""));
			buffer.append(T1PFBReader.decodeString(""));
			// Font resource name, size, color operands, size again and the start offset dx, dy
			// follow one another in this order.
			buffer.append(' ' + fontStr);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(' ' + daColor);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(" " + dx + ' ' + dy + ' ' + "");

	    	if (disDetails.length >1) {
	    		for (int i = 0; i < disDetails.length; i++) {
	    			
	    			// Each row is escaped and written as a literal string; a row separator goes
	    			// between consecutive rows but not after the last.
	    			buffer.append(' ' + PdfString.toLiteral(PdfString.escape(disDetails[i])));
	    			buffer.append(PdfSearchElement.decodeString(""));
	    			if (i+1 < disDetails.length)
	    				buffer.append(T1PFBReader.decodeString(""));
	    		}
	    	}
	    	else if (disDetails.length ==1) {
	         String finalString =  disDetails[0];
	    		buffer.append(' ' + PdfString.toLiteral(PdfString.escape(finalString)));
	    		buffer.append(PdfSearchElement.decodeString(""));
	    	}
	    	else {
	    		String strValue = pdfFormListBox.getValue();
	    		String finalString = strValue.replace('\r', ' ');
	    		buffer.append(' ' + PdfString.toLiteral(PdfString.escape(finalString)));
	    		buffer.append(T1PFBReader.decodeString(""));
	    	}
	    	
	    	buffer.append(PdfSearchElement.decodeString(""));	
		}

		// getBytes uses the platform default charset, and Length is taken from these same bytes,
		// so the two agree.
		byte fillStreamData[] = buffer.toString().getBytes();
		ByteBuffer newBuffer = ByteBuffer.wrap(fillStreamData);	
		streamDict.put(new PdfName("Length"), new PdfInteger(fillStreamData.length));	
		PdfDict fillStreamDict = new PdfDict(streamDict);
		// ByteBuffer.wrap shares the array rather than copying it.
		return appStream = new PdfStream(fillStreamDict, newBuffer);			
    }

    
	/**
	 * Reads the catalog's AcroForm entry, resolves it, then resolves one entry of that dictionary
	 * into acroForm. Without an AcroForm entry acroForm stays null, which makes every builder omit
	 * Resources and measure with Helvetica.
	 */
	public FormAppearanceGenerator(PdfDocument doc) throws  IOException, PdfException{
		// Get AcroForm
		PdfObject value;
		if ((value = doc.catalog.catalogDict.getValue(new PdfName("AcroForm"))) != null) {
			value = doc.reader.resolve(value);
			PdfDict acroFormDict;
			// The assignment inside the test checks the resolved value for null before it is read.
			if ((acroFormDict = (PdfDict)value) != null) {
				value = acroFormDict.getValue(new PdfName(""));
				value = doc.reader.resolve(value);
				acroForm = (PdfDict)value;
			}
		}
	}

	
	/* decodes hex-coded text, or maps it to CID text for symbolic fonts */
	protected String getTextFromAngle(String text, PdfFontBase fontBase) throws  PdfException {
		
		// Characters are taken in pairs as hex digits from index 1, past the opening character, up
		// to '>'; a symbolic font with baseEncoding 4 instead hands the whole stripped text to
		// FontTextDecoder. last is measured on the text before stripping.
		String pref = "";
		String input = text;
		int last = text.length()-1;
		String central = "";
		int i = 0;
		i++;
		
		// drop white space
		StringBuffer stripped = new StringBuffer();
		// Spaces, tabs and newlines are removed so that digit pairs split by whitespace still join
		// up; carriage returns are kept.
		for (int k = 0; k < input.length(); k++) {
			char ch = input.charAt(k);
			if (ch != ' ' && ch != '\t' && ch != '\n')
				stripped.append(ch);
		}
		String runs = stripped.toString();
		
		String sourceText;
		if (fontBase.symbolic && fontBase.baseEncoding ==4){
			if (fontBase.isFontProcessorFont()){
				sourceText = ((FontTextDecoder) fontBase).getCIDTextForEmbFont(runs, true, null);
			}
			else{
				sourceText = ((FontTextDecoder)fontBase).getCIDTextForNonEmbFont(runs, true, null);
			}
		}
		else{
			// Two digits make one char; an odd last digit before '>' is padded with '0'. Stripped
			// "<414>" gives 0x41 then 0x40, so the result is "A@".
			while (i < last && runs.charAt(i) != '>'){
				String tmp = pref + runs.charAt(i);
				i++;
				if (runs.charAt(i)!='>'){
					tmp = tmp + runs.charAt(i);
				}
				else{
					tmp = tmp + '0';
				}
				// Integer.parseInt throws NumberFormatException on any non-hex digit, and it is
				// not caught here.
				int value = Integer.parseInt(tmp,16);
				i++;
				central = central + (char)value;
				pref = "";
			}
			sourceText = central;
		}
		return sourceText;
	}
	
	/* get display strings of a listbox field */
	private String[] getDisplayStrings(PdfFormListBox field) {
		// An absent or empty display list yields a single empty string, so callers can always
		// index entry 0.
		if (field.getDisplayValues() == null || field.getDisplayValues().size() ==0) {
			return new String[]{new String("")};
		}
		
		String strArray[] = new String[field.getDisplayValues().size()];
		for (int j =0; j < field.getDisplayValues().size(); j++) {
			
			// Entries are either strings or lists whose element 1 is the display text; a list with
			// fewer than two elements leaves that slot null.
			if (field.getDisplayValues().get(j) instanceof String) {
				strArray[j] = (String)field.getDisplayValues().get(j);
			}
			else {
				ArrayList list = (ArrayList)field.getDisplayValues().get(j);
				if (list != null && list.size() > 1)
					strArray[j] = (String)list.get(1);
			}
			
		}
		return strArray;
	}
	
	
	// get the font for use in form field
	private Object getFont(String daFont, float fontSize, PdfPage page) throws  IOException, PdfException {

			
		// With no acroForm, no Font dictionary in it, or no entry for the requested name, a
		// Helvetica font at the int-truncated size is returned.
		if (acroForm == null) {
			
				return PdfFont.create("Helvetica", (int)fontSize, 0);
				}
		
		PdfDict fontDic = (PdfDict)page.originDoc.reader.resolve(acroForm.getValue(new PdfName("Font")));
		PdfFontBase userFont = null;
		if (fontDic != null) {
			// The first character of daFont is dropped before lookup, so "/Helv" is looked up as
			// "Helv".
			PdfDict fontDict = (PdfDict)page.originDoc.reader.resolve(fontDic.getValue(new PdfName(daFont.substring(1))));

			if (fontDict == null)
				return PdfFont.create("Helvetica", (int)fontSize, 0);
			else {
					// A font found in the AcroForm is built by ViewerFontBuilder; the return type
					// is Object, so callers test for PdfFontBase or PdfFont, and the builders
					// dispose a PdfFontBase when done.
					ViewerFontBuilder fb = new ViewerFontBuilder(daFont, fontSize, fontDict, page);
					userFont = fb.createViewerFont();
					return userFont;
				}
		}
		
		return PdfFont.create("Helvetica", (int)fontSize, 0);
	}

	/* convert a Java Color to a color string */
	private String colorToString(Color color){
		if (color == null || color.equals(""))
		return T1PFBReader.decodeString("");
		// Each channel is divided by 255 as a float, in red, green, blue order, e.g. 128 gives
		// 0.5019608; a null color gives a fixed string instead.
		return "" + ((float)color.getRed()) / 255 + 
		 PdfSearchElement.decodeString("") +
		((float)color.getGreen()) / 255 + 
		T1PFBReader.decodeString("") + ((float)color.getBlue()) / 255;
	}
	
	// Wraps text into lines that fit the given width.
	String[] wrapText(String text, Object font, float fontSize, float boxWidth) throws  PdfException, IOException {
		// Greedy wrapping: grow a prefix until its measured width reaches the box width, step back
		// from there to a space, cut before it and repeat on the rest. For "hello world" where
		// "hello wo" is the first prefix to reach the width, the scan stops at index 5, giving
		// "hello" and then " world", trimmed to "world".
		float width = boxWidth;
		
		// Texts of zero or one character come back unchanged as the only line, so an empty string
		// yields one empty line.
		if (text.length() <= 1)
			return new String[]{text};
		
		ArrayList list = new ArrayList();
		while (text.length() > 0){
			int minCharIndex = 0;
			float minCharWidth = 0;
			// minCharIndex ends at the first prefix length whose width is at least the box width,
			// or at length + 1 when the whole text fits, which the clamp below brings back to the
			// text length.
			while (minCharIndex <= text.length()) {
				minCharWidth = measureText(text.substring(0, minCharIndex), font, fontSize);
				
				if (minCharWidth < width) {
					minCharIndex++;
				}
				else {
					break;
				}
			}
			if (minCharIndex > text.length()) {
				minCharIndex = text.length();
			}
			
			int toBreakIndex = minCharIndex;
			int breakIndex, i;
			
			// When the full text is what first reached the width, the scan starts at its last
			// character.
			if (toBreakIndex >= text.length() && minCharWidth >= width)
				toBreakIndex = text.length()-1;
			
			// step back to the last space
			for (i= toBreakIndex; i > 0 && toBreakIndex < text.length(); i--) {
			    // The scan walks back from the overflowing character to the nearest space; it does
			    // not run when the whole text fits.
			    if (text.charAt(toBreakIndex) == ' ')
			    	break;
			    toBreakIndex--;
			}
			breakIndex = toBreakIndex;
			
			// A space found after index 0 becomes the cut point; with no usable space the cut
			// stays at minCharIndex, so an unbroken word is split where its prefix first reached
			// the width.
			if (breakIndex > 0) {
				minCharIndex = toBreakIndex;
			}
			
			list.add(text.substring(0, minCharIndex));
			text = text.substring(minCharIndex);
			
		}
		
		String []data = new String[list.size()];
		for (int i =0; i < list.size(); i++) {
			// trim drops the space a cut leaves at the start of the next line.
			data[i] = ((String)list.get(i)).trim();
		}
		return data;
	}
    
    /*
    Creates appearance streams for the push button field.
    */
	private PdfStream createPushButtonAppearance(PdfFormPushButton formPushButton, PdfPage page) throws 
    									IOException, PdfException {

    	// Draws background and border, then the caption centered horizontally on its longest line
    	// and vertically in the inner box; captions with several lines are written line by line.
    	PdfStream appStream;
    	StringBuffer buffer = new StringBuffer();
    	String daColor = null, daFont = null;
    	float width, height;
    	String defaultAppearance = null;
    	Hashtable streamDict = null;
    	
    	// Extract line color, background color, and border width
    	if (formPushButton.borderWidth < 0)
    		formPushButton.borderWidth = 0;
    	// Clamped and floored in place, as in the other builders.
    	formPushButton.borderWidth = Math.floor(formPushButton.borderWidth);
        width = (float) Math.abs(((PdfNumber)formPushButton.rect.getList().get(2 /*x2*/)).getFloat() -
        							((PdfNumber)formPushButton.rect.getList().get(0 /*x1*/)).getFloat());
        height = (float) Math.abs(((PdfNumber)formPushButton.rect.getList().get(3 /*y2*/)).getFloat() -
    									((PdfNumber)formPushButton.rect.getList().get(1 /*y1*/)).getFloat());
        
        // Swap height and width for rotated fields
    	if (formPushButton.rotation == 270 || formPushButton.rotation == 90) {
    		float temp = width;
    		width = height;
    		height = temp;
    	}
    	
    	// Extract font and text color
    	defaultAppearance = PdfSearchElement.decodeString("");
    	float fontSize = 0f;
    	StringBuffer sb = new StringBuffer();
    	float[] sizeHolder = new float[] {fontSize};
    	parseFontAndSize(formPushButton.defaultAppearance, sb, sizeHolder);
    	
    	daFont = sb.toString();
       	if (daFont == null || daFont.trim().equals("")) {
    		daFont = T1PFBReader.decodeString("");
    	}
    	fontSize = sizeHolder[0];
    	daColor = parseColorOperands(formPushButton.defaultAppearance);
    	if (daColor == null)
    		daColor = PdfSearchElement.decodeString("");
    	
    	// Get font size
    	String []disDetails = splitLines(formPushButton.caption);
    	int pos = indexOfLongest(disDetails);
    	int noOfLines = disDetails.length;
    	if (fontSize == 0) {
    		fontSize = computeFontSizeForField(disDetails[pos], noOfLines, daFont, width, height, formPushButton, page);
    	}
    	
    	String longestLine = "";
    	
    	longestLine = disDetails[pos];
    	
    	
    	
    	float xPosForText = 0;
    	
    	// getFont may build a font from the AcroForm; it is disposed after the content is written.
    	Object font = getFont(daFont, fontSize, page);
    	if (font instanceof PdfFontBase) {
    		PdfFontBase userFont = (PdfFontBase)font;
    		// For a viewer font the width is the sum of per-character widths times the size, taken
    		// on the text returned by getDisplayText.
    		float charWidths[] = getCharWidths(getDisplayText(longestLine, userFont), userFont);
    		xPosForText = weightedSum(fontSize, charWidths);
    	}
    	else {
    		if (fontSize == 0)
    			fontSize = computeFontSizeForField(disDetails[pos], noOfLines, daFont, width, height, formPushButton, page);
    		if (font instanceof PdfFont)
    			xPosForText = measureTextWidth((PdfFont)font, (int)fontSize, longestLine);
    		else
    			xPosForText = measureTextWidth(PdfFont.create("Helvetica", (int)fontSize, 0), fontSize, longestLine);
    	}
    	// Construct appearance stream dictionary
		List list = new ArrayList();
		list.add(new PdfInteger(0));
		list.add(new PdfInteger(0));
		list.add(new PdfFloat(width));
		list.add(new PdfFloat(height));
		streamDict = new Hashtable();
		streamDict.put(new PdfName("BBox"), new PdfArray(list));
		
		// Fill Matrix
		switch (formPushButton.getRotationForAppearance(page)) {
		case 90:
			streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, 1, -1, 0, height, 0}));
			break;
		case 180:
			streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{-1, 0, 0, -1, width, height}));
			break;    		
		case 270:
			streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, -1, 1, 0, 0, width}));
			break;
		case 0:
			streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{1, 0, 0, 1, 0, 0}));
			break;
		}
		
		if (acroForm != null)
			streamDict.put(new PdfName("Resources"), acroForm);
		streamDict.put(new PdfName("Type"), new PdfName("XObject"));
		streamDict.put(new PdfName("Subtype"), new PdfName("Form"));
		
		// Centering: width 100, border 1 and text 40 wide give dx = 49 - 20 = 29; dy uses the same
		// quarter-size offset as single-line text in the other builders.
		double dx = (0 + (width - formPushButton.borderWidth*2)/2.0 - xPosForText/2);
    	double dy = ((0 + (height - formPushButton.borderWidth*2)/2.0 - fontSize/4));
		// Construct appearance stream
    	buffer.append("");
		if (formPushButton.backgroundColor != null) {
			buffer.append(' ' + colorToString(formPushButton.backgroundColor) + T1PFBReader.decodeString(""));
		}
		else { // default background is white
			buffer.append(' ' + colorToString(Color.WHITE) + PdfSearchElement.decodeString(""));
		}
		if (formPushButton.borderColor != null)
			buffer.append(' ' + colorToString(formPushButton.borderColor) + T1PFBReader.decodeString(""));
		
		float borderWidth = (float) formPushButton.borderWidth;
		if (borderWidth > 1)
			borderWidth = (float) formPushButton.borderWidth * 2 - 2;
		buffer.append((int)borderWidth + PdfSearchElement.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + T1PFBReader.decodeString(""));
		if (formPushButton.backgroundColor == null && formPushButton.borderColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else if (formPushButton.backgroundColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else if (formPushButton.borderColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else
			buffer.append(T1PFBReader.decodeString(""));
		
		buffer.append((int)borderWidth + PdfSearchElement.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + T1PFBReader.decodeString(""));
		buffer.append(PdfSearchElement.decodeString(""));
		
		// Text
		if (formPushButton.caption != null) {
			buffer.append(T1PFBReader.decodeString(""));
			buffer.append(PdfSearchElement.decodeString(""));
			buffer.append(' ' + daFont);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(' ' + daColor);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(" " + dx + ' ' + dy + ' ' + "");

			
				// Several lines are written one after another with a separator between consecutive
				// lines.
				if (disDetails.length > 1) {
					for (int i = 0; i < disDetails.length; i++) {
						buffer.append(' ' + PdfString.toLiteral(PdfString.escape(disDetails[i])));
						buffer.append(T1PFBReader.decodeString(""));
						if (i+1 < disDetails.length)
							buffer.append(PdfSearchElement.decodeString(""));
					}
				}
				else {
					// A single line writes the caption string itself rather than its split form.
					buffer.append(' ' + PdfString.toLiteral(PdfString.escape(formPushButton.caption)));
					buffer.append(T1PFBReader.decodeString(""));
				}
				
			buffer.append(PdfSearchElement.decodeString(""));	
		}
		
		// Only fonts built by ViewerFontBuilder are disposed; PdfFont objects are left as they
		// are.
		if (font instanceof PdfFontBase) {
			PdfFontBase userFont = (PdfFontBase)font;
			userFont.dispose();
			}
		
		byte fillStreamData[] = buffer.toString().getBytes();
	
		ByteBuffer newBuffer = ByteBuffer.wrap(fillStreamData);	
		streamDict.put(new PdfName("Length"), new PdfInteger(fillStreamData.length));	
		PdfDict fillStreamDict = new PdfDict(streamDict);
		return appStream = new PdfStream(fillStreamDict, newBuffer);			
    }
    
    // measures the width of a line of text at the given font size
    private float measureTextWidth(PdfFont font, float fontSize, String displayText) {
    	// The font's size is set for the measurement and restored afterwards, so a shared PdfFont
    	// keeps its size; sizes are truncated to int on both sides, so 9.5 is measured at 9.
    	float width = 0f;
    	
    	float oldSize = font.getSize();
    	font.setSize((int)fontSize);
    	width = (float) font.getWidth(displayText, 1);
    	font.setSize((int)oldSize);
    	
    	return width;
    }
    
	/**
	 * Text bracketed by the two markers tested first goes to getTextFromAngle; other text gets
	 * markers added unless it already starts with one, because getTextFromCurly drops the first
	 * and last character and should drop only the added ones.
	 */
	private String getDisplayText(String input, PdfFontBase fontBase) throws  PdfException{
		String ref;
		
		
		if (input.trim().startsWith(T1PFBReader.decodeString("")) && input.trim().endsWith(PdfSearchElement.decodeString(""))) {
			ref = getTextFromAngle(input, fontBase);
			return ref;
			
		}
		else {
			if (!input.startsWith(T1PFBReader.decodeString("")))
				input = PdfSearchElement.decodeString("") + input + T1PFBReader.decodeString("");
			ref = getTextFromCurly(input, fontBase);
			return ref;
			
		}
		
	}
	
	
    /**
     * Dispatches on the field's type code: 1 push button, 2 text field, 6 combo box, 5 list box;
     * any other code returns null, so callers must handle a null stream. synchronized lets only
     * one call run at a time on a given generator.
     */
    protected synchronized PdfStream getAppearance(PdfFormField field, PdfPage page) throws 
                                             IOException, PdfException {
    	
    	switch (field.getType()) {
    	case 1: // push button
    		return createPushButtonAppearance((PdfFormPushButton)field, page);
    	case 2: // text field
    		return createTextFieldAppearance((PdfFormTextField)field, page);    		
    	case 6: // combo box
    		return createComboBoxAppearance((PdfFormComboBox)field, page);
    	case 5: // list box
    		return createListBoxAppearance((PdfFormListBox)field, page);
		default:
			return null;
    	}
	}

    /**
     * Picks the width source by the font's runtime type: per-character widths for a PdfFontBase,
     * getWidth for a PdfFont, and a fresh Helvetica for anything else, including null.
     */
    float measureText(String input, Object font, float fontSize) throws  PdfException, IOException {
    	float textWidth = 0f;
    	
    	if (font instanceof PdfFontBase) {
    		PdfFontBase userFont = (PdfFontBase)font;
    		
    		float charWidths[] = getCharWidths(getDisplayText(input, userFont), userFont);
    		textWidth = weightedSum(fontSize, charWidths);
    	}
    	else if (font instanceof PdfFont) {
    		textWidth = measureTextWidth((PdfFont)font, fontSize, input);
    	}
    	else {
    		textWidth = measureTextWidth(PdfFont.create("Helvetica", (int)fontSize, 0), fontSize, input);
    	}
    	
    	return textWidth;
    }
    
	protected String getTextFromCurly(String input, PdfFontBase fontBase) throws  PdfException {
		
			// Drops the first and last character, so "(abc)" becomes "abc"; input shorter than two
			// characters makes substring throw.
			String runs = "";
			runs = input;
			runs = runs.substring(1,runs.length()-1);

			// Symbolic fonts with baseEncoding 4 map the text through FontTextDecoder, passing
			// false where getTextFromAngle passes true.
			if (fontBase.symbolic && fontBase.baseEncoding ==4){
				String sourceText = null;
				
				if (fontBase.isFontProcessorFont())
				{
					sourceText = ((FontTextDecoder)fontBase).getCIDTextForEmbFont(runs,false, null);
				}
				else{
					sourceText = ((FontTextDecoder)fontBase).getCIDTextForNonEmbFont(runs,false, null);
				}
				return sourceText;
			}
			return runs;
		
	}
	
    
	/* compute the weighted sum */
	private float weightedSum(float weight, float []charWidths) {
		// With per-unit widths this gives the text width at size weight: widths 0.5 and 0.25 at
		// size 12 sum to 9.
		float sum = 0f;
		for (int i =0; i < charWidths.length; i++) {
			sum += weight * charWidths[i];
		}
		return sum;
	}
	
	// Extracts the font name and size from the default appearance string
	private void parseFontAndSize(String input, StringBuffer name, float[] size) {
		// Tokens are split on whitespace; the position of the last token passing the test is kept,
		// the token two before it becomes the name and the one before it the size. A match at
		// index 2 or later is needed, otherwise name stays empty and size unchanged. The size is
		// parsed as an integer, so "10.5" fails and becomes 0, which callers treat as a request to
		// compute a size.
		if (input == null || input.trim().equals(""))
			return;
		StringTokenizer st = new StringTokenizer(input);
		String tokens[] = new String[st.countTokens()];
		
		int i =0, pos = -1;
		while (st.hasMoreTokens()) {
			tokens[i] = st.nextToken();
			if ((tokens[i]).trim().equals(""))
				pos = i;
			i++;
		}
		if (pos != -1 && pos - 2 > -1) {
			name.append(tokens[pos - 2]);
			
			try {
				size[0] = Integer.parseInt(tokens[pos - 1]);
			}
			catch (NumberFormatException e) {
				size[0] = 0;
			}
		}
	}
	
	/*
    Creates appearance streams for the combo box field.
    */
    private  PdfStream createComboBoxAppearance(PdfFormComboBox field, PdfPage page) throws 
                                        IOException, PdfException {
		// Shows one line: the display text of the selected entry when a selection applies,
		// otherwise the field's value, left-aligned and vertically centered.
		StringBuffer buffer = new StringBuffer();
		String daColor = null, daFont = null;
		float width, height;
		String defaultAppearance = null;

		PdfStream appStream;
		Hashtable streamDict = null;
		
		// Extract line color, background color, and border width
		if (field.borderWidth < 0)
			field.borderWidth = 0;
		field.borderWidth = Math.floor(field.borderWidth);
		width = (float) Math.abs(((PdfNumber)field.rect.getList().get(2 /*x2*/)).getFloat() -
				((PdfNumber)field.rect.getList().get(0 /*x1*/)).getFloat());
		height = (float) Math.abs(((PdfNumber)field.rect.getList().get(3 /*y2*/)).getFloat() -
				((PdfNumber)field.rect.getList().get(1 /*y1*/)).getFloat());
		
		// Swap height and width for rotated fields
		if (field.rotation == 270 || field.rotation == 90) {
			float temp = width;
			width = height;
			height = temp;
		}
		
		// Extract font and text color
		defaultAppearance = PdfSearchElement.decodeString("");

		float fontSize = 0f;
		
		StringBuffer sb = new StringBuffer();
		float[] sizeHolder = new float[] {fontSize};
		parseFontAndSize(field.defaultAppearance, sb, sizeHolder);
	
		daFont = sb.toString();
		if (daFont == null || daFont.trim().equals("")) {
			daFont = T1PFBReader.decodeString("");
		}
		
		fontSize = sizeHolder[0];
		
		daColor = parseColorOperands(field.defaultAppearance);
		if (daColor == null)
			daColor = PdfSearchElement.decodeString("");
    	
    	String disVal = "";
    	int selIndex = -1;
    	
    	if (field.getDisplayValues() != null && field.getDisplayValues().size() > 0) {
    		// A selection index is used only when at least one is selected and there are fewer
    		// indices than display entries; with 3 entries and index 2 selected, entry 2 is shown,
    		// while 3 selected indices fall back to getValue. Only the first index counts.
    		if (field.getSelectedIndices().size() > 0 && field.getSelectedIndices().size() < field.getDisplayValues().size())
    			selIndex = ((PdfInteger)field.getSelectedIndices().get(0)).getInt();
    		else
    			disVal = field.getValue();
    		
    		if (selIndex != -1){
    			// Entries are strings or lists with the display text at element 1; a shorter list
    			// leaves disVal empty.
    			if (field.getDisplayValues().get(selIndex) instanceof String) {
    				disVal = (String)field.getDisplayValues().get(selIndex);
    						
    			}
    			else {
    				ArrayList list = (ArrayList)field.getDisplayValues().get(selIndex);
    				if (list != null && list.size() > 1)
    					disVal = (String)list.get(1);
    			}
    		}
    				
    			
    	}
    	else
    		disVal = field.getValue();
    	
    	// Fitting treats the combo box as one line.
    	if (fontSize == 0.0f) {
    		fontSize = computeFontSizeForField(disVal, 1, daFont, width, height, field, page);
    		}
    	
    	
		// Construct appearance stream dictionary
		List list = new ArrayList();
		list.add(new PdfInteger(0));
		list.add(new PdfInteger(0));
		list.add(new PdfFloat(width));
		list.add(new PdfFloat(height));
		streamDict = new Hashtable();
		streamDict.put(new PdfName("BBox"), new PdfArray(list));
		
		// Fill Matrix
		switch (field.getRotationForAppearance(page)) {
			case 90:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, 1, -1, 0, height, 0}));
				break;
			case 180:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{-1, 0, 0, -1, width, height}));
				break;    		
			case 270:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, -1, 1, 0, 0, width}));
				break;
			case 0:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{1, 0, 0, 1, 0, 0}));
				break;
		}
		
		if (acroForm != null)
			streamDict.put(new PdfName("Resources"), acroForm);
		streamDict.put(new PdfName("Type"), new PdfName("XObject"));
		streamDict.put(new PdfName("Subtype"), new PdfName("Form"));
		
		// Left-aligned one unit inside the border; dy centers the baseline as for a single list
		// row, e.g. height 20, border 1 and size 12 give 6.
		double dx = field.borderWidth + 1;
    	double dy = ((height - field.borderWidth*2)/2.0 - fontSize/4);
    		
		// Construct appearance stream
		buffer.append("");
		if (field.backgroundColor != null) {
			buffer.append(' ' + colorToString(field.backgroundColor) + T1PFBReader.decodeString(""));
		}
		else { // default background is white
			buffer.append(' ' + colorToString(Color.WHITE) + PdfSearchElement.decodeString(""));
		}
		if (field.borderColor != null)
			buffer.append(' ' + colorToString(field.borderColor) + T1PFBReader.decodeString(""));
		
		float borderWidth = (float) field.borderWidth;
		if (borderWidth > 1)
			borderWidth = (float) field.borderWidth * 2 - 2;
		buffer.append((int)borderWidth + PdfSearchElement.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + T1PFBReader.decodeString(""));
		if (field.backgroundColor == null && field.borderColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else if (field.backgroundColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else if (field.borderColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else
			buffer.append(T1PFBReader.decodeString(""));
		
		buffer.append((int)borderWidth + PdfSearchElement.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + T1PFBReader.decodeString(""));
		buffer.append(PdfSearchElement.decodeString(""));
		
		// Text
		if (disVal != null) {
			buffer.append(T1PFBReader.decodeString(""));
			buffer.append(PdfSearchElement.decodeString(""));
			buffer.append(' ' + daFont);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(' ' + daColor);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(" " + dx + ' ' + dy + ' ' + "");
			
			String finalString = disVal;
			 // Carriage returns become spaces since only one line is drawn.
			 finalString = disVal.replace('\r', ' '); // remove '\r' from each line
			buffer.append(' ' + PdfString.toLiteral(PdfString.escape(finalString)));
			buffer.append(T1PFBReader.decodeString(""));
			buffer.append(PdfSearchElement.decodeString(""));
		}
		
	
		byte fillStreamData[] = buffer.toString().getBytes();
		ByteBuffer newBuffer = ByteBuffer.wrap(fillStreamData);	
		streamDict.put(new PdfName("Length"), new PdfInteger(fillStreamData.length));	
		PdfDict fillStreamDict = new PdfDict(streamDict);
		return appStream = new PdfStream(fillStreamDict, newBuffer);		
    }
    
	/* splits a field value into lines */
	private String[] splitLines(String value) {
		// Null or whitespace-only values become "", and String.split on "" yields one empty
		// element, so the result is never empty; '\n' is turned into '\r' first so the split
		// pattern sees a single kind of line end.
		if (value == null || value.trim().equals(""))
			value = "";
		value = value.replace('\n', '\r');
		return value.split(T1PFBReader.decodeString(""));
	}
	
	/* widths of the characters of a text, per unit of font size */
	private float[] getCharWidths(String text, PdfFontBase fontBase) throws PdfException {
		// Table widths are in thousandths of the font size, which the division at the end turns
		// into per-unit values for weightedSum. There are three lookups: baseEncoding 4 indexes
		// widths by char value, a narrow set of non-embedded fonts asks NonEmbeddedFont first, and
		// the rest index relative to encodingIndex.
		int firstChar = fontBase.encodingIndex;
		float charWidths[] = new float[text.length()];
		for (int i = 0; i < text.length(); i++) {
			int code = String.valueOf(text.charAt(i)).charAt(0);
			float charWidth;
			if (fontBase.baseEncoding == 4) {
				char ch = text.charAt(i);
				// Out-of-range chars, an absent table or the special value tested here fall back
				// to defaultWidth.
				if (fontBase.widths == null || ch < '\0' || ch >= fontBase.widths.length)
					charWidth = fontBase.defaultWidth;
				else if ((charWidth = fontBase.widths[ch]) == -2.1474836E09F)
					charWidth = fontBase.defaultWidth;
			}
			else if (fontBase.baseEncoding == 1 && !fontBase.isFontProcessorFont()
					&& !fontBase.baseFont.equalsIgnoreCase(PdfSearchElement.decodeString(""))
					&& !fontBase.baseFont.equalsIgnoreCase("Symbol") && fontBase.encodingIndex == 32
					&& fontBase.widths.length == 315) {
				// A result of -1 means NonEmbeddedFont gave no width, and the table lookup below
				// is used instead.
				int nonEmbWidth = ((NonEmbeddedFont)fontBase).getWidthForForNonEmbChar(text.charAt(i));
				if (nonEmbWidth != -1) {
					charWidth = nonEmbWidth;
				}
				else {
					if (code < 0)
						code = 129 - Math.abs(code) + 127;
					int index;
					if (code >= firstChar)
						index = code - firstChar;
					else
						index = firstChar - code;
					if (fontBase.widths != null && index < fontBase.widths.length)
						charWidth = fontBase.widths[index];
					else
						charWidth = fontBase.defaultWidth;
				}
			}
			else {
				if (code < 0)
					code = 129 - Math.abs(code) + 127;
				int index;
				// The index is the distance between code and firstChar in either direction: with
				// firstChar 32, 'A' (65) reads index 33; indices past the table use defaultWidth.
				if (code >= firstChar)
					index = code - firstChar;
				else
					index = firstChar - code;
				if (fontBase.widths != null && index < fontBase.widths.length)
					charWidth = fontBase.widths[index];
				else
					charWidth = fontBase.defaultWidth;
			}
			// A table width of 667 becomes 0.667 per unit of font size.
			charWidths[i] = charWidth / 1000.0F;
		}
		return charWidths;
	}
        
    
	/*
    Creates appearance streams for the text fields.
    */
	private  PdfStream createTextFieldAppearance(PdfFormTextField field, PdfPage page) throws 
										IOException, PdfException {
		
		
		// Trims and masks the value, fits a size, picks a font, then writes the text aligned by
		// field.alignment; multi-line fields wrap each line to the inner width and place every
		// wrapped line separately.
		StringBuffer buffer = new StringBuffer();
		
		String daColor = null;
		String daFont = null;
		float width, height;
		String defaultAppearance = null;
		PdfStream appStream;
		Hashtable streamDict = null;
	
		
		if (field.borderWidth < 0)
			field.borderWidth = 0;
		field.borderWidth = Math.floor(field.borderWidth);
		// Values longer than a positive maxLength are cut in the field itself, e.g. maxLength 5
		// turns "abcdefg" into "abcde"; a password field's textValue is then replaced by one mask
		// string per character of the kept value.
		if (field.getValue() != null){
			// Make adjustment for max length
			if (field.maxLength >= 1 && field.textValue.length() > field.maxLength)
				 field.textValue = field.textValue.substring(0, field.maxLength);

			String actValue = field.textValue;
            if (field.isPasswordField()) {
          	 	field.textValue = "";
          	 	for (int i =0; i < actValue.length(); i++)
          	 		field.textValue += T1PFBReader.decodeString("");
            }
		}
		
		
		// Extract line color, background color, and border width
		width = (float) Math.abs(((PdfNumber)field.rect.getList().get(2 /*x2*/)).getFloat() -
		((PdfNumber)field.rect.getList().get(0 /*x1*/)).getFloat());
		height = (float) Math.abs(((PdfNumber)field.rect.getList().get(3 /*y2*/)).getFloat() -
		((PdfNumber)field.rect.getList().get(1 /*y1*/)).getFloat());
		
		// Swap height and width for rotated fields
			
		if (field.rotation == 270 || field.rotation == 90) {
			float temp = width;
			width = height;
			height = temp;
			}
	
		// Extract font and text color
		defaultAppearance = PdfSearchElement.decodeString("");
		
		
		float fontSize = 0f;
		
		StringBuffer sb = new StringBuffer();
		float[] sizeHolder = new float[] {fontSize};
		parseFontAndSize(field.defaultAppearance, sb, sizeHolder);
	
		
		daFont = sb.toString();		
		if (daFont == null || daFont.trim().equals("")) {
				daFont = T1PFBReader.decodeString("");
			}
		
		fontSize = sizeHolder[0];

    	
		daColor = parseColorOperands(field.defaultAppearance);
		if (daColor == null)
			daColor = PdfSearchElement.decodeString("");
		
		String startScanner = "";
		// A null textValue is set to "" on the field, so the text block below is always written.
		if (field.textValue == null) {
			field.textValue = "";
		}
			
		String listSplitVal[] = splitLines(field.textValue);
	
		int pos = 0;
		int noOfLines = 0;
		
		// Multi-line fields fit the longest line with the line count; single-line fields fit the
		// whole value with carriage returns as spaces and a count of 1.
		if (field.isMultiline()) {
	    	pos = indexOfLongest(listSplitVal);
	    	noOfLines = listSplitVal.length;
	    	}
	    	else {
	    		noOfLines = 1;
	    	}
		
		if (fontSize == 0.0f) {
			if (field.isMultiline())
				fontSize = computeFontSizeForField(listSplitVal[pos], noOfLines, daFont, width, height, field, page);
			else
				fontSize = computeFontSizeForField(field.textValue.replace('\r',' '), noOfLines, daFont, width, height, field, page);
		}
		
		 String longestLine = "";
	        
	        if (field.isMultiline())
	        	longestLine = listSplitVal[pos];
	        else
	        	longestLine =  field.textValue.replace('\r',' ');
	        
	        
	        
	        float xPosForText = 0;
	        
	        // The same font object serves the start offset here, the wrapping and the per-line
	        // measurement, and is disposed at the end if it is a PdfFontBase.
	        Object font = getFont(daFont, fontSize, page);
	        if (font instanceof PdfFontBase) {
	        	PdfFontBase userFont = (PdfFontBase)font;
	        	float charWidths[] = getCharWidths(getDisplayText(longestLine, userFont), userFont);
	        	xPosForText = weightedSum(fontSize, charWidths);
	        }
	        else {
	        	if (fontSize == 0.0f && field.isMultiline()) {
	        		fontSize = computeFontSizeForField(listSplitVal[pos], noOfLines, daFont, width, height, field, page);
	        		
	        		}
	        	else if (fontSize == 0.0f) {
	        		fontSize = computeFontSizeForField(field.textValue.replace('\r',' '), 1, daFont, width, height, field, page);
	        	
	        		}	
	        	if (font instanceof PdfFont)
	        		xPosForText = measureTextWidth((PdfFont)font, fontSize, longestLine);
	        	else
	        		xPosForText = measureTextWidth(PdfFont.create("Helvetica", (int)fontSize, 0), fontSize, longestLine);
	        }
	        
		
		startScanner = daFont + ' ';
		startScanner += fontSize + T1PFBReader.decodeString("");
		startScanner = startScanner + ' ' + daColor;
		
		// Construct appearance stream dictionary
		List list = new ArrayList();
		list.add(new PdfInteger(0));
		list.add(new PdfInteger(0));
		list.add(new PdfFloat(width));
		list.add(new PdfFloat(height));
		streamDict = new Hashtable();
		streamDict.put(new PdfName("BBox"), new PdfArray(list));
		
		// Fill Matrix
		switch (field.getRotationForAppearance(page)) {
			case 90:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, 1, -1, 0, height, 0}));
				break;
			case 180:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{-1, 0, 0, -1, width, height}));
				break;    		
			case 270:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{0, -1, 1, 0, 0, width}));
				break;
			case 0:
				streamDict.put(new PdfName("Matrix"), new PdfArray(new double[]{1, 0, 0, 1, 0, 0}));
				break;
		}
		
		if (acroForm != null)
			streamDict.put(new PdfName("Resources"), acroForm);
		
		streamDict.put(new PdfName("Type"), new PdfName("XObject"));
		
		streamDict.put(new PdfName("Subtype"), new PdfName("Form"));
		
		// alignment 1 centers, 2 right-aligns, anything else sits one unit inside the border; for
		// width 100, border 1 and text 40 wide this gives 29, 59 and 2.
		double dx = 0;
		if (field.alignment == 1) {
			dx = (0 + (width - field.borderWidth*2)/2.0 - xPosForText/2);
		}
		else if (field.alignment == 2) {
			dx = (0 + (width - xPosForText - field.borderWidth));
		}
		else
			dx = field.borderWidth + 1;
			
	    	// Single-line text is centered vertically (height 20, border 1 and size 12 give 6);
	    	// multi-line text starts one font size below the inner top, e.g. 50 - 2 - 12 = 36.
	    	double dy = ((0 + (height - field.borderWidth*2)/2.0 - fontSize/4));
	    	if (field.isMultiline())
	    		dy = height - (field.borderWidth*2) - fontSize;
	    		
		// Construct appearance stream
		buffer.append("");
		if (field.backgroundColor != null) {
			buffer.append(' ' + colorToString(field.backgroundColor) + PdfSearchElement.decodeString(""));
		}
		else { // default background is white
			buffer.append(' ' + colorToString(Color.WHITE) + T1PFBReader.decodeString(""));
		}
		if (field.borderColor != null)
			buffer.append(' ' + colorToString(field.borderColor) + PdfSearchElement.decodeString(""));
		
		float borderWidth = (float) field.borderWidth;
		if (borderWidth > 1)
			borderWidth = (float) field.borderWidth * 2 - 2;
		buffer.append((int)borderWidth + T1PFBReader.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + PdfSearchElement.decodeString(""));
		if (field.backgroundColor == null && field.borderColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else if (field.backgroundColor == null)
			buffer.append(PdfSearchElement.decodeString(""));
		else if (field.borderColor == null)
			buffer.append(T1PFBReader.decodeString(""));
		else
			buffer.append(PdfSearchElement.decodeString(""));
		
		buffer.append((int)borderWidth + T1PFBReader.decodeString(""));
		buffer.append(borderWidth + " " + borderWidth + ' ' + (width - borderWidth*2) + ' ' +
						(height - borderWidth*2) + PdfSearchElement.decodeString(""));
		buffer.append(T1PFBReader.decodeString(""));
		
		// Text
		if (field.textValue != null) {
			buffer.append(PdfSearchElement.decodeString(""));
			buffer.append(T1PFBReader.decodeString(""));
			buffer.append(' ' + daFont);
			buffer.append(" " + fontSize + ' ' + "");
			buffer.append(' ' + daColor);
			buffer.append(" " + fontSize + ' ' + "");
			// The text origin is set with x 0; horizontal placement is applied per line through
			// moveX.
			buffer.append(" " + 0 + ' ' + dy + ' ' + "");
			
			
			
			double moveX = dx;
			
	    	if (field.isMultiline()) {
				for (int i = 0; i < listSplitVal.length; i++) {
					
					// Wrapping uses the inner width, the box width less the border on both sides.
					String tobreakDownLine[] =  wrapText(listSplitVal[i], font, fontSize, (float) (width - field.borderWidth*2));
					for (int k =0; k< tobreakDownLine.length; k++) {
						
						// Each wrapped line is aligned by its own measured width, so short lines
						// in a centered field are centered individually.
						float lineWidth =  measureText(tobreakDownLine[k], font, fontSize);
						if (field.alignment == 1) {
							moveX = (0 + (width - field.borderWidth*2)/2.0 - lineWidth/2);
							}
							else if (field.alignment == 2) {
								moveX = (0 + (width - field.borderWidth - lineWidth));
							}
							else
								moveX = field.borderWidth + 1;
							
						buffer.append(" " + moveX + ' ' + 0 + ' ' + "");
						
						String line = tobreakDownLine[k];
						String finalString = line.trim();
						buffer.append(' ' + PdfString.toLiteral(PdfString.escape(finalString)));
						buffer.append(PdfSearchElement.decodeString(""));
							buffer.append(T1PFBReader.decodeString(""));
							
						
						
						// Moving back by -moveX returns to x 0 so offsets do not add up from line
						// to line.
						buffer.append(" " + -moveX + ' ' + 0+ ' ' + "");
						
					}	
				}
	    	}
	    	else {
	    		// A single-line value is moved once by the dx chosen from alignment.
	    		buffer.append(" " + moveX + ' ' + 0 + ' ' + "");
				String finalString = field.textValue.replace('\r',' '); // remove '\r' from each line
				buffer.append(' ' + PdfString.toLiteral(PdfString.escape(finalString)));
				buffer.append(PdfSearchElement.decodeString(""));
	    	}
			
			buffer.append(T1PFBReader.decodeString(""));
		}
		 
		if (font instanceof PdfFontBase) {
			PdfFontBase userFont = (PdfFontBase)font;
			userFont.dispose();
			}
		
		
		byte fillStreamData[] = buffer.toString().getBytes();
		ByteBuffer newBuffer = ByteBuffer.wrap(fillStreamData);	
		streamDict.put(new PdfName("Length"), new PdfInteger(fillStreamData.length));	
		PdfDict fillStreamDict = new PdfDict(streamDict);
		return appStream = new PdfStream(fillStreamDict, newBuffer);	
	}
	
	/* parses colour operands from the Default appearance string */
	private String parseColorOperands(String defaultValue) {
		// Tokens are split on whitespace and the last positions of three operator tests are
		// recorded; the first test takes three preceding operands, the second four, the third one.
		// Only the first branch whose marker was found with enough preceding tokens is tried, and
		// if its operands are not numbers the result is null without trying the others.
		if (defaultValue == null || defaultValue.trim().equals(""))
			return null;
		
		StringTokenizer st = new StringTokenizer(defaultValue);
		String tokens[] = new String[st.countTokens()];
		
		int i =0, gPos = -1 , kPos = -1, rgPos = -1;

		while (st.hasMoreTokens()) {
			tokens[i] = st.nextToken();
			
			if ((tokens[i]).equals(""))
				gPos = i;
			else if ((tokens[i]).equals(""))
				kPos = i;
			else if ((tokens[i]).equals(""))
				rgPos = i;
			i++;
		}
		
		StringBuffer colorBuffer = new StringBuffer();
		
		String color = null;
		if (gPos != -1 && gPos - 3 > -1) {
			String lColor = tokens[gPos - 3];
			String aColor =  tokens[gPos - 2];
			String dColor = tokens[gPos - 1];
		
			try {
				// Parsing only checks that the operands are numbers; the token text itself is
				// copied into the result, so "0.50" stays "0.50".
				float b_l = Float.parseFloat(lColor);
				float b_a = Float.parseFloat(aColor);
				float b_d = Float.parseFloat(dColor);
				colorBuffer.append(lColor + PdfSearchElement.decodeString("") + aColor + T1PFBReader.decodeString("") +
						dColor);
				colorBuffer.append(PdfSearchElement.decodeString(""));
				return color = colorBuffer.toString();
			}
			catch (NumberFormatException e) {
			}
		}
		else if (kPos != -1 && kPos - 4 > -1) {
			
			String cColor = tokens[kPos - 4];
			String mColor = tokens[kPos - 3];
			String aColor =  tokens[kPos - 2];
			String kColor = tokens[kPos - 1];
			try {
				float bcolor_c = Float.parseFloat(cColor);
				float bcolor_m = Float.parseFloat(mColor);
				float bcolor_a = Float.parseFloat(aColor);
				float bcolor_k = Float.parseFloat(kColor);
				colorBuffer.append(cColor + T1PFBReader.decodeString("") + mColor + PdfSearchElement.decodeString("") +
						aColor + T1PFBReader.decodeString("") +  kColor);
				colorBuffer.append(PdfSearchElement.decodeString(""));
				return color = colorBuffer.toString();
			}
			catch (NumberFormatException e) {
			}
		}
		else if (rgPos != -1 && rgPos > -1) {
			String kColor = tokens[rgPos - 1];			
			try {
				float bcolor_c = Float.parseFloat(kColor);
				colorBuffer.append(kColor);
				colorBuffer.append(T1PFBReader.decodeString(""));
				return color = colorBuffer.toString();
			}
			catch (NumberFormatException e) {
			}
		} 
		
		// Reached only when no branch returned, so the result is null.
		return color;
		
	}	
	
	
	/*
		 Computes the font size to fit the text in the field.
	 */
	private float computeFontSizeForField(String longestLine, 
										int noOfLines, String daFont, 
										float width, float 
										height, PdfFormField field, PdfPage page) throws  IOException, PdfException {
		// An empty line gets size 10. Without acroForm, a Font dictionary or an entry for daFont,
		// fitting goes through computeFontSize with Helvetica; otherwise a viewer font supplies
		// per-unit widths and the same shrink-by-one search runs on them.
		float fontSize = 10f;
		if (longestLine.equals(""))
			return fontSize;
		// providedWidth removes the border on both sides before either search.
		float providedWidth = (float) (width - field.borderWidth*2);
		
		if (acroForm == null)
			return computeFontSize(longestLine, noOfLines, daFont, fontSize, providedWidth, height, field, page);
		
		PdfDict fontDic = (PdfDict)page.originDoc.reader.resolve(acroForm.getValue(new PdfName("Font")));
		PdfFontBase userFont = null; 
		if (fontDic != null) {
			PdfDict fontDict = (PdfDict)page.originDoc.reader.resolve(fontDic.getValue(new PdfName(daFont.substring(1))));
			if (fontDict == null)
				return computeFontSize(longestLine, noOfLines, daFont, fontSize, providedWidth, height, field, page);
			else {
				// The measuring font is built at size 10 whatever size is chosen later;
				// getCharWidths reads only its width tables, so the per-unit widths do not depend
				// on that size.
				ViewerFontBuilder fb = new ViewerFontBuilder(daFont, 10f, fontDict, page);
				userFont = fb.createViewerFont();
				float charWidths[] = getCharWidths(longestLine, userFont);
			
				float padding = 1;
				float maxWidth = providedWidth;
				fontSize = height - padding;
				float width2;
				// Worked through: widths summing to 5 per unit, maxWidth 48 and height 20 start at
				// 19 (95 wide) and shrink to 9 (45 wide).
				for (width2 = weightedSum(fontSize, charWidths);
				  width2 > maxWidth; width2 = weightedSum(fontSize, charWidths)) {
				
					fontSize--;
				}

				// multi-line case
				if (noOfLines > 0)
					fontSize = fontSize/noOfLines;
				
				// ensure minimum font size
				float minFontSize = 5f;
				if (fontSize < minFontSize)
					fontSize = minFontSize;
				// With two lines that 9 becomes 4.5, which is then raised to the 5 minimum.
				return fontSize;
			}
		}
		else {
			return computeFontSize(longestLine, noOfLines, daFont, fontSize, providedWidth, height, field, page);
		}
	}
}
