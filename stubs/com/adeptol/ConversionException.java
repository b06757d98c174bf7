// Stand-in for the document server's com.adeptol.ConversionException (the server's classes can't be had):
// the error of one conversion, with the server's error code.
package com.adeptol;

public class ConversionException extends Exception
{
  public final int code;

  public ConversionException( String message, int code, Throwable cause )
  {
    super( message, cause );
    this.code = code;
  }
}
