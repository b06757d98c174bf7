/*
 * Parses PDF object syntax from text into PdfObject trees by recursive descent. A single compiled
 * regex, tokenPattern, finds the next token, and the TOKEN_GROUP_INDEX constants say which capture
 * group marks which kind of token. Arrays and dictionaries call parseObject again for each child.
 * The array close, the dictionary close and the stream start come back as ParseToken markers,
 * which end those loops. The fields matcher and skipLength carry the parse position between
 * recursive calls, so calls on one instance must not interleave.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.TtcReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ObjectParser {

	/**
	 * endObjPattern is built in the constructor. streamStartPattern finds the end of stream data:
	 * the start of its group 1 is where the data stops.
	 */
	Pattern endObjPattern, streamStartPattern;
	/**
	 * The matcher of the most recent parseObject call. After a child call returns, a parent reads
	 * matcher.end() from here to continue after the child's last token.
	 */
	Matcher matcher;
	/**
	 * Extra characters to skip past a string, because the token regex consumes only the string's
	 * opening delimiter. parseString sets it, and the next successful token match resets it to 0.
	 */
	int skipLength;
	Pattern tokenPattern, hexStringPattern;
	String whitespaceRegex;
	String streamKeyword;
	String prefix;
	String suffix;

	
	/**
	 * Returns null for null input. Otherwise it decodes the bytes with a charset and parses one
	 * object, starting at offset 2 of the decoded text.
	 */
	public PdfObject readInlineImage(byte[] inlineImageBytes) throws IOException, PdfException {
		if (inlineImageBytes == null) return null;
		ByteBuffer sourcePointerB = ByteBuffer.wrap(inlineImageBytes);
		Charset charset = Charset.forName(CacheFactory.G(""));
		CharBuffer sourcePointer = charset.decode(sourcePointerB);
		return parseObject(sourcePointerB, sourcePointer, 2);
	}
	
	/**
	 * Scans back from position toward the start of the line. It returns true if a '%' comes before
	 * any CR or LF, and false at a line break or at the buffer start. For "a %12x" at position 5,
	 * it meets '%' at index 2 and returns true.
	 */
	private synchronized boolean isInComment(CharBuffer sourcePointer, int position) {
		int i = position;
		
		while(i >= 0 ){ //Scan back to the start of the line looking for a '%'
			char c = sourcePointer.charAt(i);
		
			if (c == '\n' || c == '\r') {
				return false;
			}
		
			if (c == '%') {
				return true;
			}

			i--;
		}
		return false;
	}

	public ObjectParser() {
		//Builds the regular expressions used by the tokenizer
		prefix = "";
		suffix = "";
		streamKeyword = "";
		// Every pattern below is built from whitespaceRegex. The capture groups in tokenString
		// must appear in the order given by the TOKEN_GROUP_INDEX constants.
		whitespaceRegex = TtcReader.decryptString("") + prefix + CacheFactory.G("");
		
		String tokenString = whitespaceRegex + TtcReader.decryptString("") + '[' +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + whitespaceRegex + CacheFactory.G("") +
			']' + TtcReader.decryptString("") + whitespaceRegex + CacheFactory.G("") + whitespaceRegex +
			TtcReader.decryptString("") + "" + CacheFactory.G("") + "" +
			TtcReader.decryptString("") + whitespaceRegex + CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") +
			"" + CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + TtcReader.decryptString("") +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + whitespaceRegex +
			TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + whitespaceRegex +
			TtcReader.decryptString("") + whitespaceRegex + CacheFactory.G("") +
			TtcReader.decryptString("") + whitespaceRegex +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + "" +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + suffix +
			CacheFactory.G("") + TtcReader.decryptString("") +
			CacheFactory.G("") + whitespaceRegex + TtcReader.decryptString("") + "" +
			CacheFactory.G("") + whitespaceRegex;
		tokenPattern = Pattern.compile(tokenString, Pattern.CASE_INSENSITIVE);
		
		// parseString relies on group 3 of this pattern to mark the end of a hex string.
		String hexStringString = TtcReader.decryptString("") + whitespaceRegex;
		hexStringPattern = Pattern.compile(hexStringString);
		
		String refString = whitespaceRegex + CacheFactory.G("");
		endObjPattern = Pattern.compile(refString, Pattern.CASE_INSENSITIVE);
		
		String streamString = TtcReader.decryptString("") +
			streamKeyword + whitespaceRegex + CacheFactory.G("");
		streamStartPattern = Pattern.compile(streamString, Pattern.CASE_INSENSITIVE);
	}
	
	private PdfObject parseObject(ByteBuffer sourcePointerB, CharBuffer sourcePointer , int position) throws IOException, PdfException {
		PdfObject obj = null;
		String s;
		boolean found, doneArray, doneDict;
		
		// Replaces the shared matcher, so callers that recurse see this call's match afterwards.
		matcher = tokenPattern.matcher(sourcePointer);
		if (matcher.find(position)) {
			if ( skipLength > 0) {
				skipLength = 0;
			}
			// Each child starts where the previous child's token ended, plus skipLength when that
			// child was a string. A null child or any marker other than the array close is an
			// error.
			if ( matcher.group(TOKEN_GROUP_INDEX_ARRAY_OPEN) != null) {
				doneArray = false;
				ArrayList<PdfObject> objs = new ArrayList<PdfObject>();
				while (!doneArray) {
					PdfObject child = parseObject(sourcePointerB, sourcePointer, matcher.end() + skipLength);
					if (child == null) throw new PdfException (PdfMessages.getString(TtcReader.decryptString("")));
					if (child instanceof ParseToken){
						ParseToken token = (ParseToken) child;
						if (token.code == ParseToken.ARRAY_END) {
							doneArray = true;
						} else {
							throw new PdfBadFileException(PdfMessages.getString(CacheFactory.G("")));			
						}
					} else {
						objs.add(child);
					}
				} //Array done
				return new PdfArray(objs);
			} //Array start

			else if (matcher.group(TOKEN_GROUP_INDEX_ARRAY_CLOSE) != null) {
				ParseToken token = new ParseToken(this, ParseToken.ARRAY_END);
				return token;
			}

			else if(matcher.group(TOKEN_GROUP_INDEX_BOOLEAN) != null) {
				// If neither the true group nor the false group matched, control falls through to
				// the final return of null.
				if (matcher.group(TOKEN_GROUP_INDEX_TRUE) != null) {
					return PdfBoolean.TRUE;
				} else if (matcher.group(TOKEN_GROUP_INDEX_FALSE) != null) {
					return PdfBoolean.FALSE;
				}
			} //Boolean
				
			else if (matcher.group(TOKEN_GROUP_INDEX_DICT_OPEN) != null) {
				doneDict = false;
				doneArray = false;
				Map objs = new HashMap();
				// Non-name children other than markers are skipped. A name is parsed as a key, and
				// the object that follows it becomes its value.
				while (doneDict == false && doneArray == false) {
					//Parse any kind of object
					PdfObject child = parseObject(sourcePointerB, sourcePointer, matcher.end() + skipLength);
					if (child == null) throw new PdfException(PdfMessages.getString(TtcReader.decryptString("")));
					ParseToken token;
					if (child instanceof ParseToken){
						token = (ParseToken) child;
						if (token.code == ParseToken.DICT_END) {
							doneDict = true;
							return new PdfDict(objs);
						} else if (token.code == ParseToken.STREAM_START) {
							//DECODE OBJECT STREAM
							doneDict = true;
							boolean sdoneSpace = true;
							int b = 0;
							// Stream data starts after the stream keyword. Leading tabs are
							// skipped, then at most one CR and one LF, so both CRLF and a bare LF
							// are accepted.
							int sourceStream = matcher.end(TOKEN_GROUP_INDEX_STREAM);
							PdfByteOutputStream streamBuffer = new PdfByteOutputStream();

							while (sourcePointer.get(sourceStream) == '\t') {
								sourcePointer.get(sourceStream++);
							}
							if (sourcePointer.get(sourceStream) == '\r') {
								sourcePointer.get(sourceStream++);
							}
							if (sourcePointer.get(sourceStream) == '\n') {
								sourcePointer.get(sourceStream++);
							}
							//sourcePointer is now at stream start
							Matcher endMatcher = streamStartPattern.matcher(sourcePointer);
							// The stream ends where streamStartPattern's group 1 begins. The
							// characters in between are copied one at a time into the stream
							// buffer.
							if (endMatcher.find(sourceStream) == false){
								throw new PdfException(PdfMessages.getString(CacheFactory.G("")));
							}
							int length = endMatcher.start(1) - sourceStream;
							for (int off = sourceStream, i = off; i < off + length; ){ 
								streamBuffer.write(sourcePointer.get(i++));	
							}
							// The limit trims the backing array to the bytes actually written, and
							// slice then makes the data start at index 0.
							ByteBuffer apbuff = (ByteBuffer) ByteBuffer.wrap(streamBuffer.getBuffer()).limit(streamBuffer.size());
							ByteBuffer totalStream = apbuff.slice();
							PdfStream pdfStream = new PdfStream(new PdfDict(objs), totalStream);
							//set the decode parameters
							if (objs.containsKey(new PdfName(TtcReader.decryptString("")))) {
								pdfStream.decodeParms = (PdfObject)objs.get(new PdfName(CacheFactory.G("")));
							} else if (objs.containsKey(new PdfName (""))){
								pdfStream.decodeParms = (PdfObject)objs.get(new PdfName (""));
							}

							return pdfStream;
						}
					} else if (child instanceof PdfName == false) continue; //don't try to get value if you didn't get name first
					PdfObject value = parseObject(sourcePointerB, sourcePointer, matcher.end());
					if (value == null) throw new PdfException(PdfMessages.getString(TtcReader.decryptString("")));
					objs.put(child, value);
				}
			} //Dict
			else if (matcher.group(TOKEN_GROUP_INDEX_STRING) != null) {
				//string
				return parseString(sourcePointer, matcher.end() - 1);
			} //String
			else if (matcher.group(TOKEN_GROUP_INDEX_OBJ_REF) != null) {						
				int objNo = 0;
				int revNo = 0;
				try {
					// Both numbers of an indirect reference must parse as int; otherwise the file
					// is reported as bad.
					objNo = Integer.parseInt(matcher.group(TOKEN_GROUP_INDEX_OBJ_REF_OBJNO).trim());
					revNo = Integer.parseInt(matcher.group(TOKEN_GROUP_INDEX_OBJ_REF_REVNO).trim());
			} catch (NumberFormatException e) {
				throw new PdfBadFileException(PdfMessages.getString(CacheFactory.G("")));
			}
			PdfIndirectReference ref = new PdfIndirectReference(objNo, revNo);
			ref.originalObjNo = objNo;
			return ref;
			}
			else if (matcher.group(TOKEN_GROUP_INDEX_REAL_NUMBER) != null) {
				double d;
				s = matcher.group(TOKEN_GROUP_INDEX_REAL_NUMBER);
				try {
					// A sign group equal to a certain marker string adds a prefix before parsing.
					// The value is parsed as float, so precision is that of a float.
					if (matcher.group(TOKEN_GROUP_INDEX_NUMBER_SIGN) != null && matcher.group(TOKEN_GROUP_INDEX_NUMBER_SIGN).compareTo(TtcReader.decryptString(""))==0)
						d = Float.parseFloat(CacheFactory.G("") + s.trim());
					else
						d = Float.parseFloat(s.trim());
					return new PdfFloat((float) d);
				} catch (NumberFormatException e) {
					// A number that does not parse is tolerated only when it sits after a '%' on
					// its line; then 1.0 is returned in its place.
					found = isInComment(sourcePointer, position);
					if (found) {
						return new PdfFloat(1.0F) ;
					} else {
						throw new PdfBadFileException(PdfMessages.getString(TtcReader.decryptString("")));
					}
				}
			}
			else if (matcher.group(TOKEN_GROUP_INDEX_INTEGER) != null) {
				int i = 0;
				s = matcher.group(TOKEN_GROUP_INDEX_INTEGER);
				try {
					if (matcher.group(TOKEN_GROUP_INDEX_INT_NUMBER_SIGN) != null && matcher.group(TOKEN_GROUP_INDEX_INT_NUMBER_SIGN).compareTo(CacheFactory.G("")) == 0)
						i = Integer.parseInt(TtcReader.decryptString("") + s.trim());
					else 
						i = Integer.parseInt(s.trim());
					return new PdfInteger(i);
				} catch (NumberFormatException e) {
					// Values too large for int are retried as long, so 3000000000, which is above
					// 2147483647, becomes a PdfLong.
					try {
						return new PdfLong(Long.parseLong(s.trim()));
					} catch (NumberFormatException n1) {
						// Same fallback as for reals: a number that does not parse inside a
						// comment yields 1, and anywhere else it is an error.
						found = isInComment(sourcePointer,position);
						if (found) {
							return new PdfInteger(1);
						} else {
								throw new PdfBadFileException(PdfMessages.getString(CacheFactory.G("")));				
						}
					}
				}
			}
			else if (matcher.group(TOKEN_GROUP_INDEX_NAME) != null) {
				s = matcher.group(TOKEN_GROUP_INDEX_NAME);
				return new PdfName(PdfName.parse(s.trim()));		
			}
			else if (matcher.group(TOKEN_GROUP_INDEX_DICT_CLOSE) != null) {
				// The dictionary close together with a stream keyword yields STREAM_START, which
				// makes the enclosing dictionary loop read the stream data.
				if(matcher.group(TOKEN_GROUP_INDEX_STREAM) != null) {
					return new ParseToken(this, ParseToken.STREAM_START);
				} else {
					return new ParseToken(this, ParseToken.DICT_END);
				}
			}
			else if (matcher.group(TOKEN_GROUP_INDEX_NULL) != null) {
				return new PdfNull();
			}
		} else {
			// No token is found from the position onwards.
			throw new PdfBadFileException(PdfMessages.getString(TtcReader.decryptString("")));
		}
		return obj;
	}
	/**
	 * Returns the string token that starts at position, as a PdfString. It also sets skipLength so
	 * the caller resumes right after the string's last character.
	 */
	private PdfString parseString(CharBuffer sourcePointer, int position) throws IOException, PdfException {
		char c = sourcePointer.get(position);
		CharBuffer subBuff = null;
		int level;
		if (c == '<') {
			Matcher hexMatcher = hexStringPattern.matcher(sourcePointer);
			// A hex string needs group 3 to match; the substring runs from '<' to the end of that
			// group.
			if (!hexMatcher.find(position) || hexMatcher.group(3) == null) {
				throw new PdfBadFileException(PdfMessages.getString(CacheFactory.G("")));
			}
			subBuff = CharBuffer.wrap(sourcePointer.subSequence(position, hexMatcher.end(3)));
			skipLength = subBuff.length() - 1;
		} else if (c == '(') {
			
			//first level of bracket nesting
			level = 1;
			//current position in the content
			int curs = position +1;
			// Counts parenthesis nesting until it returns to zero. A backslash before a backslash
			// or a parenthesis skips that character. For "(a(b)c)" the level goes 1, 2, 1, 0, and
			// curs stops just past the last ')'.
			while (true) {
				try {
					c = sourcePointer.get(curs);
					if (c == '\\'){ //escaped backslash or parenthesis - skip the escaped char
						if (sourcePointer.get(curs + 1) == '\\' || sourcePointer.get(curs + 1) == '(' || sourcePointer.get(curs + 1) == ')')  
							++curs; 
					} else if (c == '(') {
						++level;
					} else if (c == ')') {
						--level;
					}
					++curs;
				} catch (IndexOutOfBoundsException e) { 
					// Running off the buffer end before the parentheses balance means the string
					// is unterminated.
					throw new PdfBadFileException(PdfMessages.getString(TtcReader.decryptString("")));
				}
				if (level <= 0) break;
			}
			// If position is 10 and the string is "(ab)", curs ends at 14, so the substring has
			// length 4 and skipLength is 3. The next token then starts at 11 + 3 = 14.
			subBuff = CharBuffer.wrap(sourcePointer.subSequence(position, curs));
			skipLength = subBuff.length() - 1;
		}
	    PdfString pdfStr = new PdfString();
	    pdfStr = (PdfString) pdfStr.parse(subBuff);
		return pdfStr;
	}
	
	/**
	 * Capture group numbers in tokenPattern. They must stay in step with the group order in the
	 * constructor's tokenString, or tokens will be misclassified.
	 */
	private static final int TOKEN_GROUP_INDEX_ARRAY_OPEN = 1;
	private static final int TOKEN_GROUP_INDEX_ARRAY_CLOSE = 2;
	private static final int TOKEN_GROUP_INDEX_BOOLEAN = 3;
	private static final int TOKEN_GROUP_INDEX_TRUE = 4;
	private static final int TOKEN_GROUP_INDEX_FALSE = 5;
	private static final int TOKEN_GROUP_INDEX_DICT_OPEN = 6;
	private static final int TOKEN_GROUP_INDEX_STRING = 7;
	private static final int TOKEN_GROUP_INDEX_OBJ_REF = 13;
	private static final int TOKEN_GROUP_INDEX_OBJ_REF_OBJNO = 14;
	private static final int TOKEN_GROUP_INDEX_OBJ_REF_REVNO = 15;
	private static final int TOKEN_GROUP_INDEX_NUMBER_SIGN = 16;
	private static final int TOKEN_GROUP_INDEX_REAL_NUMBER = 17;
	private static final int TOKEN_GROUP_INDEX_INT_NUMBER_SIGN = 20;
	private static final int TOKEN_GROUP_INDEX_INTEGER = 21;
	private static final int TOKEN_GROUP_INDEX_NAME = 23;
	private static final int TOKEN_GROUP_INDEX_DICT_CLOSE = 24;
	private static final int TOKEN_GROUP_INDEX_STREAM = 25;
	private static final int TOKEN_GROUP_INDEX_NULL = 28;
}
