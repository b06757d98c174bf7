package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

class PageRenderer
{
	private PdfViewer viewer=null;
	private PdfPrinter printer=null;
	private PdfDocument document=null;
	private int pageIndex;
	int pageWidth,pageHeight,renderWidth,viewHeight;
	PdfPage page=null;
	private double scale=1,cropX;
	int rotation = 0, viewRotation = 0;
	private double cropY;
	private PdfRenderErrorHandler errorHandler;
	private Object renderTarget;

	AffineTransform renderTransform;
	AffineTransform currentTransform;
	private WaitingQueue textQueue;
	boolean isRendering;
	Graphics2D graphics;
	protected Vector pageObjectsList;
	private Stack graphicsStack;
	Stack transformStack;
	private Stack transformSaveStack;
	Composite composite=null;
	BufferedImage image;
	int renderMode=0;
	double zoom=1;
	
	
	PdfRenderingOptions renderingOptions;
	
	Color color;
	double zoomY;
	double userScale=1;
	double pageOffset = 0;

	boolean standalone;	//if true, the renderer has been created for a standalone document
	Stack pendingStack;
	
	private void initPageGeometry()throws IOException,PdfException
	{
		page=document.getPage(pageIndex);
		
		PdfArray arrayMediaBox = (PdfArray)(document.reader.resolveObject((PdfObject)page.dict.map.get(new PdfName("MediaBox"))));
		PdfArray arrayCropBox = (PdfArray)(document.reader.resolveObject((PdfObject)page.dict.map.get(new PdfName("CropBox"))));
		
		//Read the MediaBox of PDF Page.
		double mediaBox[] = page.readRegionBox(arrayMediaBox);
		//Read the CropBox of PDF Page.
		double[] cropbox = null;
		if(arrayCropBox != null)
			cropbox = page.readRegionBox(arrayCropBox);
		
		
	
		//If the CropBox and MediaBox of the PDF page, are not equal, we have to implement following approach.
		if (arrayCropBox != null && !(page.isArraysEqual(mediaBox, cropbox)))
		{
			
			Rectangle2D rbox = new Rectangle2D.Double();
			Rectangle2D rbox1 = new Rectangle2D.Double();
			
			//get the mediaBox, of the PDF page, into Rectangle2D.
			rbox1.setRect(mediaBox[0],mediaBox[1],Math.abs(mediaBox[0]-mediaBox[2]),Math.abs(mediaBox[1]-mediaBox[3]));
			//creating another rectangle to work on.
			rbox.setRect(mediaBox[0],mediaBox[1],Math.abs(mediaBox[0]-mediaBox[2]),Math.abs(mediaBox[1]-mediaBox[3]));
			Rectangle2D rbox2 = new Rectangle2D.Double();
			//get the cropbox, of the PDF page, into Rectanle2D.
			rbox2.setRect(cropbox[0],cropbox[1],cropbox[2],cropbox[3]);
			//get the CropBox width and hight.
			int crbox_width = (int)Math.abs(rbox2.getWidth()-rbox2.getX());
			int crbox_hight = (int)Math.abs(rbox2.getHeight()-rbox2.getY());
			//get the PDF Page width and hight.
			int page_width  = (int)Math.ceil(page.getWidth());
			int page_hight  = (int)Math.ceil(page.getHeight());
			// check whether the CropBox container Rectangle is larger than the original container Rectangle (Check : width and hight).
			if(crbox_width>page_width && crbox_hight>page_hight)
			{
				//If Yes
				//Set the page width and page hight to the widht and hight of container Rectangle.
				// ignore the CropBox of PDF page.
				pageWidth=page_width;
				pageHeight=page_hight;
		
				// take the offsets from the MediaBox instead of the CropBox.
				Rectangle2D mediaBoxRect = new Rectangle2D.Double();
				Rectangle2D rbox1_ = new Rectangle2D.Double();
				//get the mediaBox, of the PDF page, into Rectangle2D.
				double[] rbox_ = page.readRegionBox(arrayMediaBox);
				mediaBoxRect.setRect(rbox_[0],rbox_[1],Math.abs(rbox_[0]-rbox_[2]),Math.abs(rbox_[1]-rbox_[3]));
				//Rectangle which defines the actual offsets. (actual offsets are taken from 
				//the source PDF page.).
				rbox1_.setRect(rbox_[0],rbox_[1],Math.abs(rbox_[0]-rbox_[2]),Math.abs(rbox_[1]-rbox_[3]));
				cropX = mediaBoxRect.getX();
				cropY = mediaBoxRect.getY();
			}
			else
			{
				//IF No :
				pageWidth = (int)Math.abs(rbox2.getWidth()-rbox2.getX());
				pageHeight =(int)Math.abs(rbox2.getHeight()-rbox2.getY());
				cropX = Math.min(rbox2.getX(), rbox2.getWidth());
				cropY = Math.min(rbox2.getY(), rbox2.getHeight());
			}
			//Rectangle (Container rectangle) which defines the actual offsets 
			//(the offsets have been taken from the source PDF page.).	
			rbox.setRect(cropX,cropY,Math.abs(rbox2.getWidth()-rbox2.getX()),Math.
				abs(rbox2.getHeight() -rbox2.getY()));
	
			int rotate = (360 + page.rotation) % 360;		
			if( rotate == 90 )
			{
				int w = (int)pageWidth ;
				pageWidth = pageHeight;
				pageHeight = w;
				double p = cropX;
				cropX = cropY;
				cropY = p;
				cropX = page.pageCropLeft + page.negOffsetY;
				cropY = page.pageCropTop + page.negOffsetX;
			}
			else if (rotate == 270 )
			{
				int w = pageWidth;
				pageWidth = pageHeight;
				pageHeight = w;
			}
		}
		else /* end of if(arrayCropBox != null)*/
		{
			pageWidth= (int)Math.ceil(page.getWidth());
			pageHeight = (int) Math.ceil(page.getHeight());

			Rectangle2D cropBoxRect= new Rectangle2D.Double();
			Rectangle2D mediaBoxRect=new Rectangle2D.Double();
			
			//get the mediaBox, of the PDF page, into Rectangle2D.
			mediaBoxRect.setRect(mediaBox[0],mediaBox[1],Math.abs(mediaBox[0]-mediaBox[2]),Math.abs(mediaBox[1]-mediaBox[3]));
			//get the mediaBox, of the PDF page, into Rectangle2D.
			cropBoxRect.setRect(mediaBox[0],mediaBox[1],Math.abs(mediaBox[0]-mediaBox[2]),Math.abs(mediaBox[1]-mediaBox[3]));
			//Rectangle which defines the actual offsets. (actual offsets are taken from 
			//the source PDF page.).
			cropX = mediaBoxRect.getX();
			cropY = mediaBoxRect.getY();
			//drop the offset when the box's upper coordinate is zero and equals its origin.
			if(mediaBox[2] == 0 && cropBoxRect.getX() == cropBoxRect.getWidth())
				cropX=0;
			if(mediaBox[3] == 0 && cropBoxRect.getY() == cropBoxRect.getHeight())			
				cropY=0;
		}
		
		renderWidth=pageWidth;
		viewHeight=pageHeight;
		textQueue=new WaitingQueue();
	}
	
	private void renderObjects()
	{
		int i=0;
		
		Object obj=null;
		while(i<pageObjectsList.size())
		{
			if(viewer.renderingCancelled){
				break;
			}
			obj=pageObjectsList.get(i);
			try
			{
				renderObject(obj);
				i++;
			}
			catch(ClassCastException e){
				break;
			}catch(OutOfMemoryError ee){
				reportError(new PdfException(PdfMessages.getString(PdfTextState.decodeString(""))));
				break;
			}
				
		}
	}	
	
	Graphics2D popGraphics()
	{
		return graphicsStack!=null?(Graphics2D)graphicsStack.pop():null;
	}
	
	void drawPage(Graphics g, Point2D loc,double scaleX, double scaleY, double ang, double xPivot, double yPivot )
	{
		graphics =  (Graphics2D)g;
		if ( renderingOptions.getRenderingHints()!= null && renderingOptions.getRenderingHints().size() > 0)
			graphics.setRenderingHints( renderingOptions.getRenderingHints() );
		graphics.rotate(Math.toRadians(ang),xPivot,yPivot);
		graphics.translate(loc.getX(),loc.getY());
		graphics.scale(scaleX,scaleY);
		currentTransform=graphics.getTransform();
		int deviceHeight = getRenderHeight();
		int deviceWidth = getRenderWidth();
		double x1=cropX;
		double y1=cropY;
		renderTransform = (AffineTransform)currentTransform.clone();
		int rotate = (360 + page.rotation) % 360;
		if( rotate == 90 ) 
		{
			double p=x1;
			x1=y1;
			y1=p;
			renderTransform.rotate(Math.toRadians(90),deviceHeight/2,deviceHeight/2);
		}
		else if (rotate == 180) 
			renderTransform.rotate(Math.toRadians(180),deviceWidth/2,deviceHeight/2);
		else if (rotate == 270) 
			renderTransform.rotate(Math.toRadians(270),deviceHeight/2,deviceHeight/2);
		//If none of above are true, then we should make the calculations as if
		//the page rotation is 0 (0, 360, -360, 720, -720, etc.).
		else if(( rotate % 360 ) != 0){
			renderTransform.rotate(Math.toRadians(0),deviceWidth/2,deviceHeight/2);	
		}
		transformStack=new Stack();
		pendingStack=new Stack();
		
		if(viewer!=null && viewer.getViewerPageHandler()!=null)
			viewer.getViewerPageHandler().beforeRenderingOnGraphics(g,pageIndex,page,viewer.getDocument());
		
		AffineTransform transform = graphics.getTransform();
		
		renderPage();
		
		if(viewer!=null && viewer.getViewerPageHandler()!=null){
			graphics.setTransform(transform);
			viewer.getViewerPageHandler().afterRenderingOnGraphics(g,pageIndex,page,viewer.getDocument());
		}
	}
	
	void drawPageScaled(Graphics g, Point2D loc,double wsc, double hsc, int dpi)
	{
		double xPivot=0;
		double yPivot=0;
		if(rotation == 0 || rotation == 180){
			xPivot= getPageWidth()/2;
			yPivot= getPageHeight()/2;
		}
		else if(rotation == 90){
			xPivot= getPageWidth()/2;
			yPivot= getPageWidth()/2;
		}else if(rotation == 270){
			xPivot= getPageHeight()/2;
			yPivot= getPageHeight()/2;
		}
		
		double wfactor = wsc*((double)dpi/72);
		double hfactor = hsc*((double)dpi/72);
		drawPage(g, loc,wfactor,hfactor, rotation, xPivot,yPivot);
	}
	
	private void renderObject(Object obj)
	{
		((Renderer)obj).render(graphics,this);
	}
	
	void pushGraphics( Graphics2D g )
	{
		if(graphicsStack == null) graphicsStack = new Stack();
		graphicsStack.push(g);
	}
	
	AffineTransform getTransform()
	{
		return currentTransform;
	}
	
	void saveTransform()
	{
		if(transformSaveStack == null) transformSaveStack = new Stack();
		transformSaveStack.push(currentTransform.clone());
	}
	
	public int getPageWidth()
	{
		return pageWidth;
	}
	
	private int getRenderHeight()
	{
		return viewHeight;
	}
	
	public PageRenderer(int pageNum,PdfPrinter pdfPrinter)throws IOException,PdfException
	{
		printer=pdfPrinter;
		pageIndex=pageNum;
		document=printer.document;
		renderingOptions=pdfPrinter.getDocument().getRenderingOptions();
		renderTarget=printer;
		errorHandler = pdfPrinter.getRenderErrorHandler();
		initPageGeometry();
	}
	
	private void drawWatermark(Graphics2D g2D,AffineTransform at) 
	{
		AffineTransform tempAt = g2D.getTransform();
		//set alpha
		g2D.setComposite(AlphaComposite.getInstance( AlphaComposite.SRC_OVER , (float)( 1 ) ));

		//Text to check : if text is small, loop to increase font size
		String text1 = PdfSignature.decodeString("");
		
		String text2 = "";

		PdfFont font1=null,font2=null;
		//Creating the Font Object for our PdfText to work with
		try
		{
			font1 = PdfFont.create("Arial",25, 0);
			font2 = PdfFont.create("Arial",25,0);
		} 
		catch(Exception e)
		{	}
		//Checking the Width of the text either to draw 
		// the text on full length of the page
		float thisSupportWidth1 = (float)font1.getWidth((String)text1, 1);
		float thisSupportWidth2 = (float)font2.getWidth((String)text2, 1);

		int startingTextSize = 25;
		// th is the length along which the text runs, tw the other side,
		// yBase the vertical reference for the text position
		double th = getPageHeight();
		double tw = getPageWidth();
		double yBase = th;
		if(page.rotation!=90&&page.rotation!=270)
		{
			if(viewRotation%360 == 90||viewRotation%360 == 270)
			{
				th=getPageWidth();
				tw=getPageHeight();
				yBase=th;
			}
		}
		else
		{
			if(viewRotation%360 != 90&&viewRotation%360 != 270)
			{
				th=getPageWidth();
				tw=getPageHeight();
			}
			else
			{
				tw=getPageWidth();
				th=getPageHeight();
			}
			
			if(page.rotation==270)
				yBase=th;
			else
				yBase=tw;
		}
			//first text
		float renderForIncreace1 = thisSupportWidth1;
		float renderForIncreace2 = thisSupportWidth2;
		double maxLen = th ;
		maxLen -= 0.25*th;//we are subtracting to reduce the watermark a little
		// by increasing the size of the text
		// we reach the most possible length text
		// the watermark text is hidden: empty text has no width to grow
		while (renderForIncreace1 > 0 && (renderForIncreace1*scale)<maxLen) 
		{
			startingTextSize += 3 ;
			font1.setSize(startingTextSize);
			font2.setSize(startingTextSize);
			renderForIncreace1 = (float)font1.getWidth((String)text1, 1);
			renderForIncreace2 = (float)font2.getWidth((String)text2, 1);
		}
		// the width of the text now exceeds the maximum length,
		// so we recede the text size by 3 until it fits
		while ((renderForIncreace1*scale)>=maxLen) 
		{
			startingTextSize -= 3 ;
			font1.setSize(startingTextSize);
			font2.setSize(startingTextSize);
			// re-calculate the width
			renderForIncreace1 = (float)font1.getWidth((String)text1, 1);
			renderForIncreace2 = (float)font2.getWidth((String)text2, 1);
		}
		
		// reduce font size for readability
		startingTextSize -= 3;
		font1.setSize(startingTextSize);
		font2.setSize(startingTextSize);
		thisSupportWidth1 = (float)font1.getWidth(text1, 1);
		thisSupportWidth2 = (float)font2.getWidth(text2, 1);
		
		if( startingTextSize < 3 ){
			//keep a minimum font size
			startingTextSize = 3;
			font1.setSize(startingTextSize);
			font2.setSize(startingTextSize);
			thisSupportWidth1 = (float)font1.getWidth(text1, 1);
			thisSupportWidth2 = (float)font2.getWidth(text2, 1);
		}
		
		//Create an object of Font to work with AWT
		java.awt.Font awtFont1 = new java.awt.Font("Arial", java.awt.Font.PLAIN,startingTextSize);
		java.awt.Font awtFont2 = new java.awt.Font("Arial", java.awt.Font.PLAIN,startingTextSize-2);
		
		//Draw the rotated string on graphics
		// set the position, e.g. the left top conner
		float x1 =(startingTextSize+10)*(float)scale;
		float y1 =(float)yBase-((float)th-thisSupportWidth1*(float)scale)/2.0F;
		float x2 =x1+startingTextSize*(float)scale;
		float y2 =(float)yBase-((float)th-thisSupportWidth2*(float)scale)/2.0F;

		/*
		 * Draw the first string 
		 * as well as the second string
		 * from the top left corner which is x1, y1 and x2, y2
		 */
			
		g2D.setTransform(at);
		g2D.transform(AffineTransform.getTranslateInstance(x1/scale,y1/scale));
		g2D.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));
		g2D.setFont(awtFont1);
		g2D.setColor(Color.red);
		g2D.drawString(text1,0,0);
		
		g2D.setTransform(at);
		g2D.transform(AffineTransform.getTranslateInstance(x2/scale,y2/scale));
		g2D.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));
		g2D.setFont(awtFont2);
		g2D.setColor(Color.blue);
		g2D.drawString(text2,0,0);
		
		 x1 =(float)tw-(float)(startingTextSize+10)*(float)scale;
		 y1 =(float)yBase-((float)th-thisSupportWidth1*(float)scale)/2.0F-thisSupportWidth1*(float)scale;
		 x2 =x1-startingTextSize*(float)scale;
		 y2 =(float)yBase-((float)th-thisSupportWidth2*(float)scale)/2.0F-thisSupportWidth2*(float)scale;
		
		/*
		 * Draw the first string 
		 * as well as the second string
		 * from the bottom right corner which is x1, y1 and x2, y2
		 */
		
		g2D.setTransform(at);
		g2D.transform(AffineTransform.getTranslateInstance(x1/scale,y1/scale));
		g2D.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));
		g2D.setFont(awtFont1);
		g2D.setColor(Color.red);
		g2D.drawString(text1,0,0);
		
		g2D.setTransform(at);
		g2D.transform(AffineTransform.getTranslateInstance(x2/scale,y2/scale));
		g2D.transform(AffineTransform.getRotateInstance(Math.toRadians(90)));
		g2D.setFont(awtFont2);
		g2D.setColor(Color.blue);
		g2D.drawString(text2,0,0);
		
		//reset the transform
		g2D.setTransform(tempAt);
	}
	
	private int getRenderWidth()
	{
		return renderWidth;
	}
	
	void restoreTransform()
	{
		if(transformSaveStack!=null)
			currentTransform = (AffineTransform)transformSaveStack.pop();
	}
	
	public int getPageHeight()
	{
		return pageHeight;
	}
	
	public PageRenderer(int pageNum,PdfViewer pdfViewer)throws IOException,PdfException
	{
		viewer=pdfViewer;
		pageIndex=pageNum;
		document=viewer.document;
		renderingOptions=pdfViewer.getDocument().getRenderingOptions();
		renderTarget=viewer;
		errorHandler=viewer.getRenderErrorHandler();
		initPageGeometry();	
	}
	
	void drawPageAt(Graphics g, Point2D loc,double wsc, double hsc)
	{
		double xPivot = 0.0;
		double yPivot = 0.0;
		if(rotation == 0 || rotation == 180){
			xPivot = getPageWidth() / 2;
			yPivot = getPageHeight() / 2;
		}
		else if(rotation == 90){
			xPivot = getPageWidth() / 2;
			yPivot = getPageWidth() / 2;
		}
		else if(rotation == 270){
			xPivot = getPageHeight() / 2; 
			yPivot = getPageHeight() / 2;
		}
		
		drawPage(g, loc, wsc, hsc, rotation, xPivot, yPivot);
	}
	
	 public PageRenderer(int pageNum,PdfDocument doc)throws IOException,PdfException
	    {
	    	pageIndex=pageNum;
			document=doc;
			standalone = true;
			renderingOptions=doc.getRenderingOptions();
			renderTarget=document;
			errorHandler= document.getRenderErrorHandler();
			initPageGeometry();	
	    }
	
	private void renderWithThread()
	{
		textQueue.items.clear();
		PdfPageRenderer2 pageDecoder = null;
		try
		{
			pageDecoder=new PdfPageRenderer2(pageIndex,document,errorHandler,renderTarget,textQueue);
		}
		catch ( Exception aExc ) 
		{
			reportError( aExc );
			return;
		}
		Thread threadRender = new Thread( pageDecoder,PdfTextState.decodeString("") );
		threadRender.start();
		
		for(;;)
		{
			if(document.renderingAborted)
			{
				pageDecoder.endAnnotationRendering();
				break;
			}
			Object obj=textQueue.get();
			try
			{
				renderObject(obj);
			}catch(ClassCastException e){
				break;
			}
		}
		
		pageDecoder.dispose();
	}
	
	void reportError( Throwable aExc )
	{
		if ( errorHandler != null )
			errorHandler.onRenderError( renderTarget, aExc );
	}
	
	private void renderPage()
	{
			isRendering=false;
				if(viewer!=null)
				{
					pageObjectsList = (Vector)viewer.pageObjectsCache.get(new Integer(pageIndex));
					if(pageObjectsList!=null)
						renderObjects();
					else
						synchronized(viewer.renderLock){ renderWithThread(); }
				}
				else
					renderWithThread();
		if(!PDFOne.isLicensed())
		{

			drawWatermark(graphics,renderTransform);
		}
		else
		{
			if(PDFOne.isTrialMode())
			{
				
				drawWatermark(graphics,renderTransform);
			}
		}
	}
	 
}
