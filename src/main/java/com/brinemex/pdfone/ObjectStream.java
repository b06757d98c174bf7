/*
 * Serves a PDF object stream in both directions. On reading, it splits a decoded stream buffer
 * into the bytes of single objects by object number. On writing, it builds the stream dictionary
 * and packs collected object bodies into one buffer. getObjectBytes fills the offsets map on first
 * use through loadOffsets, which uses parseOffsets to turn the bytes before firstOffset into
 * number/offset pairs. Each lookup then copies one range out of the shared stream buffer and moves
 * its position. When writing, whatever bodyStream holds before writeObjectStream runs comes before
 * the bodies, and its length becomes the FIRST entry.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

final class ObjectStream
{

    /**
     * firstOffset is the position in the decoded stream where object data begins; every offset
     * read from the header is relative to it. objectCount is written into the dictionary by
     * writeObjectStream.
     */
    int firstOffset,
        objectCount;
    PdfStream stream;
    PdfByteOutputStream bodyStream;
    /**
     * Maps an Integer object number to an int array holding the start (inclusive) and end
     * (exclusive) positions in stream.streamBuffer; loadOffsets builds it lazily.
     */
    Hashtable offsets;
    static final PdfName typeKey = new PdfName(""),
                         objStmType = new PdfName(""),
                         countKey = new PdfName("");

    ObjectStream(PdfDict a, ByteBuffer b)
    {
        stream = new PdfStream(a, b);
        bodyStream = new PdfByteOutputStream();
    }

    ObjectStream()
    {
        stream = new PdfStream();
        bodyStream = new PdfByteOutputStream();
    }

    /**
     * Instantiates an object stream.
     */
    ObjectStream(PdfStream a, int firstOffset)
    {
        // Read-side constructor: no body buffer is created, and offsets stay unset until the first
        // getObjectBytes call.
        stream = a;
        this.firstOffset = firstOffset;
        bodyStream = null;
    }

    byte[] getObjectBytes(int a)
        throws PdfException
    {
        byte[] objBytes = null;
        // A null map and an empty map both trigger a parse, so a stream whose header yields no
        // pairs is parsed again on every call.
        if((offsets == null) || offsets.isEmpty())
            loadOffsets();
        stream.streamBuffer.position(0);
        Object off;
        if((off = offsets.get(new Integer(a))) == null)
        {
            StringBuffer exMsg = new StringBuffer(PdfMessages.getString(PdfPoint.decodeString(""))).append(a).append(PdfMessages.getString(PdfPoint.decodeString("")));
            throw new PdfBadFileException(exMsg.toString());
        }
        int aOff[];
        try
        {
            // A copy failure, such as an end before the start or a range past the buffer limit, is
            // rethrown as PdfBadFileException by the catch below.
            aOff = (int [])off;
            int endIndex = aOff[1]; 
            int startIndex = aOff[0]; 
            objBytes = new byte[endIndex - startIndex];
            stream.streamBuffer.position(startIndex);
            stream.streamBuffer.get(objBytes);
        }
        catch(Exception e)
        {
            StringBuffer exMsg = new StringBuffer(PdfMessages.getString(PdfPoint.decodeString(""))).append(PdfPoint.decodeString("")).append(a).append(PdfPoint.decodeString("")).append(PdfMessages.getString(PdfPoint.decodeString("")));
            throw new PdfBadFileException(exMsg.toString());
        }

        return objBytes;
    }

    private void loadOffsets()
        throws PdfBadFileException 
    {
        int currObjNum = 0,
            currObjOff = 0,
            currOffInd = 0,
            nextObjNum = 0,
            nextObjOff = 0;
        stream.streamBuffer.position(0);
        byte headerBuff[] = new byte[stream.streamBuffer.limit()];
        stream.streamBuffer.get(headerBuff);
        int [] headerNums = parseOffsets(headerBuff, firstOffset);
        offsets = new Hashtable();
        try
        {
            // Pairs are walked two entries at a time; for the header 5 0 7 20 with firstOffset 10,
            // object 5 gets [10, 30) and object 7 gets [30, stream length).
            while(currOffInd < headerNums.length)
            {
                currObjNum = headerNums[currOffInd];
                currObjOff = headerNums[currOffInd +1];
                //an object ends where the next one starts, the last one at the end of the stream
                if(currOffInd + 2 < headerNums.length)
                {
                    nextObjNum = headerNums[currOffInd + 2];
                    nextObjOff = headerNums[currOffInd + 3];
                    offsets.put(new Integer(currObjNum), new int [] {(int)firstOffset + currObjOff,(int) (nextObjOff + firstOffset)});
                }
                else
                    offsets.put(new Integer(currObjNum), new int [] {(int)firstOffset + currObjOff,headerBuff.length});
                currOffInd+= 2;
            }
        }
        catch(Exception e)
        {

            StringBuffer exMsg = new StringBuffer(PdfMessages.getString(PdfPoint.decodeString(""))).append(PdfPoint.decodeString("")).append(currObjNum).append(PdfPoint.decodeString("")).append(PdfMessages.getString(PdfPoint.decodeString(""))); 
            throw new PdfBadFileException(exMsg.toString());
        }
    }

    private int[] parseOffsets(byte[] block, int firstOff) 
    {
        int currCharInt = 0,
            currLineOff = 0,
            currObjNum = 0;

        ArrayList offsets = new ArrayList();
        StringBuilder currLineBuff = new StringBuilder();

        // Only the first firstOff bytes are scanned, each byte taken as one char; a token holding
        // anything but digits makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        for(currLineOff = 0; currLineOff < firstOff; currLineOff++)
        {
            currCharInt = block[currLineOff] & 0xff;
            char currChar = (char)currCharInt;

            if(Character.isWhitespace(currChar))
            {
                //white space ends a number; repeated white space is skipped
                if(currLineBuff.length() > 0)
                {
                    currObjNum = Integer.parseInt(currLineBuff.toString());
                    offsets.add(new Integer(currObjNum));
                    currLineBuff.delete(0, currLineBuff.length());
                }
                else
                    continue;
            }
            else
                currLineBuff.append(currChar);
        }

//        an incomplete last pair takes the content still left in the buffer
        if(((offsets.size() % 2)) != 0)
        {
            // A token with no whitespace after it stays in the buffer and is added only to
            // complete a pair: 5 0 7 20 without a trailing space yields 5, 0, 7 from the loop and
            // 20 here.
            currObjNum = Integer.parseInt(currLineBuff.toString());
            offsets.add(new Integer(currObjNum));
        }

        int[] retVal = new int[offsets.size()];

        for(int i = 0; i < offsets.size(); i++)
        {
            retVal[i] = ((Integer) offsets.get(i)).intValue();
        }

        return retVal;
    }

    //builds the stream dictionary and appends the object bodies to the stream
    synchronized void writeObjectStream(ByteArrayOutputStream objectBodyStream)
        throws IOException, 
               PdfException
    {
        // FIRST is taken from bodyStream's size before the bodies are appended, so it is the
        // offset where they begin; doing the writeTo call first would make it point past them.
        HashMap h = new HashMap();
        h.put(typeKey, objStmType);
        h.put(PdfNameKeys.FIRST, new PdfInteger(bodyStream.size()));
        h.put(countKey, new PdfInteger(objectCount));

        stream.streamDict = new PdfDict(h);
        objectBodyStream.writeTo(bodyStream);

        // The view covers only the bytes written, and slice puts position 0 at the start of that
        // region.
        stream.streamBuffer = ((ByteBuffer) ByteBuffer.wrap(bodyStream.getBuffer()).limit(bodyStream.size())).slice();
    }
}
