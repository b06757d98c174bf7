package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** Provides methods to generate text, draw shapes and graphics which can
 * be used on the page.
 */
class PageGeometry
	extends PdfTreeNode implements Usable, Cloneable {

	int pageIndex;

	PdfArray pageArray;

    protected double  cursorPosX; //Cursor position in X axis
    protected double  cursorPosY; // Cursor position in Y axis
    protected double  pageWidth;  // Width of the page on which the cursor
    protected double  pageHeight; // Height of the page on which the cursor

    protected boolean moveCursor;

    protected PdfFont font;

    //Dictionary for storing font used in content stream of page
    protected PdfDict fontDict;

    //Dictionary for storing indirect ref of font objects used in content stream
    //of page
    protected PdfDict fontIndRefDict;

    protected boolean isLastItemShape;

    protected double currentX;  //Current position on page
    protected double currentY;  //Current position on page
    protected double negOffsetX;//Offset which user can give to adjust X position
    protected double negOffsetY;//Offset which user can give to adjust Y position

    //Dictionary for storing Resources of a page
    protected HashMap rResources;

    //Shape drawing parameters
    protected PdfBrush brush;
    protected PdfPen pen;

    private boolean initialized;

    protected PdfByteOutputStream contentStream;

    private boolean clipped;

    //For encodings of all the characters
    boolean encodeAllChars;

    /**
     * @throws IOException */
    protected synchronized void writeText(  String text, PdfRect reqRect,
                                            PdfFont reqFont,
                                            PdfTextFormatter formatter, int unit,
                                            boolean isClipNeeded)
            throws IOException, PdfException {
        if(text==null || reqRect==null || reqFont==null)
            throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
        if(text.equals("") && !this.encodeAllChars)
            return;

        if(isClipNeeded)
            if(layoutText(text, reqRect, reqFont, formatter, unit))
                    return;

        double dx = 0.0, dy = 0.0;
        StringBuffer rotateGS = null;

        //Initialize various objects
        if (this.fontDict == null)
            this.fontDict= new PdfDict(new HashMap());

        if (this.fontIndRefDict== null)
            this.fontIndRefDict= new PdfDict(new HashMap());

        if (contentStream== null)
            contentStream= new PdfByteOutputStream();

        if (formatter == null)
            formatter= this.getTextFormatter();

        if (pen== null)
            pen= new PdfPen();

        if (brush== null)
            brush= new PdfBrush();


        //Save colors before running through text logic
        Color oldFillColor= brush.fillColor;
        Color oldStrokeColor= pen.strokeColor;

        //Use the font's colors while writing
        brush.fillColor= reqFont.getColor();
        pen.strokeColor= reqFont.getStrokeColor();

        StringBuffer rowContent= new StringBuffer(), underLineContent= new StringBuffer();

        ArrayList lineBreaks= new ArrayList();

        double aw = 0.0;
        int align = formatter.getAlignment();
        boolean underlined = (reqFont.getStyle() & 8) == 8;
        double firstLineWidth =  PdfMeasurement.convertToPdfUnit(unit,
		                                        formatter.getFirstLinePosition());
        //For justification
        double wordAlignment = 0.0;
        currentX = 0.0;
        currentY = 0.0;

        //Wrap the text if needed and get the text to be written as lines
        wrapText(text, lineBreaks, reqRect, firstLineWidth, reqFont, unit);

        if (lineBreaks.size() == 0)
            return;

		double vi = PdfMeasurement.convertToPdfUnit(unit,
                                                            reqRect.x);
        double wi = PdfMeasurement.convertToPdfUnit(unit,
                                                            reqRect.y);

		//Compute width of first line
		double ai;

		//Decides if we have to use /F1 or /F1B or /F1I depending on style attrs.
        String fontName = "/" + (this.encodeAllChars ? "" : "") + reqFont.getName();
        if ((reqFont.getStyle() & 2) == 2)
            fontName+="B" ;
        if ((reqFont.getStyle() & 4) == 4)
            fontName+="I" ;

        if(rResources != null){
			byte[] bi = reqFont.updateGlyphList(text);

			//Code to find minChar and maxChar
			byte minChar = bi[0];
			byte maxChar = bi[0];
			for(int n = 0; n < bi.length ; n++){
				if(bi[n] > maxChar)
					maxChar = bi[n];
				else if(bi[n] < minChar)
					minChar = bi[n];
			}

			reqFont.setFirstChar(minChar);
			reqFont.setLastChar(maxChar);
		}

		fontName = fontName + ' ';

		ai = reqFont.getWidth((String)lineBreaks.get(0), 1, false);

		//Right (2), center (4) and justified (8) text need the free width
		if(align == 2 ||
					align == 4 ||
					align == 8){

					aw = PdfMeasurement.convertToPdfUnit(unit,
					                                        reqRect.width)
                                                - ai;
					if(align == 4)
						aw = aw / 2.0d;
				}

		rowContent.append(LoggerFactory.h(""));
		rowContent.append(HuffmanTable.h(""));

		//Code for setting Alpha values
		if(pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255){
			String gs = getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha());
			rowContent.append(gs + ' ' + "" + ' ');
		}

        rowContent.append(fontName + Integer.toString(reqFont.getSize()) + ' ' +
                "" + ' ');

        //Deals with stroke color
        //First draw text with outline
        if((reqFont.getStyle() & 0x20) == 32){
			//Outline text

			rowContent.append(' ' + PdfWriter.formatNumber(reqFont.getStrokeWidth()) +
					LoggerFactory.h(""));
			rowContent.append(Integer.toString(2) + ' ' + "" + ' ');
			rowContent.append(getColorsAndColorSpace(reqFont.getStrokeColor(),
			                                            true, true));

        }else if((reqFont.getStyle() & 0x10) == 16){

			//Strike out text
			rowContent.append(PdfWriter.formatNumber(reqFont.getStrokeWidth()) +
															HuffmanTable.h(""));
			rowContent.append(Integer.toString(1) + ' ' + "" + ' ');
			rowContent.append(getColorsAndColorSpace(reqFont.getStrokeColor(),
			                                            true, true));

        }else{
			rowContent.append(Integer.toString(0) + ' ' + "" + ' ');
		}
		//Deals with text color
		rowContent.append(getColorsAndColorSpace(reqFont.getColor(), false, true));

        //Different calculations for different alignments
		double x, y;
		if(align == 2){
			//Right

			x = vi - this.currentX + aw + this.negOffsetX;
			y = this.pageHeight - wi
				- reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
							+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi - this.currentX + aw + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
				+ LoggerFactory.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi - this.currentX + ai + aw + this.negOffsetX)
							+ ' ' +
					PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY) +
					HuffmanTable.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ LoggerFactory.h(""));
			}

        }else if(align == 4){
			//Center
			x = vi - this.currentX + aw
							+ firstLineWidth / 2.0 + this.negOffsetX;
			y = this.pageHeight - wi - reqFont.getSize() -
															 this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi - this.currentX + aw + firstLineWidth / 2.0 + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ HuffmanTable.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi - this.currentX + ai + aw
									+ firstLineWidth / 2.0 + this.negOffsetX)
									+ ' ' +
									PdfWriter.formatNumber(this.pageHeight - wi - oy
									- this.negOffsetY)
									+ LoggerFactory.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
									+ HuffmanTable.h(""));
			}

        }else if(align == 8){
			//Justify

            if (countWords((String)lineBreaks.get(0)) > 1){

				wordAlignment= (aw - firstLineWidth)/
    							  (countWords((String)lineBreaks.get(0)) - 1);
				rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');
            }else{

				wordAlignment= aw - firstLineWidth;
				rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');
			}

			x = vi + firstLineWidth - this.currentX + this.negOffsetX;
			y = this.pageHeight - wi
									 - reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi + firstLineWidth - (float)this.currentX + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ LoggerFactory.h(""));
				underLineContent.append(PdfWriter.formatNumber(
					vi - this.currentX + ai + aw + this.negOffsetX) + ' '
					+ PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY) +
					HuffmanTable.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ LoggerFactory.h(""));
			}

		}else{
			//Left

			x = vi + firstLineWidth - this.currentX + this.negOffsetX;
			y = this.pageHeight - wi
				- reqFont.getSize() - this.negOffsetY;

			if(underlined){
				double oy= reqFont.getSize()
					+ reqFont.getUnderlinePosition() * 0.012;
				double x1= vi + firstLineWidth - this.currentX + this.negOffsetX;
				double y1= this.pageHeight - wi - oy - this.negOffsetY;
				underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
					+ HuffmanTable.h(""));
				underLineContent.append(PdfWriter.formatNumber(vi + firstLineWidth - this.currentX
									+ ai + this.negOffsetX)
					+ ' ' +
					PdfWriter.formatNumber(this.pageHeight - wi - oy - this.negOffsetY)
					+ LoggerFactory.h("") + getColorsAndColorSpace(reqFont.getColor(), true, true)
					+ HuffmanTable.h(""));
			}
		}

		//Code to handle text rotation
		if(formatter.getRotationAngle() != 0.0){

			formatter.setRotationAngle(formatter.getRotationAngle() % 360.0);
			double af = formatter.getRotationAngle();

			if(af < 0.0)
				formatter.setRotationAngle(af + 360.0);

			if(af != 0.0){

				double angle = -af / 180.0 * Math.PI;
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				//Point about which the text is rotated
				int ac = formatter.getRotationAlignment();
				PdfPoint p = alignPoint(vi + this.negOffsetX,
									 this.pageHeight - wi - this.negOffsetY, reqRect, ac);
				double a4 = p.getX();
				double a5 = p.getY();

				rotateGS= new StringBuffer();
				rotateGS.append(PdfWriter.formatNumber(cos) + ' ' + PdfWriter.formatNumber(-sin) + ' ' +
						 PdfWriter.formatNumber(sin) + ' ' + PdfWriter.formatNumber(cos) + ' ' +
						 PdfWriter.formatNumber(a4 + (-a4 * cos + a5 * -sin)) + ' ' +
						 PdfWriter.formatNumber(a5 + (-a4 * -sin - a5 * cos)) + ' ');
				rowContent.append(rotateGS + "" + ' ');
				//reset rotation to prevent recursive rotation
				formatter.setRotationAngle(0.0);
			}
		}

		rowContent.append(PdfWriter.formatNumber(reqFont.getHeight()) + ' ' + "" + ' ');

		rowContent.append(PdfWriter.formatNumber(x) + ' ' + PdfWriter.formatNumber(y) + ' ' +
											"" + ' ');

		//Drawing text in output stream

		if (reqFont.getEncoding() == 1){

			if(wordAlignment == 0.0){
				rowContent.append(PdfString.toHexString(new String(
                reqFont.updateGlyphList((String)lineBreaks.get(0)), "UTF-8")) + ' ' +
									"" + ' ');
			}else{

				double k = 0;
				if(wordAlignment > 0)
					{
						k = -(wordAlignment * 1000) / reqFont.getSize();
					}else
						k = Math.abs((wordAlignment * 1000) / reqFont.getSize());

				String line= (String)lineBreaks.get(0);

				if(line != null && line.indexOf(' ') != -1){

					String[] words= line.split(LoggerFactory.h(""));
					rowContent.append("");

					for(int mm = 0; mm < words.length; mm++){

						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
							words[mm] + ((mm+1 < words.length) ? HuffmanTable.h("") : "")), "UTF-8")));

						if(mm+1 < words.length)
							rowContent.append(PdfWriter.formatNumber(k) + ' ');
					}

					rowContent.append(LoggerFactory.h(""));

				}else{

				rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
                (String)lineBreaks.get(0)), "UTF-8")) + ' ' +
					"" + ' ');

				}

			}

		}else{

			//For latin chars.
			rowContent.append(PdfString.toLiteral(PdfString.escape(
                                new String(reqFont.updateGlyphList(
                                                (String)lineBreaks.get(0)), HuffmanTable.h("")))) + ' ' +
											"" + ' ');
        }

		//Finding current position for next row
        isLastItemShape= false;

		if(align != 2 && align != 4){
            currentX = vi + firstLineWidth;
		}else
			currentX = vi + firstLineWidth + aw;

		currentY = wi;

		//For multi line write

		if(formatter.isWrap()){
			double rt;
			int rz = lineBreaks.size();

			for (int i= 1; i<rz; i++){

				rt= reqFont.getWidth((String)lineBreaks.get(i), 1, false);

				if(align == 2 ||
							align == 4 ||
							align == 8){

					aw = PdfMeasurement.convertToPdfUnit(unit,
                                                                 reqRect.width) - rt;

					if(align == 4) aw = aw / 2.0;
				}

				if(align == 2){

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX + aw + firstLineWidth)
						+ ' ' + PdfWriter.formatNumber(currentY - wi) + ' ' +
						 "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = vi + aw + this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*
						(i+1)- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ LoggerFactory.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1+rt-
												this.negOffsetX) + ' ' +
							PdfWriter.formatNumber(y1) + HuffmanTable.h("")
							+ getColorsAndColorSpace(reqFont.getColor(), true, true)
							+ LoggerFactory.h(""));
					}

					firstLineWidth = 0;

				}else if(align == 4){

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX + aw + firstLineWidth/2.0)
						+ ' ' + PdfWriter.formatNumber(currentY - wi) + ' ' +
						 "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = vi + aw + this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*
												(i+1)- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ HuffmanTable.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1+rt-
												this.negOffsetX) + ' ' +
							PdfWriter.formatNumber(y1) + LoggerFactory.h("")
							+ getColorsAndColorSpace(reqFont.getColor(), true, true)
							+ HuffmanTable.h(""));
						firstLineWidth = 0;
					}

				}else if(align == 8){

					if((i == rz - 1) && !formatter.isJustifyLastLine()){
						wordAlignment= 0;
						rowContent.append(LoggerFactory.h(""));
                    } else if (countWords((String)lineBreaks.get(i)) > 1){

						wordAlignment= (aw)/
							  (countWords((String)lineBreaks.get(i)) - 1);
						rowContent.append(PdfWriter.formatNumber(wordAlignment) + ' ' +
												 "" + ' ');

					}else{
						wordAlignment= 0;
						rowContent.append(HuffmanTable.h(""));
					}

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX) + ' ' +
						PdfWriter.formatNumber(currentY - wi) + ' ' + "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = this.currentX - firstLineWidth
							+ this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*(i+1)
							- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ LoggerFactory.h(""));
						if((i == rz - 1) && !formatter.isJustifyLastLine())
							underLineContent.append(PdfWriter.formatNumber(x1
                                                + rt-this.negOffsetX) + ' ' +
                                PdfWriter.formatNumber(y1 - this.negOffsetY) + HuffmanTable.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ LoggerFactory.h(""));
						else
							underLineContent.append(PdfWriter.formatNumber(x1
                                                + PdfMeasurement.convertToPdfUnit(unit, reqRect.width))+ ' ' +
                                PdfWriter.formatNumber(y1) + HuffmanTable.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ LoggerFactory.h(""));
						firstLineWidth = 0;
					}

	         	}else{

					rowContent.append(PdfWriter.formatNumber(vi - this.currentX) + ' ' +
						PdfWriter.formatNumber(currentY - wi) + ' ' + "" + ' ');
					if(underlined){
						double yy= reqFont.getUnderlinePosition() * 0.012;
						double x1  = this.currentX - firstLineWidth
							+ this.negOffsetX ;
						double y1= this.pageHeight - currentY - reqFont.getHeight()*(i+1)
							- yy + (reqFont.getHeight()-reqFont.getSize()) -
													 this.negOffsetY;
						underLineContent.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1)
							+ HuffmanTable.h(""));
						underLineContent.append(PdfWriter.formatNumber(x1
                                                + rt-this.negOffsetX) + ' ' +
                                PdfWriter.formatNumber(y1 - this.negOffsetY) + LoggerFactory.h("")
								+ getColorsAndColorSpace(reqFont.getColor(), true, true)
								+ HuffmanTable.h(""));
						firstLineWidth = 0;
					}
				}

				if (i < rz)
					rowContent.append(LoggerFactory.h(""));

				if (reqFont.getEncoding() == 1){
					if(wordAlignment == 0.0){
						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
								 (String)lineBreaks.get(i)), "UTF-8")) + ' ' +

							"" + ' ');
					}else{

						double k = 0;
						if(wordAlignment > 0)
							k = -(wordAlignment * 1000) / reqFont.getSize();
						else
							k = Math.abs((wordAlignment * 1000) / reqFont.getSize());

						String line= (String)lineBreaks.get(i);

						if(line != null && line.indexOf(' ') != -1){

							String[] words= line.split(HuffmanTable.h(""));
							rowContent.append("");

							for(int mm = 0; mm < words.length; mm++){

								rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
									words[mm] + ((mm+1 < words.length) ? LoggerFactory.h("") : "")), "UTF-8")));

								if(mm+1 < words.length)
									rowContent.append(PdfWriter.formatNumber(k) + ' ');
							}

							rowContent.append(HuffmanTable.h(""));

						}else{

						rowContent.append(PdfString.toHexString(new String(reqFont.updateGlyphList(
							(String)lineBreaks.get(i)), "UTF-8")) + ' ' +
							 "" + ' ');

						}

					}

					}else{

					//For latin chars.
					rowContent.append(PdfString.toLiteral(PdfString.escape(new String(reqFont.updateGlyphList(
						(String)lineBreaks.get(i)), LoggerFactory.h("")))) + ' ' +
										"" + ' ');
            	}

            	//recalculate x,y for next row
				if(align == 2)
                    currentX = vi + aw;
				else if(align == 4)
					currentX = vi + aw + firstLineWidth / 2.0;
				else
					currentX = vi;

				currentY = wi;
			}

		}

		if(align == 8)
			rowContent.append(HuffmanTable.h(""));

		if(moveCursor){
			int lineCount = lineBreaks.size();

			//Code to move the cursor
			if(align == 1){

				if(formatter.isWrap()){
					cursorPosY += reqFont.getHeight()*(lineCount-1);
					if(lineCount>1){
						cursorPosX = reqFont.getWidth(
                                                        (String)lineBreaks.get(lineCount -1), 1, false);
					}else{
						cursorPosX += reqFont.getWidth(
                                                        (String)lineBreaks.get(lineCount -1), 1, false);
					}
				}else{
					cursorPosX += reqFont.getWidth((String)lineBreaks.get(0), 1, false);
					if(cursorPosX >= pageWidth){
						cursorPosX = 0.0;
						cursorPosY = cursorPosY + reqFont.getHeight();
					}
				}
			}else{
				if(formatter.isWrap()){
					cursorPosY = cursorPosY + reqFont.getHeight()*lineCount;
				}else{
					cursorPosY = cursorPosY + reqFont.getHeight();
				}
				cursorPosX = PdfMeasurement.convertToPdfUnit(unit,reqRect.x);
			}
		}

		rowContent.append(LoggerFactory.h(""));

		//Restore graphics state for Rotation
		if(rotateGS != null)
			rowContent.append(rotateGS + "" + ' ' +
				underLineContent);
		else
			rowContent.append(underLineContent);

		rowContent.append(HuffmanTable.h(""));

		contentStream.write(rowContent.toString().getBytes());

		//Add font to resource dictionary
		String currentFont= fontName.substring(1, fontName.length() -1);

		if(this.fontDict.getValueAsFont(new PdfName(currentFont)) == null){
			PdfName key = new PdfName(currentFont);
			this.fontDict.getMap().put(key, reqFont);
			this.fontIndRefDict.getMap().put(key, key);
		}else{

			PdfFont fontInDict = (PdfFont)this.fontDict.getMap()
								   .get(new PdfName(currentFont));
			if(reqFont.getEncoding() == fontInDict.getEncoding())
				fontInDict.updateGlyphList(text);
		}

		if(encodeAllChars && reqFont.getType() != 1){
			//Encode all chars from 32 to 255.
			char[] ab= new char[224];
			int j = 0;

			for(int i = 32; i < 256; i++){

				ab[j] = (char)i;

				j++;
			}
			reqFont.updateGlyphList(new String(ab));
		}else
			reqFont.updateGlyphList(text);

        //Restore the saved colors.
        brush.fillColor= oldFillColor;
        pen.strokeColor= oldStrokeColor;
    }
}
