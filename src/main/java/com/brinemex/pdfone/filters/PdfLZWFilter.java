/*
 * Encodes and decodes LZW data between byte buffers, using tables of strings. encode walks the
 * input and writes a table index each time the current string can't be extended. It builds these
 * codes as text of binary digits and turns each group of eight digits into one output character.
 * decode unpacks codes from the bytes and rebuilds the strings from its own table. The tables, and
 * encode's code width, are static fields that each call resets first, so all calls share that
 * state.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfPoint;
import com.brinemex.pdfone.PdfString;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * @exclude
 * Helper class that encodes and decodes LZW data.
 */
public final class PdfLZWFilter
{
    /**
     * The index is the code and the value is that code's string; entries 0 to 256 each hold one
     * character.
     */
    private static ArrayList decodeTable;
    /**
     * Searched by content: indexOf gives the code to write for a string.
     */
    private static ArrayList encodeTable;

    /**
     * decode refills its bit window until it holds 16 bits.
     */
    private static int MAX_CHUNK = 2 * 8;
    private static int CLEAR_CODE = 0x100;
    private static int END_CODE = 0x101;
    /**
     * Width in bits of the codes writeCode emits; growCodeSize raises it and a reset puts it back
     * to 9.
     */
    private static int codeSize = 9;

    /**
     * Appends the code to lineBuffer as exactly codeSize binary digits, most significant first,
     * then moves each full group of eight digits into buffer2 as one character. Example: code 65
     * at 9 bits adds "001000001"; "00100000" becomes character 0x20 and "1" waits for the next
     * code.
     */
    private static void writeCode(int buffer, StringBuffer lineBuffer,
        StringBuffer buffer2)
    {
        String bitValues = "";
        int i = 0;
        int x = buffer;
        while (i < codeSize)
        {
            int firstBit = x % 2;
            bitValues = firstBit + bitValues;
            x = x >> 1;
            i++;
        }
        lineBuffer.append(bitValues);

        while (lineBuffer.length() >= 8)
        {
            buffer2.append((char) Integer.parseInt(lineBuffer.substring(0, 8), 2));
            lineBuffer.delete(0, 8);
        }
    }

    /**
     * Checks run in increasing order, so the widest threshold the table size has reached sets the
     * width.
     */
    private static void growCodeSize( StringBuffer buffer2)
    {
        if (encodeTable.size() >= 512)
        {
            codeSize = 10;
        }
        if (encodeTable.size() >= 1024)
        {
            codeSize = 11;
        }

        if (encodeTable.size() >= 2048)
        {
            codeSize = 12;
        }

        // Encoding table size reached the maximum limit
        if (encodeTable.size() == 4095)
        {
            // When the table reaches 4095 entries, the table and the width start over; this text
            // goes into the bit string.
            buffer2.append(PdfPoint.decodeText(""));
            codeSize = 9; // reset code size
            resetEncodeTable();
        }
    }

    /**
     * Input bytes are 0 to 255, so the entries for characters 256 and 257 never match and only
     * hold their places; new strings get codes from 258.
     */
    private static void resetEncodeTable()
    {
        if (encodeTable == null)
        {
            encodeTable = new ArrayList();
        }
        else
        {
            encodeTable.clear();
        }
        int counter = 0;
        while (counter <= 256)
        {
            encodeTable.add(String.valueOf((char) counter++));
        }
        encodeTable.add(String.valueOf((char) 0x101));
    }

    /**
     * Reads capacity bytes from position 0, ignoring the limit, and leaves the input position at
     * its end.
     */
    public static ByteBuffer encode(ByteBuffer inputBuffer)
    {
        byte inputBuf[] = new byte[inputBuffer.capacity()];
        inputBuffer.position(0);
        inputBuffer.get(inputBuf);
        StringBuffer tempBuffer = new StringBuffer();
        String currentString = "";
        int index = 0;
        codeSize = 9;
        resetEncodeTable();
        // In the writeCode calls below, buffer2 holds the binary digits and tempBuffer collects
        // the output characters.
        StringBuffer buffer2 = new StringBuffer();
        buffer2.append(PdfFilter.decodeText(""));
        while (index < inputBuf.length)
        {
            char character = (char) (inputBuf[index] & 0xFF);

            // currentString starts out empty and every single byte is in the table, so the first
            // byte always extends it.
            if (encodeTable.contains(currentString + character))
            {
                currentString = currentString + character;
            }
            else
            {
                // Writes the code of the longest known string, records that string plus this byte
                // as a new entry, and starts again from this byte.
                int codeNo = encodeTable.indexOf(currentString);
                writeCode(codeNo,buffer2, tempBuffer);
                encodeTable.add(currentString + character);
                growCodeSize(buffer2);
                currentString = String.valueOf(character);
            }
            index++;
        }
        // Flushes the pending string, then writes the end code at the current width.
        writeCode(encodeTable.indexOf(currentString),buffer2, tempBuffer);
        writeCode(END_CODE,buffer2, tempBuffer);
        
        while(buffer2.length()%8 != 0)
        {
        	buffer2.append(PdfPoint.decodeText(""));
        }
	    
	    // Any digits still left are parsed as one binary number and become one more character.
	    if(buffer2.length()>0)
	    {
	    	tempBuffer.append((char) Integer.parseInt(buffer2.toString(), 2));
	    }

        String data = tempBuffer.toString();
        byte[] ret = PdfString.toBytes(data);
        return ((ByteBuffer) ByteBuffer.wrap(ret).limit(ret.length))
            .slice();
    }

    /**
     * Unlike the encode table, slot 257 is left empty; the first code decoded after a reset fills
     * it.
     */
    private static void resetDecodeTable()
    {
        if (decodeTable == null)
        {
            decodeTable = new ArrayList();
        }
        else
        {
            decodeTable.clear();
        }

        int counter = 0;
        while (counter <= 256)
        {
            decodeTable.add(String.valueOf((char) counter));
            counter++;
        }
    }

    /**
     * Takes codes of 9 to 12 bits, most significant first. It appends each code's string to the
     * output and adds the previous string plus the current first character to the table. It stops
     * at the end code or when the data runs out.
     */
    public static ByteBuffer decode(ByteBuffer inputBuffer)
    {
        int[] masks =
        {
            0x01ff, 0x03ff, 0x07ff, 0x0fff
        };
        String priorString;

        byte dataArr[] = new byte[inputBuffer.capacity()];
        inputBuffer.position(0);
        inputBuffer.get(dataArr);
        int byteOffset = 0;
        int codeSize = 9;
        int bitOffset = 0;
        // There is no previous code yet, so the first code's table entry is just its first
        // character.
        int lastCode = Integer.MAX_VALUE;
        String newEntry = "";
        int lastByte = 0x41;
        int bitBuf = 0;
        int bits = 0;
        int code, skip;
        StringBuffer uncompressData = new StringBuffer();

        resetDecodeTable();

        while (byteOffset < dataArr.length)
        {
            while (bitOffset < MAX_CHUNK && byteOffset < dataArr.length)
            {
                bitBuf = (bitBuf << 8) | (((int) dataArr[byteOffset++]) & 0x00ff);
                bitOffset += 8;
            }

            while (bitOffset >= codeSize)
            {
                // skip picks the mask for the current width, from 0 for 9 bits to 3 for 12 bits.
                skip = bits;
                code = bitBuf >> (bitOffset - codeSize);
                bitOffset = bitOffset - codeSize;
                code = code & masks[skip];

                if (code == CLEAR_CODE)
                {
                    resetDecodeTable();
                    codeSize = 9;
                    skip = 0;
                }
                else if (code == END_CODE)
                {
                    // Also ends the outer loop.
                    byteOffset = dataArr.length;
                    break;
                }
                else
                {
                    // A code not yet in the table is the previous string plus that string's first
                    // character, held in lastByte; "AB" gives "ABA".
                    if (code >= decodeTable.size())
                    {
                        priorString = (String) decodeTable.get(lastCode);
                        newEntry = priorString + (char) lastByte;
                        uncompressData.append(newEntry);
                    }
                    else
                    {
                        newEntry = (String) decodeTable.get(code);
                        uncompressData.append(newEntry);
                    }
                    // First character of this output, used for the new entry and for the next code
                    // not yet in the table.
                    lastByte = newEntry.charAt(0);
                    newEntry = String.valueOf((char) lastByte);
                    if (lastCode < decodeTable.size())
                    {
                        priorString = (String) decodeTable.get(lastCode);
                        newEntry = priorString + newEntry;
                    }

                    decodeTable.add(newEntry);
                    lastCode = code;
                    // After the same number of codes, the decode table has one entry fewer than
                    // the encode table, so 511, 1023 and 2047 line up with growCodeSize's 512,
                    // 1024 and 2048.
                    switch (decodeTable.size())
                    {
                        case 0x01ff:
                        case 0x03ff:
                        case 0x07ff:
                            codeSize++;
                            skip++;
                            break;
                        case 0x0fff:
                            // At 4095 entries the table starts over.
                            resetDecodeTable();
                            skip = 0;
                            break;

                    }
                }
                // Carries the mask choice to the next code.
                bits = skip;
            }
        }
        String data = uncompressData.toString();
        // PdfString.toBytes turns the output characters into bytes.
        byte[] ret = PdfString.toBytes(data);
        return ((ByteBuffer) ByteBuffer.wrap(ret).limit(ret.length))
            .slice();
    }
}
