/*
 * Turns a tiling pattern stream into pattern parameters and a content stream ready to be
 * interpreted, and draws the pattern by passing the work to a list of renderers. The constructor
 * does all the parsing: paint and tiling types, a tile size from BBox and Matrix, matrixTransform,
 * the resources dictionary, and the decoded content wrapped between a prefix and a suffix.
 * getTranslatedPoint maps points through matrixTransform. render only replays the objects given by
 * setPatternObjectsList, so that call must come first.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TilingPattern extends Renderer
{
    boolean fill,
            stroke;
    int paintType,
        tilingType;
    Color fillColor,
          strokeColor;
    double lowerX,
           lowerY,
           height,
           width,
           xStep,
           yStep;
    double[] bBox, matrix;
    ByteArrayOutputStream contentStream;
    PdfDict resources;
    public boolean clipShape;
    AffineTransform  matrixTransform;
    private ArrayList patternObjects; 

    /**
     * Works on a copy, so matrixTransform is left unchanged; the copy's translation is
     * matrixTransform applied to (x, y). With the default transform and a height of 10, the point
     * (2, 3) maps to (2, 13).
     */
    public Point2D getTranslatedPoint(double x, double y)
    {
        AffineTransform gs;
        gs = new AffineTransform(matrixTransform);
        gs.translate(x, y);
        Point2D newPoint = new Point2D.Double(gs.getTranslateX(), gs.getTranslateY());
        return newPoint;

    }
    protected void render(Graphics2D g2D, PageRenderer pr)
    {
        Renderer r = null;
        // The renderers draw in list order onto the same Graphics2D.
        for(int i = 0; i < patternObjects.size(); i++)
        {
            r = (Renderer)patternObjects.get(i);
            r.render(g2D, pr);
        }
    }

     public void setPatternObjectsList(ArrayList patternObjects)
     {
         this.patternObjects = patternObjects;
     }



    TilingPattern(PdfObject p, PdfPage originPage, boolean fill, boolean stroke, Color fillColor, Color strokeColor, String strFillColor, String strStrokeColor)
        throws IOException,
               PdfException
    {
        this.fill = fill;
        this.stroke = stroke;

        this.fillColor = fillColor;
        this.strokeColor = strokeColor;

        StringBuffer patternVal = new StringBuffer();
        patternVal.append(PdfObject.decodeString(""));

        // Only stream objects are parsed; any other object leaves every field except the flags and
        // colors at its default.
        if (p instanceof PdfStream)
        {
            PdfStream core = (PdfStream)p;
            core.decompress();
            PdfDict dict = core.streamDict;
            paintType = ((PdfNumber)dict.entries.get(new PdfName("PaintType"))).getInt();

            // For paint type 2, the caller's color strings are placed ahead of the pattern
            // content.
            if(paintType == 2)
            {
                patternVal.append(PdfPrinter.decodeString(""));
                patternVal.append(strFillColor);
                patternVal.append(PdfObject.decodeString(""));
                patternVal.append(PdfPrinter.decodeString(""));
                patternVal.append(strStrokeColor);
                patternVal.append(PdfObject.decodeString(""));
            }
            tilingType = ((PdfNumber)dict.entries.get(new PdfName("TilingType"))).getInt();

            PdfArray bBoxVal = (PdfArray)dict.entries.get(new PdfName("BBox"));
            List bBoxList = bBoxVal.getList();

            bBox = new double [bBoxList.size()];

            for(int i=0; i<bBoxList.size(); i++)
            {
                bBox[i] = Double.parseDouble((bBoxList.get(i)).toString());
            }

            double xMin =bBox[0];
            double yMin =bBox[1];
            double xMax =bBox[2];
            double yMax =bBox[3];


            // Each corner coordinate is made non-negative, so width and height are sums of
            // magnitudes: BBox [-5 -5 5 5] gives width 10, height 10, lowerX 5 and lowerY 5.
            if(xMin < 0)
                xMin *= -1;
            if(yMin < 0)
                yMin *= -1;
            if(xMax < 0)
                xMax *= -1;
            if(yMax < 0)
                yMax *= -1;

            width = xMin + xMax;
            height = yMin + yMax;
            lowerY = yMin;
            lowerX = xMin;

            PdfArray m = (PdfArray)dict.entries.get(new PdfName("Matrix"));
            if (m != null)
            {
                List matrixList = m.getList();
                matrix = new double [matrixList.size()];

                for(int i=0; i<matrixList.size(); i++)
                {
                    matrix[i] = Double.parseDouble((matrixList.get(i)).toString());
                }
                // Only entries 0 and 3 scale the size. The transform negates entries 1 and 2 and
                // uses the scaled height as its y translation, and entries 4 and 5 are not used.
                // Matrix [2 0 0 2 0 0] with BBox [0 0 10 10] gives width 20, height 20 and the
                // transform (2, 0, 0, 2, 0, 20).
                width *= Math.abs(matrix[0]);
                height *= Math.abs(matrix[3]);
                matrixTransform = new AffineTransform(matrix[0], -matrix[1], -matrix[2], matrix[3], 0, height);
            }
            else
            {
            //default matrix
              matrix= new double [] {1, 0, 0, 1, 0, 0};
              matrixTransform = new AffineTransform(1, 0, 0, 1, 0, height);
            }

            xStep = ((PdfNumber)dict.entries.get(new PdfName("XStep"))).getVal();

            yStep = ((PdfNumber)dict.entries.get(new PdfName("YStep"))).getVal();

            p = (PdfObject)dict.entries.get(new PdfName("Resources"));
           if(p instanceof PdfIndirectReference)
            {
                // References are resolved again and again until a dictionary comes back; if
                // Resources is neither a reference nor a dictionary, resources stays null.
                while(!(p instanceof PdfDict))
                     p = originPage.originDoc.reader.resolveObject(p);

                resources = (PdfDict)p;
           }
           else if(p instanceof PdfDict)
           {
                resources = (PdfDict)p;
           }

            contentStream = null;
            // Without stream data, contentStream stays null.
            if(core.streamBuffer == null)
                return;

            if(core.streamDict.entries.containsKey("Filter"))
                core.decompress();

            byte contentArray[] = new byte[core.streamBuffer.limit()];
            core.streamBuffer.position(0);
            core.streamBuffer.get(contentArray, 0, contentArray.length);

            contentStream = new ByteArrayOutputStream();
            // The content is the color prefix, then the decoded pattern bytes, then a suffix; the
            // text parts are encoded with the platform default charset.
            contentStream.write(patternVal.toString().getBytes());
            contentStream.write(contentArray, 0, contentArray.length);

            contentStream.write(PdfObject.decodeString("").getBytes());

            contentStream.flush();
        }
    }
}
