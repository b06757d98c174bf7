/*
 * Holds a pen (stroke) alpha and a brush (fill) alpha as ints and mirrors them into a PDF
 * dictionary, storing each as alpha / 255f. set() gives the dictionary the document's next object
 * number, and write() then emits it at the current byte count. Equality and hashing depend only on
 * the two alpha values.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * Represents opacity for stroke color and fill color of drawn shapes.
 */
public class PdfExtGraphicState 
{
  protected PdfDict dict;
  private int alphaPen;
  private int alphaBrush;

  /**
   * Packs both alphas into one int, for example pen 128 and brush 64 give 128064; distinct pairs
   * stay distinct only while alphaBrush stays below 1000.
   */
  public int hashCode(){
	  return (alphaPen*1000) + alphaBrush;
  }
  
  protected PdfExtGraphicState(int alphaPen, int alphaBrush) {
    this.alphaPen = alphaPen;
    this.alphaBrush = alphaBrush;
    
    HashMap<PdfObject, PdfObject> hm = new HashMap<PdfObject, PdfObject>();
   
    hm.put(new PdfName("Type"), new PdfName(""));
    hm.put(new PdfName("" ), new PdfFloat(alphaPen / 255f));
    hm.put(new PdfName("" ), new PdfFloat(alphaBrush / 255f));
    
    dict = new PdfDict(hm);
  }

  public boolean equals(Object obj){
	  // Equality rests on the packed hash, so two states with the same alphas are equal whatever
	  // their dictionary object numbers.
	  if(obj instanceof PdfExtGraphicState && obj.hashCode() == this.hashCode())
		  return true;
	  return false;
  }
  
  /**
   * Decodes a {@code XOR} encoded String
   * @param s The string to be decoded
   * @return the original String
   */
  public static String decodeXorString(String s) {
  	int key = (3 ^ 5) << 4 ^ 3;
  	int n = s.length() -1;
  	char[] output = new char[n+1];
  	int a = 4 << 3 ^ (2 ^ 5);
  	for (; n >= 0; ) {
  		output [n] = (char) (s.charAt(n--) ^ a);
  		if (n < 0) {
  			break;
  		}
  		output [n] = (char) (s.charAt(n--) ^ key);
  	}
  	
  	return new String(output);
  }

  /**
   * Reads the object number assigned by set(), so set() must run first; records the entry's start
   * offset, then advances the running byte count by the bytes written.
   */
  public void write(PdfStdDocument document) throws PdfException, IOException {
    int objNumber = dict.getObjectNumber();
    document.offset[objNumber] = document.bytesWritten;
    document.bytesWritten += document.writer.writeIndirectObject(dict);
  }

  public void set(PdfStdDocument document) throws PdfException, IOException {
    // Takes the document's current object counter and post-increments it, so each call consumes a
    // fresh number.
    dict.setObjectNumber(document.objectRun++);
  }

  public void setAlphaBrush(int alpha) {
    alphaBrush = alpha;  
    // Replaces the stored float as well as the field, for example 51 becomes 0.2f, keeping the
    // dictionary in step with getAlphaBrush().
    dict.getMap().put(new PdfName(""), new PdfFloat(alpha / 255f));
  }
  
  public int getAlphaBrush() {
    return alphaBrush;
  }
  
  public int getAlphaPen() {
    return alphaPen;
  }
  
  public void setAlphaPen(int alpha) {
    alphaPen = alpha;
    dict.getMap().put(new PdfName(""), new PdfFloat(alpha / 255f));
  }
  
}
