package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfByteOutputStream;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * @exclude
 * Implementation of run-length compression algorithm.
 */
public final class PdfRunLengthFilter
{
    private static PdfRunLengthFilter           instance;
    private static final PdfName RUN_LENGTH_DECODE   = new PdfName(
                                                         "RunLengthDecode");
    private static final PdfName FILTER_KEY          = new PdfName(
                                                         "Filter");

    static synchronized PdfRunLengthFilter getInstance()
    {
        if (instance == null)
        {
            instance = new PdfRunLengthFilter();
        }
        return instance;
    }

    /**
     * @exclude
     * Constructs a PdfRunLengthFilter object.
     */
    private PdfRunLengthFilter()
    {
    }

    /**
     * @exclude
     * Method to encode a byte buffer using the PDF Run Length filter.
     * @param buffer The ByteBuffer to encode.
     * @return A ByteBuffer containing the compressed data.
     */
    public static ByteBuffer encode(ByteBuffer buffer)
    {
        if (buffer == null)
            return null;

        long inBufIndex, inBufLen;
        inBufIndex = 0;
        inBufLen = buffer.capacity();
        boolean inContinuousRun = false;
        long continuousRunLen;
        long runLen, outBufLen;
        runLen = 0;
        outBufLen = 0;

        PdfByteOutputStream os = new PdfByteOutputStream();

        buffer.position(0);
        while (inBufIndex != inBufLen) // Inbuf not traversed completely
        {
            runLen = inBufIndex;

            continuousRunLen = countRun(runLen, buffer, inContinuousRun);
            if (inContinuousRun == false) // Switching to nonContinuous run
            {
                outBufLen = continuousRunLen;

                while (outBufLen > 128)
                {
                    // Start new Buff for data that can be fitted in MAX size of
                    // RowBuffer.
                    byte[] newBuf = new byte[128];
                    buffer.get(newBuf, 0, 128);
                    os.write(127);

                    // Write One Buffer to OutPut
                    for (int count = 0; count < 128; count++)
                    {
                        os.write(newBuf[count]);
                    }
                    outBufLen = outBufLen - 128;
                }
                if (outBufLen != 0)
                {
                    // Write length of non-continuous run - 1
                    os.write((int) ((outBufLen - 1) & 0xff));
                    // Write the non-continuous run
                    byte[] tmp = new byte[(int) outBufLen];
                    buffer.get(tmp, 0, (int) (outBufLen & 0xff));
                    for (int index = 0; index < (int) (outBufLen & 0xff); index++)
                        os.write(tmp[index]);
                }

            }
            else
            {
                outBufLen = continuousRunLen;
                byte[] tmp = new byte[1];
                buffer.get(tmp, 0, 1);
                while (outBufLen >= 128)
                {
                    os.write(129);

                    os.write(tmp[0]);
                    outBufLen = outBufLen - 128;
                }
                if (outBufLen != 0)
                {
                    // Write (257 - run length) and the repeated character
                    os.write((int) (257 - outBufLen & 0xff));

                    os.write(tmp[0]);
                }
                buffer.position(buffer.position() + (int) continuousRunLen
                    - 1);

            }

            inBufIndex = buffer.position();
        }
        os.write(128);
        ByteBuffer cmp = ((ByteBuffer) ByteBuffer.wrap(os.getBuffer()).
            limit(os.size())).slice();
        return cmp;

    }

    /**
     * @exclude
     * Static helper method to calculate the length of a continuous or
     * non-continuous run.
     * @param currentIndex Index within the buffer to start the run.
     * @param inputBuffer Input ByteBuffer.
     * @param extracted Not used; the kind of run is found from the data.
     * @return Length of the run starting at the given index.
     */
    private static long countRun(long currentIndex, ByteBuffer inputBuffer,
        boolean extracted)
    {
        long count; // To store the count of identical character sequence

        count = 0;
        long bufferlen = inputBuffer.capacity();// Buffer Length
        if (currentIndex == bufferlen)
            return 0;

        boolean match = true;
        boolean compare = false;
        byte ch[] = new byte[1]; // Character used for processing
        byte squashChar[] = new byte[1]; // Character used for processing
        int startIndex = (int) currentIndex;// Set Buffer position to
                                            // current
                                            // position

        inputBuffer.position(startIndex);

        while (!(!match || inputBuffer.position() == bufferlen))
        {
            if (count == 0)
            {
                // Get the first char sequence
                inputBuffer.get(ch, 0, 1);
                count++;
            }
            else if (count == 1)
            {
                // Get the second character and find whether same or different
                inputBuffer.get(squashChar, 0, 1);
                count++;
                compare = ch[0] == squashChar[0];
            }
            else
            // If already found 2 characters then check whether the following
            // characters are same as the first one
            {
                if (compare)
                {
                    // Check whether the previous character is same as the
                    // current character
                    // if not the run pattern has just ended.
                    ch[0] = squashChar[0];
                    inputBuffer.get(squashChar, 0, 1);
                    if (squashChar[0] == ch[0])
                    {
                        match = true;
                        count++;
                    }
                    else
                    {
                        match = false;
                    }
                }
                else
                {

                    ch[0] = squashChar[0];
                    inputBuffer.get(squashChar, 0, 1);
                    if (squashChar[0] == ch[0])
                    {
                        match = false;
                        count--;
                    }
                    else
                        count++;
                }
            }
        }

        inputBuffer.position(startIndex);// Reset Buffer to original position
                                         // i.e.
                                         // startposition
        return count;// Length of non continuous sequence pattern or last repeat
                     // pattern in a continuous sequence pattern

    }

    /**
     * @exclude
     * Method to compress a String using the PDF Run Length Filter.
     * @param data The String to compress.
     * @return A ByteBuffer containing the compressed data.
     */
    public static ByteBuffer encode(String data)
    {
        if (data == null || data.equals(""))
            return null;

        ByteBuffer byteBuffer = ByteBuffer.allocate(2 * data.length());

        for (int i = 0; i < data.length(); i++)
        {
            byteBuffer.putChar(data.charAt(i));
        }
        return encode(byteBuffer);
    }

    /**
     * @exclude
     * Method for decoding run-length compressed data.
     * @param input ByteBuffer containing the compressed data.
     * @return A ByteBuffer containing the decompressed data.
     */
    public static ByteBuffer decode(ByteBuffer input)
        throws PdfBadFileException
    {
        if (input == null)
            return null;

        int len = 1;
        int offVal = 128;

        while (input.get(input.limit() - len) != (byte) offVal)
        {
            if (++len < input.limit())
                continue;
            else
            {
                // Buffer Doesn't end with offset Value so error
                throw new PdfBadFileException(PdfMessages.getString(
                    Bitmap.h("")));
            }
        }

        long buflen = input.capacity();
        int count;
        byte squashChar[] = new byte[1];
        PdfByteOutputStream os = new PdfByteOutputStream();
        input.position(0);
        while (input.position() != buflen - len)// Traverse only till end of Run
                                                // not
                                                // Buffer and without length byte
        {
            // Now set the buffer position to the run point
            byte position[] = new byte[1];
            input.get(position, 0, 1);

            if ((position[0] & 0xff) > 128)// Increase RunLength
            {
                input.get(squashChar, 0, 1);// Increse length of RunLength pixel
                                            // Run
                count = (257 - (position[0] & 0xff));
                for (int i = 0; i < count; i++)
                {
                    os.write(squashChar[0]);
                }
            }
            else if ((position[0] & 0xff) < 128)// No RunLength
            {
                int lim = ((position[0] & 0xff) + 1);
                byte txtbuffer[] = new byte[lim];
                input.get(txtbuffer, 0, ((position[0] & 0xff) + 1));
                for (int index = 0; index < ((position[0] & 0xff) + 1); index++)
                {
                    os.write(txtbuffer[index]);
                }
            }
            else
            {
                // RunLength buffer that has any other value isn't to be
                // considered
                // Invalid Buffer
                throw new PdfBadFileException(PdfMessages.getString(
                    PdfFilter.decodeText("")));
            }

        }

        ByteBuffer decomp = ((ByteBuffer) ByteBuffer.wrap(os.getBuffer()).
            limit(os.size())).slice();
        return decomp;

    }

    /**
     * @exclude
     * Helper method to check the top level filter in a stream and apply the
     * encode method accordingly.
     * @param s The PdfStream to encode.
     */
    public static void encode(PdfStream s) throws PdfException
    {
        s.setBuffer(PdfRunLengthFilter.encode(s.getBuffer()));

        PdfDict dict = s.getDictionary();
        PdfObject filterList = dict.getValue(FILTER_KEY);
        if (filterList == null)
        {
            dict.getMap().put(FILTER_KEY, RUN_LENGTH_DECODE);
            return;
        }

        if (filterList instanceof PdfArray)
        {
            ((PdfArray)filterList).getList().add(0, RUN_LENGTH_DECODE);
        }
        else if (filterList instanceof PdfName)
        {
            ArrayList l = new ArrayList();
            l.add(RUN_LENGTH_DECODE);
            l.add(filterList);
            dict.getMap().put(FILTER_KEY, new PdfArray(l));
        } 
        else throw new PdfBadFileException(PdfMessages.getString(
            Bitmap.h("")));
    }
}
