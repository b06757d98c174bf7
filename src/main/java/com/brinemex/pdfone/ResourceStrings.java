package com.brinemex.pdfone;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;
import com.levigo.jbig2.util.log.LoggerFactory;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents a page of a document.
 *    
 * <p>The page provides methods to write text, images and shapes
 * on the PDF page.
 */

class ResourceStrings extends PageNode implements Usable, Cloneable {        
        
    protected double                            pageWidth, pageHeight;
    protected double                            pageCropTop, pageCropLeft, 
                                                pageCropRight, pageCropBottom;                                                
    protected double                            cropBoxWidth, cropBoxHeight;

 //  RESOURCES
    protected boolean                           isPageRead;            

    protected PdfDict                           fontDict, fontIndRefDict, xObjDict, xObjIndRefDict;        
    protected HashMap                           rResources;
    protected HashMap                           rGraphicStates, transparentObjs;
    
// CONTENT STREAM        
    protected ArrayList                                     patternList;          
    protected boolean                                    isLastItemShape;   
    
    protected PdfDict                        actionDict;

	protected PdfTextFormatter tf;
	protected PdfFont font;
	protected PdfPen pen, prevPen;
	protected PdfBrush brush, prevBrush;
	protected ArrayList         contentList;
	protected PdfByteOutputStream contentStream,pageRotationStartStream,pageRotationEndStream;
	protected ArrayList rContentList;	
	private boolean hasUnderlay;
	protected int underlayStreamCount=0;
	
	protected ArrayList            cmContents;
	protected ArrayList             textParamList;
	protected ArrayList             writeTextParamList;
    public  static final boolean    UNDERLAY = true;
    public  static final boolean    OVERLAY = false;
	
	protected int                       measurementUnit;
	protected boolean                   moveCursor;
	protected int                       rotation;
	protected int                       colorspace = 0;
	public static final int COLORSPACE_RGB = 0;
	public static final int COLORSPACE_CMYK = 1;
	protected List                      openActionList;
	protected List                      closeActionList;
	
	protected double                    pageLeftMargin, pageRightMargin;
    protected double                pageTopMargin, pageBottomMargin;
    protected double                pageHeaderHeight, pageFooterHeight;
    protected double                pagePrevLeftMargin, pagePrevRightMargin;
    protected double                pagePrevTopMargin, pagePrevBottomMargin;
    protected double                pagePrevHeaderHeight, pagePrevFooterHeight;
    
    protected double                currentX, currentY;		
    protected double                cursorPosX, cursorPosY;
    protected double                negOffsetX, negOffsetY;
	protected double                readPageHeight;
	private double                  textLeading;
	protected ArrayList				annotList,fieldsAnnot,rAnnotList,importedAnnotList;
	protected PdfCustomPlaceholderHandler	cph;
	PdfArray pageArray;
	int pageNumber;
	
    boolean getTextFromContent;
    private boolean isRotated;
   protected static final PdfName         CONTENTS = new PdfName("Contents"),
								FONT = new PdfName("Font"),
								XOBJ = new PdfName("XObject"),
								PAGE = new PdfName("Page"),
								PROCSET = new PdfName("ProcSet"),
								ANNOTS = new PdfName("Annots"),
								MEDIA = new PdfName("MediaBox"),
								CROP = new PdfName("CropBox"),
								RESOURCES = new PdfName("Resources");
	
	protected HashMap				rResourcesForRedaction;
	
	PdfArray 		mediaBox;
	
	private boolean initialized;
	private boolean leadingContentCreated;	
	private PdfStream pageStream = null;
	
	HashMap resourceObjectCount;

	public static final int HP_LEFT = 1 ;
	public static final int HP_MIDDLE = 2 ;
	public static final int HP_RIGHT = 4 ;
	public static final int VP_TOP = 16 ;
	public static final int VP_CENTRE = 32 ;	
	public static final int VP_BOTTOM = 64 ;
	protected static int		imageCount = 1;
	private PdfStream leadingStream;
	
	static HashMap knownKeys;
	static ArrayList inheritableKeys;
    
    static {                

        knownKeys = new HashMap();
        knownKeys.put("Contents", PdfNull.DUMMY);                                           
        knownKeys.put("Annots", PdfNull.DUMMY);
        knownKeys.put("Parent", PdfNull.DUMMY);
                    	knownKeys.put("Type",PdfNull.DUMMY);
       
        inheritableKeys = new ArrayList();
		inheritableKeys.add(new PdfName("Resources"));
	    inheritableKeys.add(new PdfName("MediaBox"));
	    inheritableKeys.add(new PdfName("CropBox"));
	    inheritableKeys.add(new PdfName("BleedBox"));
	    inheritableKeys.add(new PdfName("TrimBox"));
	    inheritableKeys.add(new PdfName(""));
	    inheritableKeys.add(new PdfName("Rotate"));        
	}  
		
	public void writeText(String text,PdfFont font, PdfPoint point,boolean wrap) throws IOException,PdfException{
		PdfRect pdfRect=new PdfRect(0,point.y,PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageWidth),PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit,point.y)));
	
		pdfRect = this.updatePageSettings(pdfRect,false);
		if(pdfRect==null) return;
			
		PdfTextFormatter textFormatter1=(PdfTextFormatter)getTextFormatter().clone();
		textFormatter1.setWrap(wrap);
		textFormatter1.setFirstLinePosition(point.x);
		writeText(text,pdfRect,font,textFormatter1,measurementUnit,true);
	} 	  																				

	public void drawImage(PdfImage image, double xPosition, double yPosition, boolean scaleToFit, boolean stretch) throws IOException,PdfException{
		if ( image == null )
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		double width = (image.scaledWidth >= 0) ? image.getWidth() :
						PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width() );
		double height = (image.scaledHeight >= 0) ? image.getHeight() :
						PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height() );
						
		PdfRect imageRect = new PdfRect(xPosition,yPosition,width,height);

		imageRect =this.updatePageSettings(imageRect,measurementUnit,scaleToFit,stretch);
		if(imageRect==null) return;

		image.store();
		this.drawImage(image, imageRect, null, measurementUnit);
		image.reStore();
		
	}

    protected StringBuffer drawInternalBezier(double x1, double y1,
			double x2, double y2, double x3, double y3) {
		PdfPoint endPoint = updatePageSettings(new PdfPoint(x3, y3));
		PdfPoint controlPoint1 = updatePageSettings(new PdfPoint(x1, y1));
		PdfPoint controlPoint2 = updatePageSettings(new PdfPoint(x2, y2));

		x3 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) endPoint.x)+ negOffsetX;
		y3 = PdfMeasurement.convertToPdfUnit(measurementUnit,(float) endPoint.y) + negOffsetY;

		x1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint1.x)+ negOffsetX;
		y1 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint1.y)+ negOffsetY;

		x2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint2.x)+ negOffsetX;
		y2 = PdfMeasurement.convertToPdfUnit(measurementUnit, (float) controlPoint2.y)+ negOffsetY;

		// PDF y coordinates grow upwards from the bottom of the page
		y3 = pageHeight - y3;
		y1 = pageHeight - y1;
		y2 = pageHeight - y2;
					
		StringBuffer stringBuffer = new StringBuffer();
		if(pen == null)
				pen = new PdfPen();
		if(brush == null)
			 	brush = new PdfBrush();
				
		if(contentStream==null)
			contentStream=new PdfByteOutputStream();
		else stringBuffer.append('\n');
					
		stringBuffer.append(PdfWriter.formatNumber(x1) + ' ' + PdfWriter.formatNumber(y1) + ' ');
		stringBuffer.append(PdfWriter.formatNumber(x2) + ' ' + PdfWriter.formatNumber(y2) + ' ');
		stringBuffer.append(PdfWriter.formatNumber(x3) + ' ' + PdfWriter.formatNumber(y3) + ' ');
		stringBuffer.append(HuffmanTable.h(""));
		currentX = x3;
		currentY = y3;

		return stringBuffer;
	}

	public void drawImage(String imageName,double xPosition,double yPosition,double width,double height,double angle) throws IOException,PdfException{
		this.drawImage(imageName,xPosition,yPosition,width,height,angle,HP_MIDDLE|VP_CENTRE);
	}

	public void drawImage(String imageName, double xPosition, double yPosition,double width, double height, double angle, int customRotationPoint) throws IOException, PdfException {
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		PdfImage image = PdfImage.create(imageName);
		image.setRotation(angle);
		image.setPositionOfRotation(customRotationPoint);		
		PdfRect imageRect = new PdfRect(xPosition,yPosition,width,height);

		imageRect =this.updatePageSettings(imageRect,true);
		if(imageRect==null) return;

		this.drawImage(image,imageRect,null,measurementUnit);
	}

	public void writeText(String text,PdfFont font, PdfRect rect) throws IOException,PdfException{
		rect = this.updatePageSettings(rect,true);
		if(rect==null) return;
		writeText(text,rect,font,tf,measurementUnit,true);
	}
	
	public void drawImage(String imageName,PdfRect rect,boolean preserveAspectRatio) throws IOException,PdfException{
		PdfImage image;
		PdfRect localRect=rect;
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));

		if(rect == null)	//if rect is null than Exception
		 	throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));
		image = PdfImage.create(imageName);
		
		if (preserveAspectRatio == true)
		{
			double newImageHeight=image.height/(image.width/rect.width);
			localRect=new PdfRect(rect.getX(),rect.getY(),rect.width,newImageHeight);
		}

		localRect=this.updatePageSettings(localRect,true);
		if(localRect==null) return ;
		this.drawImage(image,localRect,null,measurementUnit);
	}
	
		public void writeText(String text,PdfFont font, PdfPoint point) throws IOException,PdfException{
		PdfRect pdfRect=new PdfRect(0,point.y,PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageWidth),PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight-PdfMeasurement.convertToPdfUnit(measurementUnit,point.y)));
		
		pdfRect=this.updatePageSettings(pdfRect,false);
		if(pdfRect==null) return;
		PdfTextFormatter textFormatter1=(PdfTextFormatter)getTextFormatter().clone();
		textFormatter1.setFirstLinePosition(point.x);
		writeText(text,pdfRect,font,textFormatter1,measurementUnit,true);
	}

	synchronized void addRectangle(double xPosition,double yPosition,double width,double height) throws IOException,PdfException{
		PdfByteOutputStream savedContentStream=contentStream;
	
		contentStream=new PdfByteOutputStream();
		PdfRect rect=new PdfRect(xPosition,yPosition,width,height);
	
		rect = this.updatePageSettings(rect,true);
		if(rect==null) return;
		xPosition = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.x)+ negOffsetX;;
		yPosition = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.y)+ negOffsetY;
	
		width = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.width);
		height = PdfMeasurement.convertToPdfUnit(measurementUnit, rect.height);
		
		yPosition = pageHeight - yPosition - height;
		StringBuffer stringBuffer = new StringBuffer();

		appendDefault(stringBuffer);

		stringBuffer.append(PdfWriter.formatNumber(xPosition) + ' ' + PdfWriter.formatNumber(yPosition) + ' ');

		stringBuffer.append(PdfWriter.formatNumber(width) + ' ' + PdfWriter.formatNumber(height));

		stringBuffer.append(HuffmanTable.h(""));

		appendSeparator(stringBuffer);

		contentStream.write(stringBuffer.toString().getBytes());
		if(contentList==null)
			contentList=new ArrayList();
	
		ByteBuffer content = ByteBuffer.wrap(contentStream.getBuffer());
		content.limit(contentStream.size());
		PdfStream cntObj =new PdfStream(new PdfDict(new HashMap()),content.slice());
		contentList.add(contentList.size(),cntObj);

		contentStream=savedContentStream;
	}
	
	public synchronized PdfTextFormatter getTextFormatter(){
		if(tf==null)
			tf=new PdfTextFormatter();
		return tf;
	}

	public int getColorSpace(){
		return colorspace;
	}

	// Moves the point by the size of the rectangle to the anchor given by the HP_ and VP_ flags
	private PdfPoint alignPoint(double xPos, double yPos, PdfRect rect,
			int customRotationPoint) {
		boolean alignXLeft = (customRotationPoint & HP_LEFT) == HP_LEFT;
		boolean alignYCen = (customRotationPoint & VP_CENTRE) == VP_CENTRE;
		boolean alignYBottom = (customRotationPoint & VP_BOTTOM) == VP_BOTTOM;
		boolean alignYTop = (customRotationPoint & VP_TOP) == VP_TOP;
		boolean alignXCen = (customRotationPoint & HP_MIDDLE) == HP_MIDDLE;
		boolean alignXRight = (customRotationPoint & HP_RIGHT) == HP_RIGHT;
	
		if (alignXLeft && alignYCen)
			yPos -= rect.height / 2.0;
		else if (alignXLeft && alignYBottom)
			yPos -= rect.height;
		else if (alignXCen && alignYTop)
			xPos += rect.width / 2.0;
		else if (alignXCen && alignYCen) {
			xPos += rect.width / 2.0;
			yPos -= rect.height / 2.0;
		}
		else if (alignXCen && alignYBottom) {
			xPos += rect.width / 2.0;
			yPos -= rect.height;
		}
		else if (alignXRight && alignYTop)
			xPos += rect.width;
		else if (alignXRight && alignYCen) {
			xPos += rect.width;
			yPos -= rect.height / 2.0;
		}
		else if (alignXRight && alignYBottom) {
			xPos += rect.width;
			yPos -= rect.height;
		}
		return new PdfPoint(xPos,yPos);
	}

	public void drawImage(String imageName,PdfRect rect,double angle,boolean preserveAspectRatio) throws IOException,PdfException{
		PdfImage image;
		PdfRect localRect = rect;
		if(imageName == null || imageName.equals(""))
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")));

		if(localRect == null)
			throw new PdfException(PdfMessages.getString(HuffmanTable.h("")));
		image=PdfImage.create(imageName);
		image.setRotation(angle);

		if (preserveAspectRatio == true)
		{
			double newImageHeight = image.height / (image.width / localRect.width);
			localRect = new PdfRect(localRect.getX(), localRect.getY(),localRect.width, newImageHeight);
		}

		localRect = this.updatePageSettings(localRect,true);
		if(localRect==null) return ;
		this.drawImage(image,localRect,null,measurementUnit);
	}
	
	public void writeText(String text, PdfPoint point, int alignment) throws IOException,PdfException{
		PdfRect pdfRect = new PdfRect(0, point.y,
									PdfMeasurement.convertToMeasurementUnit(measurementUnit, pageWidth),
									PdfMeasurement.convertToMeasurementUnit(measurementUnit,pageHeight- PdfMeasurement.convertToPdfUnit(measurementUnit, point.y)));

		pdfRect = this.updatePageSettings(pdfRect, false);
		if (pdfRect == null)
			return;

		PdfTextFormatter textFormatter1 =(PdfTextFormatter) getTextFormatter().clone();
		textFormatter1.setFirstLinePosition(point.x);
		textFormatter1.setAlignment(alignment);
		if (font == null)
		{
			font = PdfFont.create("Arial", 10, 0);
		}
		writeText(text, pdfRect, font, textFormatter1, measurementUnit,true);
	}

}
