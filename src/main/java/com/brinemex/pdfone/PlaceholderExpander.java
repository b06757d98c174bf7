/*
 * Expands named placeholders in text into document values, dates or handler results, and splits
 * styled text into plain runs and font-tagged runs. expandPlaceholders sends each placeholder
 * match to formatDate or resolveDocumentValue, then to the custom handler when the value comes
 * back empty. expandForPage wraps that call with a page number held for its duration in the static
 * pageOverride. parseStyledText collects font settings through applySetting into static fields
 * that it resets on entry, so every call shares that state. containsPlaceholder and containsToken
 * test the same two patterns the expanders use.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlaceholderExpander {
	/**
	 * Style-token pattern: groups 3/6, 9/12, 15/18 and 21/24 are key/value pairs, and group 26 is
	 * the styled text.
	 */
	private static final Pattern tokenPattern = Pattern.compile(PdfGraphicsState.decodeString(""), Pattern.CASE_INSENSITIVE);
    // Font settings collected from style tokens
    private static String fontSize = "", colorHex = "000000", boldFlag = "", fontName = "";
    /**
     * Placeholder pattern: group 1 is a prefix, group 2 the name and group 5 an optional date
     * pattern.
     */
    private static final Pattern placeholderPattern = Pattern.compile(PdfCCITTDecodeFilter.decodeString(""), Pattern.CASE_INSENSITIVE);
    
    // Page number used instead of the current page when non-zero
    private static int pageOverride = 0;
 
    /**
     * Returns the characters from start to the end, the same as s.substring(start); for example
     * ("abcdef", 2) gives "cdef", and a start at or past the length gives "".
     */
    private static String substringFrom(String s, int start) {
		StringBuffer temp = new StringBuffer();
		for(int i = start; i < s.length(); i++)
			temp.append(s.charAt(start++));
		return temp.toString();
	}

    /**
     * Returns one tilde fewer than the length of s, so "abc" gives "~~" and both "" and a single
     * character give "".
     */
    private static String tildeMask(String s) {
    	StringBuffer temp = new StringBuffer();
		for(int i = 0; i < (s.length()-1); i++)
			temp.append('~');
		return temp.toString();
	}

	/**
	 * Tests only the first match found, so the result is true only when that first match is
	 * non-empty.
	 */
	static boolean containsPlaceholder(String s) {
    	Matcher m = placeholderPattern.matcher(s);
    	if (m.find() && m.end() > m.start()) 
    		return true;
    	else
    		return false;
    }
	
    /**
     * Returns a list of two-element arrays {text, font}, alternating between plain text with a
     * null font and styled text with a PdfFont, and ending with the trailing plain text, which may
     * be "".
     */
    static ArrayList parseStyledText(String str) throws IOException, PdfException {
			Matcher m = tokenPattern.matcher(str);
    		ArrayList list = new ArrayList();
    		// Settings carry over from one token to the next within a call, so a token that omits
    		// a key keeps the earlier value; the reset here stops them leaking between calls.
    		fontSize = ""; colorHex = "000000"; boldFlag = ""; fontName = "";
    		while (m.find() && m.end() > m.start()) {
    			if (m.group(3) != null && m.group(6) != null) 
    				if (!m.group(3).equals("") && !m.group(6).equals(""))
    					applySetting(m.group(3), m.group(6));
    			if (m.group(9) != null && m.group(12) != null) 
    				if (!m.group(9).equals("") && !m.group(12).equals(""))
    					applySetting(m.group(9), m.group(12));
    			if (m.group(15) != null && m.group(18) != null) 
    				if (!m.group(15).equals("") && !m.group(18).equals(""))
    					applySetting(m.group(15), m.group(18));
    			if (m.group(21) != null && m.group(24) != null) 
    				if (!m.group(21).equals("") && !m.group(24).equals(""))
    					applySetting(m.group(21), m.group(24));				
    			StringBuffer sb = new StringBuffer();
    			// With an empty replacement, this appends only the text between the previous match
    			// and this one.
    			m.appendReplacement(sb, "");
    			list.add(new Object[]{ sb.toString(), null });
    			// The size defaults to 10; a non-numeric size throws NumberFormatException.
    			int fSize = 10;
    			if (!isEmpty(fontSize))
    				fSize = Integer.valueOf(fontSize);
    			PdfFont font = PdfFont.create(fontName, fSize, boldFlag.equalsIgnoreCase(PdfGraphicsState.decodeString("")) ? 1 : 0);
    			// The colour needs at least six hex digits, read as RR GG BB; for example "FF8000"
    			// gives r=255, g=128, b=0.
    			StringBuffer colorsb = new StringBuffer(colorHex);
    			int r = Integer.valueOf((String)colorsb.subSequence(0, 2), 16);
    			int g = Integer.valueOf((String)colorsb.subSequence(2, 4), 16);
    			int b = Integer.valueOf((String)colorsb.subSequence(4, 6), 16);
    			Color c2 = new Color(r, g, b);
    			font.setColor(c2);
				list.add(new Object[]{m.group(26), font});
    		}
    		StringBuffer sb = new StringBuffer();
    		m.appendTail(sb);
    		list.add(new Object[]{ sb.toString(), null });
    		return list;
    }
    
    /**
     * True only for a zero-length string, because length-1 >= 0 holds for any length of 1 or more.
     */
    private static boolean isEmpty(String groupstring) {
    	if((groupstring.length()-1)>=0)
    		return false;
    	else 
    		return true;
    }
    
	/**
	 * Page 0 means no override, because resolveDocumentValue then falls back to the document's
	 * page count.
	 */
	static String expandForPage(String s, PdfStdDocument doc, int page, PdfCustomPlaceholderHandler handler) throws IOException, PdfException {
		pageOverride = page;
		String result = expandPlaceholders(s, doc, handler);
		pageOverride = 0;
		return result;
    }
	
	static boolean containsToken(String s)
    {
    	Matcher m = tokenPattern.matcher(s);
    	if (m.find() && m.end() > m.start())
    		return true;
    	else
    		return false;
    }
	
	/**
	 * Returns null when a known value is unavailable, such as a missing info entry or file. It
	 * returns "" for unrecognised names, and only that "" lets expandPlaceholders consult the
	 * custom handler.
	 */
	static String resolveDocumentValue(String varname, PdfStdDocument doc) throws PdfException, IOException {
		int currPage = doc.pageTree.pageCnt;
		if (pageOverride != 0)
			currPage = pageOverride;
		if (varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")) || varname.trim().equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
			return new Integer(currPage).toString();
		} else if (varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
			return new Integer(doc.getPageCount()).toString();
		} else if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
				double d = doc.getPage(currPage).getWidth();
				return String.valueOf(d);
		} else if (varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
			double d = doc.getPage(currPage).getHeight();
			return String.valueOf(d);
		} else if (varname.equalsIgnoreCase("")) {
			// Looks up a string in the document info dictionary; the cast assumes the entry is a
			// PdfString.
			PdfString str = (PdfString)doc.infoDict.getMap().get(new PdfName(""));
			if (str == null) return null;
			else return str.getString();
	    } else if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString("")) ||
	    		varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")) ||
	    		varname.equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
				File f = null;
				// Mode 1 takes the writer's output file and mode 2 the reader's output path; any
				// other mode leaves f null and gives null.
				if(doc.mode == 1 && doc.writer != null) {
					f = doc.writer.getOutputFile();
				} else if (doc.mode == 2 && doc.reader != null) {
					f = new File(doc.reader.getOutFilePath());
				}
				if (f != null && varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
						return f.getName();
				} else if (f != null && varname.equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
						return PdfString.escape(f.getPath());
				} else if (f != null && varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")) && f.getParentFile() != null) {
					return PdfString.escape(f.getParentFile().getPath());
				}
				return null;
	    }
		else if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString("")) ||
	    		varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
			if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
				File f = doc.reader.eodString;
				if (f != null) {
					String name = f.getName();
					if (name != null) {
						// file name without its extension
						int dot = name.indexOf('.');
						if (dot >= 0)
							name = name.substring(0, dot);
					}
					return name;
				}
			} else if (varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")) && doc.reader.eodString != null) {
					File abspath = doc.reader.eodString.getAbsoluteFile();
					return abspath.getParentFile().getAbsolutePath();
			}
			return null;
    } 
	 else if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString("")) ||
	    		varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
			if (varname.equalsIgnoreCase(PdfGraphicsState.decodeString(""))) {
				File f = new File(doc.reader.getOutFilePath());
				String name = f.getName();
				if (name != null) {
					// file name without its extension
					int dot = name.indexOf('.');
					if (dot >= 0)
						name = name.substring(0, dot);
				}
				return name;
			} else if (varname.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString(""))) {
				File abspath = new File(doc.reader.getOutFilePath()).getAbsoluteFile();
				return abspath.getParentFile().getAbsolutePath();
			}
			 return "";
    } 
	 
	return "";
	}
	
	/**
	 * Each key sets exactly one of the four static settings; keys that match none are ignored, and
	 * the first test that matches wins.
	 */
	private static void applySetting(String key, String value) {
		if(key.equalsIgnoreCase(PdfGraphicsState.decodeString("")))
			fontName = value;
		else if (key.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")))
			colorHex = value;
		else if (key.equalsIgnoreCase(PdfGraphicsState.decodeString("")))
			fontSize = value;
		else if (key.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeString("")))
			boldFlag = value;
	}

	static String expandPlaceholders(String s, PdfStdDocument doc, PdfCustomPlaceholderHandler handler) throws IOException, PdfException {
		StringBuffer sb = new StringBuffer();
		Matcher m = placeholderPattern.matcher(s);
		// Matching stops at the first empty match.
		while(m.find() && m.end() > m.start()) {
			String temp;
			if (m.group(2).equalsIgnoreCase(PdfGraphicsState.decodeString("")))
				temp = formatDate(m.group(2) , m.group(5), doc);
			else 
				temp = resolveDocumentValue(m.group(2), doc);
			
			// The handler receives doc.pageTree.pageCnt, not pageOverride, and is asked only when
			// the resolved value is "", never when it is null.
			if (handler != null && temp != null && (temp.equals("")))
				temp = handler.onCustomPlaceHolder(m.group(2), (PdfDocument)doc, doc.pageTree.pageCnt);
			
			if (temp == null)
				temp = "";
			
			if (m.group(1) == null || m.group(1).equals("")) {
				// appendReplacement treats backslash and dollar in its replacement argument
				// specially; the value passes through this replaceAll before being appended.
				temp = temp.replaceAll(PdfCCITTDecodeFilter.decodeString(""), PdfGraphicsState.decodeString(""));
				m.appendReplacement(sb, temp);
			} else {
				if (isEmpty(m.group(1))) {
					StringBuffer tempsb = new StringBuffer();
					m.appendReplacement(sb, tempsb.append(tildeMask(m.group(1)) + temp).toString());
				}else
					m.appendReplacement(sb, new StringBuffer().insert(0, tildeMask(m.group(1))).append(substringFrom(m.group(0), m.group(1).length())).toString());
			}
		}	
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Always formats the current time. An empty or null pattern uses SimpleDateFormat's default
	 * locale pattern, and an invalid pattern throws IllegalArgumentException.
	 */
	private static String formatDate(String string, String pattern, PdfStdDocument doc) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf;
		if(pattern != null && !pattern.equals(""))
			sdf = new SimpleDateFormat(pattern);
		else
			sdf = new SimpleDateFormat();
		Date d = cal.getTime();
		return sdf.format(d);
		}
}
