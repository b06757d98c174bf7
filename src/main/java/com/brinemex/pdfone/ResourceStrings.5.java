package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class ResourceStrings extends PdfTreeNode implements Usable, Cloneable {
	protected PdfPen pen;
	protected PdfFont font;
	protected PdfBrush brush;
	protected double cursorPosX, cursorPosY;
	protected double pageWidth, pageHeight;
	protected double negOffsetX, negOffsetY;
	protected double currentX, currentY;
	PdfArray pageArray;
	int pageIndex;
	protected PdfDict fontDict, fontIndRefDict;
	protected PdfByteOutputStream contentStream;
	protected HashMap rResources;
	protected boolean moveCursor;
	boolean encodeAllChars;
	protected boolean isLastItemShape;
	private boolean stateFlag;
	private boolean modeFlag;

	protected synchronized void writeText(String text, PdfRect rect, PdfFont font,
		PdfTextFormatter formatter, int unit, boolean doEncrypt, PdfRect clipRect,
		boolean cursor, boolean alpha) throws IOException, PdfException {

		if ((font == null) || (rect == null) || (text == null)) {
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		} else if (text.equals("") && !encodeAllChars) {
			return;
		}

		if (doEncrypt) {
			if (layoutText(text, rect, font, formatter, unit)) {
				return;
			}
		}

		double justifyWidth;

		if (fontDict == null) {
			fontDict = new PdfDict(new HashMap());
		}
		if (fontIndRefDict == null) {
			fontIndRefDict = new PdfDict(new HashMap());
		}
		if (contentStream == null) {
			contentStream = new PdfByteOutputStream();
		}

		if (formatter == null) {
			formatter = getTextFormatter();
		}
		if (pen == null) {
			pen = new PdfPen();
		}
		if (brush == null) {
			brush = new PdfBrush();
		}

		StringBuffer sbString = new StringBuffer();
		StringBuffer sbDrawings = new StringBuffer();
		ArrayList stringLines = new ArrayList();
		double startPos = 0;
		int alignment = formatter.getAlignment();
		boolean underline = (font.getStyle() & 8) == 8;
		double offset = PdfMeasurement.convertToPdfUnit(unit, formatter.getFirstLinePosition());
		justifyWidth = 0;
		currentX = currentY = 0d;
		wrapText(text, stringLines, rect, offset, font, unit);
		int numLines = stringLines.size();
		if (numLines == 0) {
			return;
		}

		// convert rect values to points
		double renderX = PdfMeasurement.convertToPdfUnit(unit, rect.x);
		double renderY = PdfMeasurement.convertToPdfUnit(unit, rect.y);

		double rotation = 0;
		StringBuffer sbCTM = null;

		String fontRes = "/" + (encodeAllChars ? "" : "") + font.getName();
		if ((font.getStyle() & 2) == 2) {
			fontRes += "B";
		}
		if ((font.getStyle() & 4) == 4) {
			fontRes += "I";
		}

		if (rResources != null) {
			// update the glyphlist; from first-char to last_char that are needed for displaying the string
			byte[] codeList = font.updateGlyphList(text);
			byte firstchar = codeList[0];
			byte lastchar = codeList[0];
			for (int i = 0; i < codeList.length; i++) {
				if (codeList[i] > lastchar) {
					lastchar = codeList[i];
				} else if (codeList[i] < firstchar) {
					firstchar = codeList[i];
				}
			}
			font.setFirstChar(firstchar);
			font.setLastChar(lastchar);
		}

		fontRes = fontRes + " ";
		double textWidth = font.getWidth((String)stringLines.get(0), 1, true);
		double scaleXPerc = ((double)clipRect.width / textWidth) * 100.0;

		if ((alignment == 2)
				|| (alignment == 4)
				|| (alignment == 8)) {
			startPos = (PdfMeasurement.convertToPdfUnit(unit, rect.width) - textWidth);
			if (alignment == 4) {
				startPos = (startPos / 2);
			}
		}

		// Begin text rendering; set graphic state and text formatting properties
		sbString.append(LoggerFactory.h(""));
		sbString.append(HuffmanTable.h(""));

		if ((pen.strokeColor.getAlpha() < 255) || (brush.fillColor.getAlpha() < 255)) {
			sbString.append(getGraphicStateName(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())
					+ " " + "" + " ");
		}
		sbString.append(fontRes + Integer.toString(font.getSize()) + " " + "" + " ");

		if (!alpha) {
			if ((font.getStyle() & 32) == 32) {
				sbString.append(" " + PdfWriter.formatNumber(font.getStrokeWidth()) + LoggerFactory.h(""));
				sbString.append(Integer.toString(2) + " " + "" + " ");
				sbString.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
			} else if ((font.getStyle() & 16) == 16) {
				sbString.append(PdfWriter.formatNumber(font.getStrokeWidth()) + HuffmanTable.h(""));
				sbString.append(Integer.toString(1) + " " + "" + " ");
				sbString.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
			} else {
				sbString.append(Integer.toString(0) + " " + "" + " ");
			}
		} else {
			sbString.append(Integer.toString(3) + " " + "" + " ");
		}
		
		sbString.append(getColorsAndColorSpace(font.getColor(), false, true));

		double currentPosX;
		double currentPosY;
		if (alignment == 2) {
			currentPosX = renderX - currentX + startPos + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;

			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX - currentX + startPos + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
			}

		} else if (alignment == 4) {
			currentPosX = renderX - currentX + startPos + (offset / 2) + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;
			
			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX - currentX + startPos + (offset / 2) + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + (offset / 2) + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
			}

		} else if (alignment == 8) {
			if (countWords((String)stringLines.get(0)) > 1) {
				justifyWidth = (startPos - offset) / (countWords((String)stringLines.get(0)) - 1);
				sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
			} else {
				justifyWidth = startPos - offset;
				sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
			}

			currentPosX = renderX + offset - currentX + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;
			
			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX + offset - (float)currentX + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX - currentX + textWidth + startPos + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
			}

		} else { //Align set to left
			currentPosX = renderX + offset - currentX + negOffsetX;
			currentPosY = pageHeight - renderY - font.getSize() + negOffsetY;

			if (underline) {
				double up = font.getSize() + (font.getUnderlinePosition() * 0.012);
				double uline = renderX + offset - currentX + negOffsetX;
				double new_posy = pageHeight - renderY - up + negOffsetY;
				sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
				sbDrawings.append(PdfWriter.formatNumber(renderX + offset - currentX + textWidth + negOffsetX)
						+ " " + PdfWriter.formatNumber(pageHeight - renderY - up + negOffsetY)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
			}
		}

		// If formatter orientation is set, we need to construct CTM
		if (formatter.getAngle() != 0) {
			double textAngle;

			// Convert indicated text angle to positive value based on the quadrant
			formatter.setAngle(formatter.getAngle() % 360);
			if ((textAngle = formatter.getAngle()) < 0) {
				formatter.setAngle(textAngle + 360);
			}

			if (textAngle != 0) {
				double clipHeight, clipWidth;
				double halfDiagonal, angle;

				clipHeight = PdfMeasurement.convertToPdfUnit(unit, rect.height);
				clipWidth = PdfMeasurement.convertToPdfUnit(unit, rect.width);

				// Compute x and y translation values to compensate resultant shift and set CTM to be added to content
				//Diagonal length of the half of the rectangle given as the aperture
				halfDiagonal = Math.sqrt((clipWidth * clipWidth) + (clipHeight * clipHeight)) / 2;

				// Angle of the half diagonal length from horizontal, for which the clipHeight spans
				angle = Math.asin(clipHeight / (2 * halfDiagonal)); // in radians

				// Revert the text angle to support top-down y axis
				double radians = -textAngle / 180 * Math.PI;

				double x = (halfDiagonal * Math.cos(angle)) - (halfDiagonal * Math.cos(angle + radians));
				double y = (halfDiagonal * Math.sin(angle + radians)) - (halfDiagonal * Math.sin(angle));
				float cos = (float)Math.cos(radians);
				float sin = (float)Math.sin(radians);
				double originX = renderX + negOffsetX;
				double originY = pageHeight - renderY + negOffsetY;

				//Render the CTM for rotation
				sbCTM = new StringBuffer();
				sbCTM.append(PdfWriter.formatNumber(cos) + " " + PdfWriter.formatNumber(-sin) + " " + PdfWriter.formatNumber(sin) + " " +
					PdfWriter.formatNumber(cos) + " " +
					PdfWriter.formatNumber(x + originX + (-originX * cos + originY * -sin)) + " " +
					PdfWriter.formatNumber(y + originY + (-originX * -sin - originY * cos)) + " ");

				sbString.append(sbCTM + "" + " ");
				// reset text angle
				formatter.setAngle(0.0);
			}
		}

		// write text
		double textPosY = currentPosY + (float)font.getDescent() / font.getUnitsPerEm() * font.getSize();
		sbString.append(PdfWriter.formatNumber(font.getHeight()) + " " + "" + " ");

		sbString.append(PdfWriter.formatNumber(currentPosX) + " " + PdfWriter.formatNumber(textPosY) + " " + "" + " ");

		if (cursor) {
			sbString.append(PdfWriter.formatNumber(scaleXPerc) + " " + "" + " ");
		}

		if (font.getEncoding() == 1) {
			if (justifyWidth == 0) {
				sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(0)), "UTF-8")) +
						" " + "" + " ");
			} else {
				String displayLine;
				double justifyWidthInTextSpace = 0;
				if (justifyWidth > 0) {				
					justifyWidthInTextSpace = -(justifyWidth * 1000 / font.getSize());
				} else {
					justifyWidthInTextSpace = Math.abs(justifyWidth * 1000 / font.getSize());
				}
				
				if ((displayLine = (String)stringLines.get(0)) != null && displayLine.indexOf((int)' ') != -1) {
					String[] words = displayLine.split(LoggerFactory.h(""));
					sbString.append("");
					for (int x = 0; x < words.length; x++) {
						String w = words[x] + ((x + 1 < words.length) ? HuffmanTable.h("") : "");
						byte[] glyphList = font.updateGlyphList(w);
						String sword = PdfString.toHexString(new String(glyphList, "UTF-8"));
						sbString.append(sword);
						if (x + 1 < words.length) {
							sbString.append(PdfWriter.formatNumber(justifyWidthInTextSpace) + " ");
						}
					}
					sbString.append(LoggerFactory.h(""));
				} else {
					sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(0)), "UTF-8")) +
							" " + "" + " ");
				}
			}
		} else {
			sbString.append(PdfString.toLiteral(PdfString.escape(new String(font.updateGlyphList((String)stringLines.get(0)), HuffmanTable.h("")))) +
					" " + "" + " ");
		}

		isLastItemShape = false;
		if ((alignment == 2) ||
				(alignment == 4)) {
			currentX = ((double)renderX + (double)offset) + startPos;
		} else {
			currentX = (double)renderX + (double)offset;
		}
		currentY = (double)renderY;

		if (formatter.isWrap()) {
			for (int x = 1; x < numLines; x++) {
				double widthrow = font.getWidth((String)stringLines.get(x), 1, true);

				if ((alignment == 2) ||
						(alignment == 4) ||
						(alignment == 8)) {
					startPos = (PdfMeasurement.convertToPdfUnit(unit, rect.width) - widthrow);
					if (alignment == 4) {
						startPos = startPos / 2;
					}
				}

				if (alignment == 2) {
					sbString.append((PdfWriter.formatNumber((renderX - currentX) + startPos +
							offset) + " " + PdfWriter.formatNumber(currentY - renderY) + " " + "" + " "));

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = renderX + startPos + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy)
						+ HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
					}
					offset = 0;

				} else if (alignment == 4) {
					sbString.append(PdfWriter.formatNumber((renderX - currentX) + startPos +
							(offset / 2)) + " " +
							PdfWriter.formatNumber(currentY - renderY) + " " + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = renderX + startPos + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy)
						+ LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
						offset = 0;
					}

				} else if (alignment == 8) {
					if ((x == numLines - 1) && !formatter.isJustifyLastLine()) {
						justifyWidth = 0;
						sbString.append(LoggerFactory.h(""));
					} else {
						if (countWords((String)stringLines.get(x)) > 1) {
							justifyWidth = startPos / (countWords((String)stringLines.get(x)) - 1);
							sbString.append(PdfWriter.formatNumber(justifyWidth) + " " + "" + " ");
						} else {
							justifyWidth = 0;
							sbString.append(HuffmanTable.h(""));
						}
					}

					sbString.append(PdfWriter.formatNumber(renderX - currentX) + " " + PdfWriter.formatNumber(currentY - renderY) + " "
					 + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = currentX - offset + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + LoggerFactory.h(""));
						if ((x == numLines - 1) && !formatter.isJustifyLastLine()) {
							sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy + negOffsetY)
							 + HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
						} else {
							sbDrawings.append(PdfWriter.formatNumber(uline + PdfMeasurement.convertToPdfUnit(unit, rect.width)) + " " + PdfWriter.formatNumber(new_posy)
							 + HuffmanTable.h("") + getColorsAndColorSpace(font.getColor(), true, true) + LoggerFactory.h(""));
						}
						offset = 0;
					}
				} else {
					sbString.append(PdfWriter.formatNumber(renderX - currentX) + " " + PdfWriter.formatNumber(currentY - renderY) + " " + "" + " ");

					if (underline) {
						double up = font.getUnderlinePosition() * 0.012;
						double uline = currentX - offset + negOffsetX;
						double new_posy = pageHeight - currentY - (font.getHeight() * (x + 1)) - up + ((double)(font.getHeight() - font.getSize())) + negOffsetY;
						sbDrawings.append(PdfWriter.formatNumber(uline) + " " + PdfWriter.formatNumber(new_posy) + HuffmanTable.h(""));
						sbDrawings.append(PdfWriter.formatNumber(uline + widthrow - negOffsetX) + " " + PdfWriter.formatNumber(new_posy + negOffsetY)
						 + LoggerFactory.h("") + getColorsAndColorSpace(font.getColor(), true, true) + HuffmanTable.h(""));
						offset = 0;
					}
				}

				if (x < numLines) {
					sbString.append(LoggerFactory.h(""));
				}

				if (font.getEncoding() == 1) {
					if (justifyWidth == 0) {
						sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(x)), "UTF-8")) +
							" " + "" + " ");
					} else {
						String displayLine;
						double justifyWidthInTextSpace = 0;
						if (justifyWidth > 0) {				
							justifyWidthInTextSpace = -(justifyWidth * 1000 / font.getSize());
						} else {
							justifyWidthInTextSpace = Math.abs(justifyWidth * 1000 / font.getSize());
						}						
						
						if ((displayLine = (String)stringLines.get(x)) != null && displayLine.indexOf((int)' ') != -1) {
							String[] words = displayLine.split(HuffmanTable.h(""));
							sbString.append("");
							for (int y = 0; y < words.length; y++) {
								String w = words[y] + ((y + 1 < words.length) ? LoggerFactory.h("") : "");
								byte[] glyphList = font.updateGlyphList(w);
								String sword = PdfString.toHexString(new String(glyphList, "UTF-8"));
								sbString.append(sword);
								if (y + 1 < words.length) {
									sbString.append(PdfWriter.formatNumber(justifyWidthInTextSpace) + " ");
								}
							}
							sbString.append(HuffmanTable.h(""));
						} else {
							sbString.append(PdfString.toHexString(new String(font.updateGlyphList((String)stringLines.get(x)), "UTF-8")) +
								" " + "" + " ");
						}
					}
				} else {
					sbString.append(PdfString.toLiteral(PdfString.escape(new String(font.updateGlyphList((String)stringLines.get(x)), LoggerFactory.h("")))) +
					" " + "" + " ");
				}

				if (alignment == 2) {
					currentX = renderX + startPos;
				} else if (alignment == 4) {
					currentX = renderX + startPos + (offset / 2);
				} else {
					currentX = renderX;
				}
				currentY = renderY;
			}
		}

		if (alignment == 8) {
			sbString.append(HuffmanTable.h(""));
		}

		if (moveCursor) {
			numLines = stringLines.size();
			if (alignment == 1) {
				if (formatter.isWrap()) {
					cursorPosY = cursorPosY + ((numLines - 1) * font.getHeight());
					if (numLines > 1) {
						cursorPosX = font.getWidth((String)stringLines.get((numLines - 1)), 1, true);
					} else {
						cursorPosX = cursorPosX +
						font.getWidth((String)stringLines.get((numLines - 1)), 1, true);
					}
				} else {
					cursorPosX = cursorPosX + font.getWidth((String)stringLines.get(0), 1, true);
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY = cursorPosY + font.getHeight();
					}
				}
			} else {
				if (formatter.isWrap()) {
					cursorPosY = cursorPosY + (numLines * font.getHeight());
				} else {
					cursorPosY = cursorPosY + font.getHeight();
				}
				cursorPosX = PdfMeasurement.convertToPdfUnit(unit, rect.x);
			}
		}

		sbString.append(LoggerFactory.h(""));

		if (sbCTM != null) {
			sbString.append(sbCTM + "" + " " + sbDrawings);
		} else {
			sbString.append(sbDrawings);
		}
		sbString.append(HuffmanTable.h(""));

		// write text to the content stream
		contentStream.write(sbString.toString().getBytes());

		String styledFontName = fontRes.substring(1, fontRes.length() - 1);
		if (fontDict.getValueAsFont(new PdfName(styledFontName)) == null) {
			PdfName name = new PdfName(styledFontName);
			fontDict.getMap().put(name, font);
			fontIndRefDict.getMap().put(name, name);
		} else {
			PdfFont storedFont = (PdfFont)fontDict.getMap().get(new PdfName(styledFontName));
			if (font.getEncoding() == storedFont.getEncoding()) {
				storedFont.updateGlyphList(text);
			}
		}

		// update glyph set
		if (encodeAllChars && (font.getType() != 1)) {
			char[] s = new char[256 - 32];
			for (int i = 32, count = 0; i < 256; i++, count++) {
				s[count] = (char)i;
			}
			font.updateGlyphList(new String(s));
		} else {
			font.updateGlyphList(text);
		}
	}
}
