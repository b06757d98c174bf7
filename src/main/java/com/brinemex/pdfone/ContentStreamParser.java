package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ContentStreamParser {
	public static final char NUL = '\u0000';
	public static final char LF = '\n';
	public static final char CR = '\r';
	public static final char SP = ' '; 

	String systemPropertyValue;
	
	int position;
	int streamIndex;
	int decodedStreams;	
	byte[] contentBytes;
	ArrayList contentStreams;

	public ContentStreamParser(PdfArray contentsArray, PdfPage page) throws IOException, PdfException {
		if (page == null)
			return;
		if (contentsArray != null && !(contentsArray instanceof PdfArray))
			return;
		streamIndex = 0;
		if (contentsArray != null) {
			contentStreams = new ArrayList();
			// loop thru' the content array & for each PdfStream, add it to the 
			// content streams list
			PdfObject content;
			PdfArray contentsArr = contentsArray;
			List contentsItems = contentsArr.getList();
			for (int i = 0, maxi = contentsItems.size(); i < maxi; i++) {
				content = page.originDoc.reader.resolve((PdfObject) contentsItems.get(i));
				if (content == null || !(content instanceof PdfStream))
					continue;
				contentStreams.add(content);
			}
		}
	}

	public ContentStreamParser(byte[] byteArray) throws IOException, PdfException {

		if (byteArray == null)
			return;
		streamIndex = 0;
		contentStreams = new ArrayList();
		contentStreams.add(byteArray);
	}

	public ContentStreamParser(PdfPage page) throws IOException, PdfException {					

		if (page == null)
			return;
		streamIndex = 0;
		PdfObject content;
		// get content for the given page
		content = page.rContentList == null ? null : new PdfArray(page.rContentList);
		// dereference content object
		content = page.originDoc.reader.resolve(content);
		if (content == null)
			return;
		// create the content streams list
		contentStreams = new ArrayList();
		if (content instanceof PdfArray) {
			// get content array
			PdfArray contentsArr = (PdfArray)content;
			if (contentsArr != null) {
				// loop thru' the content array & for each PdfStream, add it to the 
				// content streams list
				List contentsItems = contentsArr.getList();
				for (int i = 0, maxi = contentsItems.size(); i < maxi; i++) {
					content = page.originDoc.reader.resolve((PdfObject) contentsItems.get(i));
					if (content == null || !(content instanceof PdfStream))
						continue;
					contentStreams.add(content);
				}						
			}
		}
		else if (content instanceof PdfStream) {
			PdfStream contentsDict = (PdfStream)content;
			if (contentsDict != null)
				// get content stream
				contentStreams.add(contentsDict);
		}
	}

	public boolean isContentsEmpty() {
		if (contentStreams == null || contentStreams.isEmpty())
			return true;
		return false;
	}

	protected void reset() {
		this.streamIndex = 0;
		this.position = 0;
		this.contentBytes = (byte[]) null;
	}

	protected boolean isCharValid(char c) {
		boolean return_value = true;
		switch (c) {
			case LF:
			case CR:
			case SP:
			case NUL:
			case '\t':
			case '\f':
			case (char) -1:
				return_value = true == false;
		}

		return return_value;
	}

	// to skip the inline image bytes of the stream
	public void skipInlineImageBytes() throws IOException, PdfException {
		char ch1 = readChar();
		char ch2 = '0';// dummy
		String id = "";
		int index1 = 0;
		int index2 = 0;
		while (!id.equals("") || (index2 - 1) != index1) {
			ch1 = '0';// dummy
			while (ch1 != 'E') {
				ch1 = readChar();
				index1 = this.position - 1;
				if (ch1 == (char) -1)
					return;
				if (this.position == this.contentBytes.length)
					return;
			} 
			ch2 = readChar();
			index2 = this.position - 1;
			if (ch2 == (char) -1)
				return;
			if (this.position == this.contentBytes.length)
				return;
			id = new StringBuffer().insert(0, "").append(ch1).append(ch2).toString();
		} 
	}

	// to load an object for the content streams list
	protected void loadContentStream() throws IOException, PdfException {
		Object obj = null;
		if (contentStreams == null || contentStreams.size() == 0) {
			// return if array is null or empty
			this.contentBytes = (byte[]) null;
			return;
		}
		if (contentStreams.size() <= this.streamIndex)
			this.contentBytes = (byte[]) null;
		else {
			// get next content stream for the given index value
			obj = contentStreams.get(this.streamIndex);
			if (obj instanceof PdfStream) {
				PdfStream pdfStream = (PdfStream)contentStreams.get(this.streamIndex);
				if (pdfStream != null) {
					// uncompress data if the stream has not been decoded yet
					if (this.streamIndex >= this.decodedStreams) {
						PdfFilter.decompress(pdfStream);
						this.decodedStreams++;
					}
					// create new byte array of same length as that of filtered stream buffer
					this.contentBytes = new byte[pdfStream.streamBuffer.limit()];
					
					pdfStream.streamBuffer.position(0); // reset position to 0
					pdfStream.streamBuffer.get(this.contentBytes, 0, pdfStream.streamBuffer.limit());
				}
			}
			else if (obj instanceof byte[])
				this.contentBytes = (byte[])obj;
			this.streamIndex++;
			this.position = 0;
		}
	}

	// to read a byte from the stream
	protected char readChar() throws IOException, PdfException {
		char ch = SP;// dummy
		// try to load streams if byte array is null or it has read the entire array
		if (this.contentBytes == null || this.position >= this.contentBytes.length) {
			loadContentStream();
			// return if the byte array is still null
			if (this.contentBytes == null) {
				ch = (char) -1;
				return ch;
			}
		}
		// return if pointer has reached the end of array
		if (this.position == this.contentBytes.length) {
			ch = SP;
			return ch;
		}
		// read the byte from the stream
		ch = (char) (this.contentBytes[this.position] & 255);
		this.position++;
		return ch;
	}

	// skips spaces
	protected char skipWhiteSpaces() throws IOException, PdfException {	
		char c = readChar();
		while ((c == SP || c == CR || c == LF || c == NUL || c == '\t' || c == '\f') && position <= contentBytes.length) {
			c = readChar();
			if (contentBytes == null || position == contentBytes.length)
				break;
		}
		if (c == SP || c == CR || c == LF || c == NUL || c == '\t' || c == '\f')
			c = skipWhiteSpaces();
		return c;	
	}

	// skips line breaks and NUL characters, returns a line break as a space
	protected char skipWhiteSpacesPreserveBlankSpace() throws IOException, PdfException {	
		char c = readChar();
		if (c == CR || c == LF)
			return SP;
		while (c == NUL && position <= contentBytes.length) {
			c = readChar();
			if (contentBytes == null || position == contentBytes.length)
				return skipWhiteSpacesPreserveBlankSpace();
		}
		return c;	
	}

	// get the operator & object values from the stream one at a time
	public String readToken() throws IOException, PdfException {	
		StringBuffer token = new StringBuffer();
		// initialize boolean variable to false
		boolean gotToken = false;
		// skip white spaces
		char c = skipWhiteSpaces();
		int numBytesToPushBack = 0;
		while (isCharValid(c) && this.position <= contentBytes.length && !gotToken) {
			// depending on the character
			switch (c) {
				case 37: { // %
					c = skipComments();
					continue;
				}
				case 91: { // [
					if (token.length() > 0) {
						this.position--;
						return token.toString(); 
					}
					token.append(c);
					int tempchar = c;
					// loop till ] is encountered
					while (tempchar != 93) {
						c = skipWhiteSpacesPreserveBlankSpace();
						tempchar = c;
						if (c == (char) -1)
							return token.toString();
						if (c == 92) {
							// an escape character outside a string keeps only 
							// some of the escaped characters
							c = readChar();
							tempchar = c;
							switch (c) {
								case 92:
								case 98:
								case 110:
								case 114:
								case 116:
									token.append(c);
							}
							continue;
						}
						if (c == 40) {
							// if a ( is encountered. continue till corresponding ) is found
							token.append(c);
							c = readChar();
							tempchar = c;
							while (tempchar != 41 && c != (char) -1) {
								if (tempchar == 92) {
									// if an escape character is encountered store the  
									// appropriate value inside the token, line breaks 
									// are dropped
									c = readChar();
									switch (c) {
										case 92: {
											token.append(CX.h(""));
											break;
										}
										case 98: {
											token.append('\b');
											break;
										}
										case 102: {
											token.append('\f');
											break;
										}
										case 110: {
											token.append('\n');
											break;
										}
										case 114: {
											token.append('\r');
											break;
										}
										case 116: {
											token.append('\t');
											break;
										}
										case 40: {
											token.append(PdfFilter.decodeString(""));
											break;
										}
										case 41: {
											token.append(CX.h(""));
											break;
										}
										default: {
											if (c != CR && c != LF)
												token.append(new StringBuffer().append(PdfFilter.decodeString("")).append((char)c).toString());
										}
									}
								}
								else if (tempchar != 13 && tempchar != 10)
									token.append((char)c);
								c = readChar();
								tempchar = c;
							} 
							if (c == (char) -1)
								return token.toString();
							token.append((char)tempchar);
							continue;
						} 
						if (tempchar != 93) {
							// continue appending token till ] is not found
							token.append((char) c);
						} 
					} 
					token.append((char)c);
					gotToken = true;
					break;
				}
				// if a < is encountered
				case 60: { // <
					// loop till > is encountered
					int tempchar = c;
					while (tempchar != 62 && c != (char) -1) {
						if (c != SP && c != CR && c != LF && c != NUL)
							token.append((char) c);
						c = readChar();
						tempchar = c;
					} 
					token.append((char) c);
					gotToken = true;
					break;
				}
				// if a ( is encountered. continue till corresponding ) is found
				case 40: {
					token.append((char) c);
					int tempchar = c;
					int nestedParaCount = 1;//store the count of the nested '(' characters
					do {
						c = readChar();
						tempchar = c;
						if (c == (char) -1)
							return "";
						switch (c) {
							case 92: {
								// if an escape character is encountered continue reading till 
								// appropriate processing is done ie to skip to the next line
								// if it is a line break or to store the appropriate value inside
								// the token
								numBytesToPushBack++;
								c = readChar();
								tempchar = c;
								switch (c) {
						
									case 92: {
										token.append('\\');
										break;
									}
									case 98: {
										token.append('\b');
										break;
									}
									case 102: {
										token.append('\f');
										break;
									}
									case 110: {
										token.append('\n');
										break;
									}
									case 114: {
										token.append('\r');
										break;
									}
									case 116: {
										token.append('\t');
										break;
									}
									case 40: {
										token.append('(');
										break;
									}
									case 41: {
										token.append(')');
										break;
									}
									case 13:
									case 10: {
										while (tempchar == 13 || tempchar == 10)
											if ((c = readChar()) != 13 && c != 10)
												break;
										this.position--;
										numBytesToPushBack++;
										break;
									}
									case 48:
									case 49:
									case 50:
									case 51:
									case 52:
									case 53:
									case 54:
									case 55: {
										// octal character code of up to three digits
										String octal = "";
										do {
											octal = new StringBuffer().insert(0, octal).append(c).toString();
											numBytesToPushBack++;
											c = readChar();
										} while (octal.length() < 3 && c >= '0' && c <= '7');
										if (octal.length() < 3)
											octal = new StringBuffer().insert(0, CX.h("")).append(octal).toString();
										try {
											token.append(String.valueOf((char) Integer.parseInt(octal, 8)));
										} catch (NumberFormatException ex) {
											throw new PdfException(new StringBuffer()
													.insert(0, PdfFilter.decodeString(""))
													.append(ex.getMessage()).toString());
										}
										this.position--;
										numBytesToPushBack--;
										break;
									}
									default: {
										token.append((char)c);
									}
								}
								break;
							}
							case 13: 
							case 10: {
								// store each line break inside the string as a LF
								do {
									c = readChar();
									token.append('\n');
								} while (c == CR || c == LF);
								this.position--;
								numBytesToPushBack++;
								break;
							}
							case 40: {
								//increase nested paranthesis count
								nestedParaCount++;
								token.append((char)c);
								break;
							}
							case 41: {
								//decrease nested paranthesis count
								nestedParaCount--;
								token.append((char)c);
								break;
							}
							default: {
								token.append((char)c);
							}
						}
					} 
					while (nestedParaCount > 0);
					gotToken = true;
					break;
				}
				default: {
					token.append((char) c);
				}
			}
			// stop when the token is complete or at EOF
			if (gotToken || c == (char) -1)
				break;
			if (this.position == this.contentBytes.length)
				return token.toString();
			c = readChar();
			if (c == '%') {
				int tempchar = c;
				while (tempchar != CR && c != LF && c != (char) -1) {
					c = readChar();
					tempchar = c;
				} 
				c = readChar();
			}
			if (c == '/' && token.length() > 0) {
				this.position--;
				break;
			} 
		} 
		// split a known operator off the start of the token
		if (token.length() > 1 && Character.isLetter(token.charAt(0))) {
			String tempToken = token.toString();
			if (ContentOperators.getOperatorVal(tempToken) != -1) {
				return tempToken;
			}
			String temp;
			String temp5;
			temp = null;
			temp5 = null;
			String str;
			str = null;
			if (tempToken.length() > 3) {
				temp = tempToken.substring(0, 3);
				temp5 = tempToken.substring(0, 2);
				str = String.valueOf(tempToken.charAt(0));
				if (ContentOperators.getOperatorVal(temp) != -1) {
					this.position -= tempToken.length() - 3 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return temp;
				} 
				if (ContentOperators.getOperatorVal(temp5) != -1) {
					this.position -= tempToken.length() - 2 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return temp5;
				} 
				if (ContentOperators.getOperatorVal(str) != -1) {
					this.position -= tempToken.length() - 1 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return str;
				} 
			} 
			else if (tempToken.length() > 2) {
				temp5 = tempToken.substring(0, 2);
				str = String.valueOf(tempToken.charAt(0));
				if (ContentOperators.getOperatorVal(temp5) != -1) {
					this.position -= tempToken.length() - 2 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return temp5;
				} 
				if (ContentOperators.getOperatorVal(str) != -1) {
					this.position -= tempToken.length() - 1 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return str;
				} 
			} 
			else {
				str = String.valueOf(tempToken.charAt(0));
				if (ContentOperators.getOperatorVal(str) != -1) {
					this.position -= tempToken.length() - 1 + numBytesToPushBack;
					numBytesToPushBack = 0;
					return str;
				} 
			}
		} 
		return token.toString();
	}

	// to skip the inline image bytes of the stream and to return  
	// all the skipped bytes
	protected byte[] getInlineImageBytes() throws IOException, PdfException {
		ByteArrayOutputStream dataBuff = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		char ch2 = '0';// dummy
		String id = "";
		int index1 = 0;
		int index2 = 0;
		byte[] leadBytes = PdfFilter.decodeString("").getBytes();
		byte[] afterLengthBytes = CX.h("").getBytes();
		byte[] trailBytes = "".getBytes();
		byte[] dataBytes = null;
		data.write(leadBytes, 0, leadBytes.length);
		ch2 = readChar();
		writeLastByte(data);
		searchStart:
		while (!id.equals("") || (index2 - 1) != index1) {
			char ch1 = '0';
			while (ch1 != 'I') {
				ch1 = readChar();
				writeLastByte(data);
				index1 = this.position - 1;
				if (ch1 == (char) -1)
					break searchStart;
				if (this.position == this.contentBytes.length)
					break searchStart;
			} 
			ch2 = readChar();
			writeLastByte(data);
			index2 = this.position - 1;
			if (ch2 == (char) -1)
				break;
			if (this.position == this.contentBytes.length)
				break;
			id = new StringBuffer().insert(0, "").append(ch1).append(ch2).toString();
		} 
		if (id.equals("")) {
			dataBytes = data.toByteArray();
			dataBuff.write(dataBytes, 0, dataBytes.length - 2);
			data.reset();
		} 
		ch2 = readChar();
		if (this.contentBytes != null && this.position > 0 && this.contentBytes[this.position - 1] != 32)
			data.write(this.contentBytes[this.position - 1]);
		index1 = 0;
		index2 = 0;
		id = "";
		searchEnd:
		while (!id.equals("") || (index2 - 1) != index1 || (this.contentBytes != null && this.position < this.contentBytes.length && this.contentBytes[this.position] != 32 && this.contentBytes[this.position] != 10 && this.contentBytes[this.position] != 13)) {
			char ch1 = '0';
			while (ch1 != 'E') {
				ch1 = readChar();
				writeLastByte(data);
				index1 = this.position - 1;
				if (ch1 == (char) -1)
					break searchEnd;
				if (this.position == this.contentBytes.length)
					break searchEnd;
			} 
			ch2 = readChar();
			writeLastByte(data);
			index2 = this.position - 1;
			id = new StringBuffer().insert(0, "").append(ch1).append(ch2).toString();
			if (ch2 == (char) -1)
				break;
			if (this.position == this.contentBytes.length)
				break;
			if (id.equals("")) {
				int prevCh = index1 > 0 ? (char)this.contentBytes[index1 - 1] & 255 : SP;
				int nextCh = (char)this.contentBytes[index2 + 1] & 255;
				if ((prevCh != SP && prevCh != LF && prevCh != CR) || (nextCh != SP && nextCh != LF && nextCh != CR))
					id = "";
			} 
		} 
		if (id.equals("")) {
			int len = 0;
			dataBytes = data.toByteArray();
			len = dataBytes.length - 2;
			if (dataBytes.length >= 3 && dataBytes[dataBytes.length - 3] == SP)
				len = dataBytes.length - 3;
			else if (dataBytes.length >= 3 && dataBytes[dataBytes.length - 3] == LF) {
				len = dataBytes.length - 3;
				if (dataBytes.length >= 4 && dataBytes[dataBytes.length - 4] == CR)
					len = dataBytes.length - 4;
				}
			else if (dataBytes.length >= 3 && dataBytes[dataBytes.length - 3] == CR) {
				len = ((int) (dataBytes.length - 3));
				if (dataBytes.length >= 4 && dataBytes[dataBytes.length - 4] == LF)
					len = dataBytes.length - 4;
			} 
			String str = new StringBuffer().insert(0, PdfFilter.decodeString("")).append(String.valueOf(len)).toString();
			byte[] byteLen = str.getBytes();
			dataBuff.write(byteLen, 0, byteLen.length);
			dataBuff.write(afterLengthBytes, 0, afterLengthBytes.length);
			dataBuff.write(dataBytes, 0, len);
			dataBuff.write(trailBytes, 0, trailBytes.length);
			byte[] returnBuff = dataBuff.toByteArray();
			data.close();
			return returnBuff;
		} 
		data.close();
		return (byte[]) null;
	}

	// appends the byte last read from the stream, if any
	private void writeLastByte(ByteArrayOutputStream out) {
		if (this.contentBytes != null && this.position > 0 && this.position <= this.contentBytes.length)
			out.write(this.contentBytes[this.position - 1]);
	}

	protected char skipComments() throws IOException, PdfException {
		char ch = SP;
		char check = SP;
		ch = readChar();
		check = ch;
		while (ch != CR && check != LF && check != (char) -1) {
			ch = readChar();
			check = ch;
		} 
		ch = skipWhiteSpaces();
		check = ch;
		while (ch == CR || check == LF) {
			ch = readChar();
			check = ch;
		} 
		if (check == '%')
			check = skipComments();
		return check;
	}
}
