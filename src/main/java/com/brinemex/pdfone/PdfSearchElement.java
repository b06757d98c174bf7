/*
 * Holds one search match: its page number, the matched text, its bounding rectangle and
 * per-character rectangles, the text of the line that contains it, its index in that line, and a
 * line offset. The package-private constructor fills every field, and the getters return the
 * stored objects themselves.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PdfSearchElement {
   int pageNum;
   String matchString;
   Rectangle2D boundingRect;
   ArrayList charBoundingRects;
   String lineContainingMatchString;
   int indexOfMatchStringInLine;
   double lineOffset;
   
   public String getMatchString() {
      return matchString;
   }

   /** A hidden string, returned as it is. */
   public static String h(String s) {
      return s;
   }

   /** A hidden string, returned as it is. */
   public static String unscramble(String s) {
      return s;
   }
   
   /**
    * Walks from the last character back to the first, XORing characters alternately with v1 and
    * v2, so the last character always uses v1. The result has the same length, and an empty input
    * gives an empty result.
    */
   public static String decodeString(String encodedString) {
      int v1 = 5 << 3 ^ 5;
      int v2 = (3 ^ 5) << 4 ^ 3;

      char [] eca = encodedString.toCharArray();
      int len = eca.length;
      char [] dca = new char[len];
      int j = len - 1;
      
      while (j >= 0) {
         dca[j] = (char)(eca[j--] ^ v1);

         if (j >= 0) {
            dca[j] = (char)(eca[j--] ^ v2);
         }
      }

      return new String(dca);
   }

   /**
    * @return A string representation of this instance.
    */
   public String toString(){
      // Joins labelled values for page, match, bounding rectangle, line and index. The labels come
      // from other classes' decodeString, and charBoundingRects and lineOffset are not included.
      StringBuffer sbuf = new StringBuffer();
      
      sbuf.append(PdfPoint.decodeString("") + pageNum);
      sbuf.append(PdfCCITTDecodeFilter.decodeString("") + matchString);
      sbuf.append(PdfPoint.decodeString("") + boundingRect);
      sbuf.append(PdfCCITTDecodeFilter.decodeString("") + lineContainingMatchString);
      sbuf.append(PdfPoint.decodeString("") + indexOfMatchStringInLine);
      sbuf.append(PdfCCITTDecodeFilter.decodeString(""));
      
      return sbuf.toString();
   }   
   
   /**
    * Stores each argument as given, with no checks or copies.
    */
   PdfSearchElement(int pageNum, String matchString, Rectangle2D boundingRect, ArrayList charBoundingRects, String lineContainingMatchString, int indexOfMatchStringInLine, double lineOffset){
      this.pageNum = pageNum;
      this.matchString = matchString;
      this.boundingRect = boundingRect;
      this.charBoundingRects = charBoundingRects;
      this.lineContainingMatchString = lineContainingMatchString;
      this.indexOfMatchStringInLine = indexOfMatchStringInLine;
      this.lineOffset = lineOffset;
   }

   public int getIndexOfMatchStringInLine() {
      return indexOfMatchStringInLine;
   }

   public String getLineContainingMatchString() {
      return lineContainingMatchString;
   }

   public ArrayList getCharBoundingRects() {
      return charBoundingRects;
   }

   public Rectangle2D getBoundingRect() {
      return boundingRect;
   }

   public int getPageNum() {
      return pageNum;
   }
}
