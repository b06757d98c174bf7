package com.brinemex.pdfone;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;

class PageGeometry extends PdfTreeNode implements Usable, Cloneable {

  protected int measurementUnit;
  protected double pageTopMargin;

  public void drawImage(PdfImage img, double x, double y) throws IOException, PdfException {
    if (img == null)
      throw new PdfException(
          PdfMessages.getString(
              LoggerFactory.h("")));
    double imgWidth, imgHeight;
    imgWidth =
        (img.scaledWidth >= 0)
            ? img.getWidth()
            : PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.width());
    imgHeight =
        (img.scaledHeight >= 0)
            ? img.getHeight()
            : PdfMeasurement.convertToMeasurementUnit(measurementUnit, img.height());

    PdfRect updatedRect;
    if ((updatedRect = updatePageSettings(new PdfRect(x, y, imgWidth, imgHeight), true)) == null)
      return;
    img.store();
    drawImage(img, updatedRect, null, measurementUnit);
    img.reStore();
  }

  public double getTopMargin() {
    return pageTopMargin;
  }

}
