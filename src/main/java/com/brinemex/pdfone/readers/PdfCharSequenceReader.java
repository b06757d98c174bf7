package com.brinemex.pdfone.readers;

import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPageElement;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Static helper for char sequence operations.
 *
 */
public class PdfCharSequenceReader
{
  static String fieldPattern;
  static String ft = "";

  static
  {
    fieldPattern = PdfPageElement.decode("") + ft + ArithmeticIntegerDecoder.h("");
  }
  
  /**
   * Replaces the text field value in the given content buffer.
   * Two pattern pairs are tried in turn; the content before the
   * first match and after the second match is kept and the new
   * value is placed between them.
   * 
   * @param value new field value
   * @param charBuffer content buffer, expected to be a CharBuffer
   * @return the new content, or null if neither pattern pair matches
   * @throws IOException
   * @throws PdfException
   */
  public static ByteBuffer changeTextFieldValueTo(CharSequence value, CharSequence charBuffer) throws IOException,
      PdfException
  {
    ByteBuffer mbbReturn = null;
    Pattern p = Pattern.compile(PdfPageElement.decode(""));
  
    Pattern pTf = Pattern.compile(ArithmeticIntegerDecoder.h(""));
  
    Matcher m = p.matcher(charBuffer);
    Matcher mTf = pTf.matcher(charBuffer);
    if (m.find() && mTf.find())
    {
      // | raw stream 1 |pre-field data|post-field data|raw
      // stream 2 |
      ByteBuffer mbbOne = Charset.forName(PdfPageElement.decode("")).encode(CharBuffer.wrap((CharBuffer) charBuffer, 0, m.end()));
      ByteBuffer mbbThree = Charset.forName(ArithmeticIntegerDecoder.h("")).encode(CharBuffer.wrap((CharBuffer) charBuffer, mTf.end(), ((CharBuffer) charBuffer).length()));
      
      ByteBuffer mbbFieldValue = Charset.forName(PdfPageElement.decode("")).encode(CharBuffer.wrap(value + ArithmeticIntegerDecoder.h("")));
      mbbReturn = ByteBuffer.allocate(mbbOne.remaining() + mbbThree.remaining() + mbbFieldValue.remaining());
      mbbReturn.put(mbbOne);
      mbbReturn.put(mbbFieldValue);
      mbbReturn.put(mbbThree);
      mbbReturn.position(0);
    }
    else
    {
      p = Pattern.compile("");

      pTf = Pattern.compile("");

      m = p.matcher(charBuffer);
      mTf = pTf.matcher(charBuffer);
      if (m.find() && mTf.find())
      {
        // | raw stream 1 |pre-field data|post-field data|raw stream 2 |
        ByteBuffer mbbOne = Charset.forName(PdfPageElement.decode("")).encode(CharBuffer.wrap((CharBuffer) charBuffer, 0, m.end()));
        ByteBuffer mbbThree = Charset.forName(ArithmeticIntegerDecoder.h("")).encode(CharBuffer.wrap((CharBuffer) charBuffer, mTf.end(), ((CharBuffer) charBuffer).length()));
        
        ByteBuffer mbbFieldValue = Charset.forName(PdfPageElement.decode("")).encode(CharBuffer.wrap(value + ArithmeticIntegerDecoder.h("")));
        mbbReturn = ByteBuffer.allocate(mbbOne.remaining() + mbbThree.remaining() + mbbFieldValue.remaining());
        mbbReturn.put(mbbOne);
        mbbReturn.put(mbbFieldValue);
        mbbReturn.put(mbbThree);
        mbbReturn.position(0);
      }
    }

    return mbbReturn;
  }

  /**
   * This will check whether text height is auto adjusted while
   * setting field value
   * @param dataBuffer
   * @return true if the matched font size is 0
   */
  public static boolean isAutoAdjustTextHeightForField(CharSequence dataBuffer) {
    boolean autoAdjustTextHeight = false;
    
    if (dataBuffer != null) {
      Pattern p = Pattern.compile(fieldPattern + ArithmeticIntegerDecoder.h("") + fieldPattern + "");
      Matcher m = p.matcher(dataBuffer);
      
      int fontSize = 1;
      if (m.find()) {
        fontSize = Integer.parseInt(m.group(3));
      }

      autoAdjustTextHeight = (fontSize == 0)? true : false; 
      
    }

    return autoAdjustTextHeight;
  }

}
