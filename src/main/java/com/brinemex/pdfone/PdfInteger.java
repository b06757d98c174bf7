package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents an PDF object whose value is an integer.
 * Example for a PDF integer would be '28'.
 * 
 **/
public class PdfInteger extends PdfObject implements PdfNumber
{
	/** Holds the integer value */
	private int value;

	static final int TYPE_INTEGER = 0;

	public static final PdfInteger DUMMY = new PdfInteger( 0 );
	
	/** 
	 * @param intVal Value of the integer to be represented
	 */
	public PdfInteger( int intVal )
	{
		value = intVal;	
		(this.objectType) = 6;
	}

	/**
	 * Retrieves the value of the PDF integer
	 * @return Long value of the PDF integer
	 */
	public long getLong()
	{
		return value;
	}

	/**
	 * Retrieves the value of the PDF integer
	 * @return double value of the PDF integer
	 */
	public double getVal()
	{
		return value;
	} 

	public float getFloat()
	{
		return value;
	} 	
	public int getInt()
	{
		return value;
	} 	

	public boolean equals( Object o )
	{
		if ( ( o == null ) || ! ( o instanceof PdfInteger ) )
			return false;
		
		if ( this.value == ( (PdfInteger) o ).value )
			return true;
		else
			return false;
	}

	public int hashCode() 
	{
		return value;
	}

	/**
	 * Writes this integer, preceded by a space, to the writer's output stream.
	 * Returns the number of bytes written.
	 */
	protected int write(PdfWriter writer)
		throws IOException
	{		
		DataOutputStream out	= writer.getDataOutputStream();

		String s 	= Integer.toString( value );		
		s			= ' '+ s;

		out.writeBytes( s );

		return s.length();
	}					
	
	/**
	 * Returns the integer as it is written, preceded by a space.
	 */
	public String toString()
	{
		return " " + value;
	}

	public Object clone()
	{
		PdfInteger pdfInteger = (PdfInteger) super.clone();

		return pdfInteger;
	}
}
