// Stand-in for the document server's com.adeptol.http.ResponseCodes (the server's classes can't be had): the HTTP
// status codes that the server answers with.
package com.adeptol.http;

public final class ResponseCodes
{
  public static final int HTTP_OK = 200;
  public static final int HTTP_FILE_NOT_FOUND = 404;
  public static final int HTTP_GONE = 410;
  public static final int HTTP_INTERNAL_SERVER_ERROR = 500;

  private ResponseCodes()
  {
  }
}
