/*
 * Expands an LZW-compressed PDF stream in place. The constructor reads the decode parameters, may
 * set up a PredictorDecoder and allocates the code table. decompress then resets the state and
 * drains bytes one at a time, through the predictor when there is one and through readDecodedChar
 * otherwise. The work is layered: readCode pulls variable-width codes from the input, decodeString
 * turns each code into a string in decodeBuffer and grows the table, and the read methods hand
 * that string out one character at a time. They all share the bit buffer, table, code width and
 * read cursor fields, so calls on one instance must run in sequence.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNumber;
import com.brinemex.pdfone.PdfStream;
import com.brinemex.pdfone.PdfTextFontInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class PdfLZWDecoder
{
    /**
     * Code decoded just before the current one; it becomes the prefix of the next table entry.
     */
    int              previousCode;
    /**
     * First character of the most recently decoded string, used as the suffix of new entries and
     * for a code equal to nextCode.
     */
    int              firstChar;
    /**
     * Next free code; it starts at 258 after a reset, just past the clear code 256 and the end
     * code 257.
     */
    int              nextCode;
    int[]            masks            =
                                          { 0x01ff,
            0x03ff,
            0x07ff,
            0x0fff         };
    /**
     * Current code width in bits, from 9 to 12.
     */
    int              codeBits;
    /**
     * Added to nextCode before it is compared with 512, 1024 and 2048, so a value of 1 widens
     * codes one entry earlier than 0.
     */
    int              earlyChange      = 1;
    /**
     * Number of unread bits held in the low end of bitBuffer.
     */
    int              bitCount;
    int              bitBuffer;
    /**
     * Holds the current decoded string; readIndex is the next character to hand out and
     * stringLength is the string's length.
     */
    char             decodeBuffer[];
    /**
     * Indexed by code; slots below 258 are never written, because literal codes are handled
     * directly.
     */
    LzwEntry         table[]          = new LzwEntry[4095];
    int              readIndex;
    int              stringLength;
    /**
     * True until the first code after a reset, which adds no table entry because there is no
     * previous string yet.
     */
    boolean          firstCode;
    /**
     * Once set, the read methods return EOF without touching the input.
     */
    boolean          eof;
    private static int EOF = -1;
    private PdfStream stream;
    private ByteBuffer input;
    private PredictorDecoder predictor;

    /**
     * Parameters missing from the decode dictionary keep their defaults of predictor 1, one color,
     * one column and 8 bits per component; only a predictor other than 1 creates a
     * PredictorDecoder, which is handed this decoder.
     */
    public PdfLZWDecoder(PdfStream pdfStream)
    {
    	decodeBuffer = new char[4095];
    	stream = pdfStream;
    	input = pdfStream.getBuffer();
    	int predictor = 1;
    	int nColors = 1;
    	int columns = 1;
    	int bpc = 8;
    	PdfDict dParams = (PdfDict) pdfStream.getDecodeParms();
    	
    	if(dParams != null)
    	{
    		if(dParams.getMap().containsKey(new PdfName(PdfTextFontInfo.decodeText(""))))
    		{
    			earlyChange = ((PdfNumber)dParams.getValue(new PdfName(PdfTextFontInfo.decodeText(""))))
    			.getInt();
    		}
    		
    		if(dParams.getMap().containsKey(new PdfName("Predictor")))
    		{
    			predictor= ((PdfNumber)dParams.getValue(new PdfName("Predictor"))).getInt();
    		}
    		
    		if(dParams.getMap().containsKey(new PdfName("BitsPerComponent")))
    		{
    			bpc= ((PdfNumber)dParams.getValue(new PdfName("BitsPerComponent"))).getInt();
    		}
    		
    		if(dParams.getMap().containsKey(new PdfName(LoggerFactory.h("")))) 
    		{
    			nColors= ((PdfNumber)dParams.getValue(new PdfName(PdfTextFontInfo.decodeText("")))).getInt();
    		}
    		
    		if(dParams.getMap().containsKey(new PdfName("Columns"))) 
    		{
    			columns= ((PdfNumber)dParams.getValue(new PdfName("Columns"))).getInt();
    		}
    	}    	
    	
    	if(predictor!=1)
    	{
    		this.predictor = new PredictorDecoder(this,predictor,nColors,columns,bpc);
    	}
    	else
    	{
    		this.predictor=null;
    	}
        eof = false;
        bitCount = 0;
        initTable();
        // Every slot gets an entry object up front, so decodeString can set fields without null
        // checks.
        for (int i = 0; i < table.length; i++)
        {
            table[i] = new LzwEntry();
        }
    }

	/**
	 * Decodes the stream data and replaces the buffer of the stream with
	 * the decoded data.
	 */
	public void decompress()
	{
		int c = 0;
		// Clears the bit state and the table before reading; the input position is left as it is.
		reset();
		// decode till the end of the data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Both loops stop at -1, and ByteArrayOutputStream.write keeps only the low 8 bits of each
    	// value.
    	if(predictor != null)
		while ((c = readPredicted()) != -1)
		{
				baos.write(c);
		}
    	else
    	while ((c = readDecodedChar()) != -1)
		{
				baos.write(c);
		}
		// update the buffer content of stream
    	ByteBuffer buffer = ((ByteBuffer)ByteBuffer.wrap(baos.
				toByteArray()).limit(baos.size())).slice();
    	((PdfStream) stream).setBuffer(buffer);
    	((PdfStream) stream).getDictionary().getMap().remove(new PdfName(
				"LZWDecode"));
	}

    private void reset()
    {
        eof = false;
        bitCount = 0;
        initTable();
    }

    /**
     * Hands out the next character of decodeBuffer, and calls decodeString for a new string once
     * the current one is used up.
     */
    private int readDecodedChar()
    {
        if (eof)
        {
            return EOF;
        }
        if (readIndex >= stringLength)
        {
            if (!decodeString())
            {
                return EOF;
            }
        }
        char ch = decodeBuffer[readIndex];
        readIndex++;
        return ch;
    }
    
    /**
     * Same logic as readDecodedChar, reachable from the package and from subclasses.
     */
    protected int readRawChar()
    {
    	if (eof)
    	{
    		return EOF;
    	}
    	if (readIndex >= stringLength)
    	{
    		if (!decodeString())
    		{
    			return EOF;
    		}
    	}
    	return decodeBuffer[readIndex++];
    }
    
    
    private int readPredicted()
    {
    	return predictor.readChar();
    }

    /**
     * Reads codes until one yields a string, writes that string into decodeBuffer, adds a table
     * entry and resets readIndex; it sets eof and returns false on the end code, on exhausted
     * input, or on a code above nextCode.
     */
    private boolean decodeString()
    {
        if (eof)
        {
            return false;
        }
        boolean appendFlag = false;
        int code = EOF;

        while (true)
        {
            if ((code = readCode()) == EOF)
                break;
            // The clear code restarts the table and the code width, then reading goes on, since
            // this code produces no output.
            if (code == 256)
            {
                appendFlag = false;
                initTable();
            }
            else if (code == 257)
            {
                // The end code 257 stops decoding for good.
                eof = true;
                break;
            }
            else
            {
                appendFlag = true;
                break;
            }
        }
        if (appendFlag)
        {
            if (nextCode >= 4097)
            {
                System.out.println(PdfTextFontInfo.decodeText(""));
            }
            // stringLength still holds the previous string's length, and the new entry is that
            // string plus one character.
            int tCount = stringLength + 1;
            if (code < 256)
            {
                // Codes below 256 are single literal bytes.
                decodeBuffer[0] = (char) code;
                stringLength = 1;
            }
            else if (code < nextCode)
            {
                // A known code is rebuilt from the end by following prefix links. Example: the
                // entry for "ABC" writes C, moves to the entry for "AB", writes B, and the code
                // left over is the literal 'A', which goes to index 0.
                stringLength = table[code].length;
                int intIndex = stringLength - 1;
                int interMediateCode = code;
                while (intIndex > 0)
                {
                    decodeBuffer[intIndex] = table[interMediateCode].suffix;
                    interMediateCode = table[interMediateCode].prefix;
                    intIndex--;
                }
                decodeBuffer[0] = (char) interMediateCode;
            }
            else if (code == nextCode)
            {
                // The previous string is still in decodeBuffer; a code equal to nextCode is that
                // string plus its own first character, so "AB" becomes "ABA" with stringLength 3.
                decodeBuffer[stringLength] = (char) firstChar;
                stringLength++;
            }
            else
            {
                // A larger code can't be resolved, so decoding ends.
                System.out.println(LoggerFactory.h(""));
                eof = true;
                return false;
            }
            // Saved for the next entry's suffix and for the nextCode case.
            firstChar = decodeBuffer[0];
            if (firstCode)
            {
                firstCode = false;
            }
            else if (nextCode < 4096)
            {
                // Doubles the table once nextCode reaches its last slot; no entries are added from
                // code 4096 on.
                if (nextCode >= table.length - 1)
                {
                    growTable();
                }
                // The new entry is the previous string plus the first character of this string.
                table[nextCode].length = tCount;
                table[nextCode].prefix = previousCode;
                table[nextCode].suffix = (char) firstChar;
                nextCode++;
                // Example: with earlyChange 1 the width becomes 10 when nextCode reaches 511; with
                // earlyChange 0 it becomes 10 at 512.
                if (nextCode + earlyChange == 512)
                {
                    codeBits = 10;
                }
                else if (nextCode + earlyChange == 1024)
                {
                    codeBits = 11;
                }
                else if (nextCode + earlyChange == 2048)
                {
                    codeBits = 12;
                }
            }
            // Remembered as the prefix for the next entry.
            previousCode = code;
            readIndex = 0;
            return true;
        }
        else
        {
            eof = true;
            return false;
        }
    }

    /**
     * Codes are read most significant bit first. Bytes are shifted into bitBuffer until at least
     * codeBits bits are held, then the top codeBits of the unread bits are returned. Example: with
     * 9-bit codes and bytes 0x80 0x00, bitBuffer is 0x8000 and the code is 0x8000 >> 7 = 256,
     * which leaves 7 bits for the next call.
     */
    private int readCode()
    {
        try
        {
            while (bitCount < codeBits)
            {
                if (position() >= input.limit())
                {
                    // The input ran out before a full code, and any leftover bits are dropped.
                    return EOF;
                }
            	int i = input.get();
                i = i&0xff;
                bitBuffer = (bitBuffer << 8) | i;
                bitCount += 8;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The mask keeps only codeBits bits and discards older bits still sitting above them in
        // bitBuffer.
        int code = (bitBuffer >> (bitCount - codeBits))
                & ((1 << codeBits) - 1);
        bitCount -= codeBits;
        return code;
    }

    /**
     * Starts a new dictionary with codes from 258 at 9 bits, an empty current string and no
     * previous code.
     */
    private void initTable()
    {
        nextCode = 0x0102;
        codeBits = 9;
        stringLength = readIndex = 0;
        firstCode = true;
    }

    /**
     * Fills a double-size array with fresh entries, then puts the existing entries into its lower
     * half.
     */
    private void growTable()
    {
        LzwEntry temp1[] = new LzwEntry[table.length * 2];
        for (int i = 0; i < temp1.length; i++)
        {
            temp1[i] = new LzwEntry();
        }

        for (int i = 0; i < table.length; i++)
        {
            temp1[i] = table[i];
        }
        table = temp1;
    }

    /**
     * Falls back to 0 if reading the position throws.
     */
    private int position()
    {
        int p = 0;
        try
        {
            p = input.position();
        }
        catch (Exception ex)
        {
            // Ignore
        }
        return p;
    }
}
