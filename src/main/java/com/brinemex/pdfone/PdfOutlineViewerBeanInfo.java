/*
 * Describes PdfOutlineViewer to JavaBeans tools by returning a bean descriptor for that class with
 * a display name, and an icon built by loadImage. beanClass is resolved once, when the class is
 * initialised, and kept in cachedClass.
 */
package com.brinemex.pdfone;


import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class PdfOutlineViewerBeanInfo extends SimpleBeanInfo 
{

  private static final Class beanClass = (PdfOutlineViewerBeanInfo.cachedClass != null ? PdfOutlineViewerBeanInfo.cachedClass : (PdfOutlineViewerBeanInfo.cachedClass = PdfOutlineViewer.class));

  static Class cachedClass;

  static Class loadClass(String className)
  {
       try {
            return Class.forName(className);
       } catch (ClassNotFoundException ex) {
            // A missing class becomes an unchecked NoClassDefFoundError that keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(ex));
       }
  }

  public BeanDescriptor getBeanDescriptor() 
  {
    BeanDescriptor beandesc =  new BeanDescriptor(beanClass);
    beandesc.setDisplayName(Bitmap.h(""));
    return beandesc;

  }

  public Image getIcon(int iconKind)
  {
    // iconKind is not consulted, so every requested kind returns the same image.
    return loadImage(( PdfPageElement.decode("")));
  }

}
