package com.brinemex.pdfone;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class PdfPageCompositeElement extends PdfPageElement
{
  List elements;

  /**
   * Builds a new <code>PdfPageCompositeElement</code> object with the
   * specified properties.
   * 
   * @param pageNum indicates the page on which this composite element occurs
   * @param graphicsState specifies graphics state information
   * @param boundingRect specifies the extremes of the composite element
   */
  PdfPageCompositeElement(int pageNum,
    PdfGraphicsState graphicsState, Rectangle2D boundingRect)
  {
    this();
    this.pageNum = pageNum;
    this.graphicsState = graphicsState;
    this.boundingRect = boundingRect;
  }

  PdfPageCompositeElement()
  {
    this.elementType = PdfPageElement.ELEMENT_TYPE_COMPOSITE;
  }

  /**
   * Retrieves a list of elements that constitute this composite element.
   * 
   * @return a list of elements
   */
  public List getElements()
  {
    return elements;
  }

  /**
   * Returns a string representation of the object.
   * 
   * @return a string representation of the object.
   */
  public String toString()
  {
    StringBuffer repBuf = new StringBuffer();
    repBuf.append(PdfByteOutputStream.decrypt(""));
    repBuf.append(super.toString());
    int numElems = (elements == null ? 0 : elements.size());
    repBuf.append(PdfTextState.decodeString(
      "") + numElems);

    repBuf.append(PdfByteOutputStream.decrypt(""));

    return repBuf.toString();
  }
}
