package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The abstract class <code>PdfPageElement</code> is the base class for all
 * elements on a page. It provides methods for retrieving common basic
 * properties of an element.
 */
public abstract class PdfPageElement
{
  /**
   * Indicates this is a text element. This constant value is comparable
   * with the value returned by {@link #getElementType()}. A
   * <code>PdfPageTextElement</code> object has this as
   * its element type.
   */
  public static final int ELEMENT_TYPE_TEXT = 1;

  /**
   * Indicates this is an image element. This constant value is comparable
   * with the value returned by {@link #getElementType()}. A
   * <code>PdfPageImageElement</code> object has this as
   * its element type.
   */
  public static final int ELEMENT_TYPE_IMAGE = 2;

  /**
   * Indicates this is an element drawn using graphics
   * operators. This constant value is comparable with the
   * value returned by {@link #getElementType()}. A
   * <code>PdfPagePathElement</code> object has this as
   * its element type.
   */
  public static final int ELEMENT_TYPE_PATH = 4;

  /**
   * Indicates this is an inline image element. This constant value is
   * comparable with the value returned by {@link #getElementType()}. A
   * <code>PdfPageImageElement</code> object has this as
   * its element type. 
   */
  public static final int ELEMENT_TYPE_INLINE_IMAGE = 8;

  /**
   * Indicates that the composite element has text, image and path elements.
   * This constant value is comparable with the value returned by
   * {@link #getElementType()}. A <code>PdfPageCompositeElement</code> object
   * has this as its element type. 
   */
  public static final int ELEMENT_TYPE_COMPOSITE = 16;

  /**
   * This is a combination of following constants: <code>ELEMENT_TYPE_TEXT</code>,
   * <code>ELEMENT_TYPE_IMAGE</code>, <code>ELEMENT_TYPE_PATH</code>,
   * <code>ELEMENT_TYPE_INLINE_IMAGE</code> and
   * <code>ELEMENT_TYPE_COMPOSITE</code>.
   * <p>
   * <b>Note</b>: This constant value should not be compared with the value
   * returned by {@link #getElementType()}.
   */
  public static final int ELEMENT_TYPE_ALL = (ELEMENT_TYPE_TEXT |
                                              ELEMENT_TYPE_IMAGE |
                                              ELEMENT_TYPE_PATH |
                                              ELEMENT_TYPE_INLINE_IMAGE |
                                              ELEMENT_TYPE_COMPOSITE);

  Rectangle2D boundingRect;

  int pageNum;

  PdfGraphicsState graphicsState;

  protected int elementType;

  /**
   * Retrieves the graphics state parameters applicable for this
   * element.
   * 
   * @return the graphics state information
   */
  public PdfGraphicsState getGraphicsState()
  {
    return graphicsState;
  }

  void setGraphicsState(PdfGraphicsState graphicsState)
  {
    this.graphicsState = graphicsState;
  }

  void setPageNum(int pageNum)
  {
    this.pageNum = pageNum;
  }

  void setBoundingRect(Rectangle2D.Double boundingRect)
  {
    this.boundingRect = boundingRect;
  }

  PdfPageElement()
  {
  }

  /**
   * Returns the type of the element. The returned value is one of the
   * <code>ELEMENT_TYPE_TEXT</code>, <code>ELEMENT_TYPE_IMAGE</code>,
   * <code>ELEMENT_TYPE_INLINE_IMAGE</code>
   * <code>ELEMENT_TYPE_COMPOSITE</code> or <code>ELEMENT_TYPE_PATH</code>
   * constants.
   * 
   * @return the element type
   */
  public int getElementType()
  {
    return elementType;
  }

  /**
   * Retrieves the page number on which this element
   * exists.
   * @return the page number of the element
   */
  public int getPageNum()
  {
    return pageNum;
  }

  /**
   * Retrieves the x-coordinate of the bounding rectangle
   * of the element.
   * 
   * @return the x-coordinate of the bounding rectangle
   */
  public double getX()
  {
    return boundingRect.getX();
  }

  /**
   * Retrieves the y-coordinate of the bounding rectangle
   * of the element.
   * 
   * @return the y-coordinate of the bounding rectangle
   */
  public double getY()
  {
    return boundingRect.getY();
  }

  /**
   * Retrieves the color used to stroke the element.
   * 
   * @return the stroke color
   */
  public Color getStrokeColor()
  {
    return graphicsState.getStrokeColor();
  }

  /**
   * Retrieves the color in which the element is filled.
   * 
   * @return the fill color
   */
  public Color getFillColor()
  {
    return graphicsState.getFillColor();
  }

  /**
   * Retrieves the bounding rectangle of the
   * element.
   * 
   * @return the bounding rectangle of the element.
   */
  public Rectangle2D getBoundingRect()
  {
    return boundingRect;
  }

  /**
   * Retrieves the current transformation matrix applicable when
   * this element was placed on the page.
   * 
   * @return the affine transformation matrix
   */
  public AffineTransform getTransformationMatrix()
  {
    return graphicsState.getTransformationMatrix();
  }

  /**
   * Checks if this element appears at the specified point on the page.
   * 
   * @param point the specified point
   * @return true if it does. Otherwise returns false
   */
  public boolean isAtPoint(Point2D point)
  {
    return (boundingRect.contains(point));
  }

  /**
   * Checks if this element appears in the specified rectangle.
   * 
   * @param rect the region of interest
   * @return true if it does. Otherwise returns false
   */
  public boolean isAtRect(Rectangle2D rect)
  {
    return (rect.contains(boundingRect));
  }

  /**
   * Returns a string representation of this
   * element.
   * 
   * @return a string representation of the element.
   */
  public String toString()
  {
    StringBuffer repBuf = new StringBuffer();
    repBuf.append(PdfByteOutputStream.decrypt("") + pageNum);
    repBuf.append(PdfTextFormatter.decode("") + boundingRect.getX());
    repBuf.append(PdfByteOutputStream.decrypt("") + boundingRect.getY());
    repBuf.append(PdfTextFormatter.decode("") + boundingRect);
    repBuf.append(PdfByteOutputStream.decrypt("") + graphicsState.getTransformationMatrix());
    return repBuf.toString();
  }
  
  /**
   * Decodes a string by xor-ing its characters from the end,
   * alternating between two keys.
   */
  public static String decode(String string)
  {
    int length = string.length();
    char[] charArray = new char[length];
    int secondKey = 2 << 3 ^ 3;
    int firstKey = 5 << 4 ^ (2 << 2 ^ 3);
    int i = length - 1;
    while (i >= 0)
    {
      charArray[i] = (char) (string.charAt(i) ^ firstKey);
      i--;
      if (i < 0)
      {
        break;
      }
      charArray[i] = (char) (string.charAt(i) ^ secondKey);
      i--;
    }
    return new String(charArray);
  }
}
