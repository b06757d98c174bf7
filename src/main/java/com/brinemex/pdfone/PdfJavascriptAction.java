package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
* Instances of this class represent javascript actions.
* The javascript is represented as a String in this class. 
* 
*/
public class PdfJavascriptAction extends PdfAction {

	/** 
	* Constructor with the javascript as input.
	* @param javascript The javascript as a string.
	*/
	public PdfJavascriptAction( String javascript )
	{
		this.javascript	= javascript;
		actionType = 4;
	}
	
	/** 
	* Sets the javascript for this action.
	* @param javascript The javascript as a string.
	*/
	public synchronized void setJavascript( String javascript )
	{
		this.javascript	= javascript;
	}
	
	/**
	* Gets the javascript.
	* @return javascript 
	*/
	public synchronized String getJavascript()
	{
		return javascript;
	}	

	protected void applyActionPropertiesFrom( PdfStdDocument stdDoc, PdfDict dict )
		throws IOException, PdfException
	{
		PdfObject jsObj = (PdfObject) ( dict.dictMap ).get( new PdfName( "" ) );
		PdfString jsStr = null;

		if ( (jsObj != null) && !( jsObj instanceof PdfNull ) ) {
			while( jsObj instanceof PdfIndirectReference )
				jsObj = stdDoc.reader.resolveObject( jsObj );
			
			if ( jsObj instanceof PdfString )
				jsStr = (PdfString) jsObj;
		}

		javascript = (jsStr != null)? jsStr.getString() : "";

		actionType = 4;
	}

	protected void prepareActionDict() throws PdfException {
		java.util.Map jaDictMap = new HashMap();
		jaDictMap.put( new PdfName( "Type" ), new PdfName( "Action" ) );
		jaDictMap.put( new PdfName( "" ), new PdfName( "JavaScript" ) );
		jaDictMap.put( new PdfName( "" ), new PdfString( javascript, false ) );

		actionDict = new PdfDict( jaDictMap );
	}

	protected PdfJavascriptAction() {
	}

	private String javascript;
}
