package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.TtcReader;

import java.io.IOException;
import java.util.HashMap;

public class PdfLaunchAction extends PdfAction {

	/**
	*	Gets the boolean value of print.
	*	@return print	If true, launch action is print, else launch action is open.
	*/
	public synchronized boolean isPrint()
	{
		return print;
	}

	/**
	*	Sets the application name or file name.
	*	@param applicationOrFileToLaunch	The application name or file name.
	*/
	public synchronized void setApplicationOrFileToLaunch( String applicationOrFileToLaunch )
	{
		this.applicationOrFile = applicationOrFileToLaunch;
	}

	/**
	 * Creates a launch action for an application or file.
	 *
	 * @param applicationOrFileToLaunch		The application name or the file name to be launched or printed
	 *
	 * @param print
	 * true - print <br>
	 * false - open <br>
	 */
	public PdfLaunchAction(String applicationOrFileToLaunch, boolean print )
	{
		this.applicationOrFile	= applicationOrFileToLaunch;
		this.print = print;
		actionType = 0;
	}

	protected void prepareActionDict() throws PdfException {
		java.util.Map laActionDictMap = new HashMap();

		laActionDictMap.put( new PdfName( "Type" ), new PdfName( "Action" ) );
		laActionDictMap.put( new PdfName( "" ), new PdfName( "Launch" ) );
		laActionDictMap.put( new PdfName( "" ), new PdfString( applicationOrFile, false ) );
		laActionDictMap.put( new PdfName( "" ), (print) ? new PdfString( PdfCell.decodeString( "" ), false ) : new PdfString( TtcReader.decodeString( "" ), false ));
		laActionDictMap.put( new PdfName( "NewWindow" ), PdfBoolean.TRUE );

		actionDict = new PdfDict( laActionDictMap );
	}

	/**
	*	Sets the boolean value of print.
	*	@param print	If true, launch action is print, else launch action is open.
	*/
	public synchronized void setPrint( boolean print )
	{
		this.print = print;
	}

	/**
	*	get the application name or file name.
	*	@return String	The application name or file name.
	*/
	public synchronized String getApplicationOrFileToLaunch()
	{
		return applicationOrFile;
	}

	protected void applyActionPropertiesFrom( PdfStdDocument stdDoc, PdfDict dict )
		throws IOException, PdfException
	{	
		PdfObject mainVal = (PdfObject) dict.dictMap.get( new PdfName( "" ) );
		PdfObject resVal = stdDoc.reader.resolveObject( mainVal );
	 
		PdfString fileName = null, op = null;

		if ( resVal instanceof PdfDict ) {
			PdfDict launchDict = (PdfDict) resVal;

			fileName = (PdfString) ( launchDict.dictMap ).get( new PdfName( "" ) );
			op = (PdfString) ( launchDict.dictMap ).get( new PdfName( "" ) );
		}
		else if ( resVal instanceof PdfString ) {
			fileName = (PdfString) resVal;
			op = (PdfString) dict.dictMap.get( new PdfName( "" ) );
		}

		applicationOrFile = ( fileName != null )? fileName.getString() : "";
		String opString = ( op != null )? op.getString() : null;
		
		print = false;
		if ( ( opString != null ) && !opString.equalsIgnoreCase( PdfCell.decodeString( "" ) ) )
			print = true;
		else
			print = false;

		actionType = 0;
	}	

	protected PdfLaunchAction() {
	}

	private String applicationOrFile;
	private boolean print;
}
