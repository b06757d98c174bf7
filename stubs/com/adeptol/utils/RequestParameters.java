// Stand-in for the document server's com.adeptol.utils.RequestParameters (the server's classes can't be had): what
// one request asks for, and the status and error JSON that the answer carries back.
package com.adeptol.utils;

public class RequestParameters
{
  /** Pixels per inch of a page when the request names none. */
  public static int DEFAULT_DPI = 96;

  /** Written in front of every log line of the request. */
  public String logContext;

  /** HTTP status of the answer (com.adeptol.http.ResponseCodes). */
  public int statusCode;
  /** The answer's body when the status is an error. */
  public String errorJson;

  /** Below 100 the page count is estimated from pageCountHint instead of counted. */
  public int pageCountConfidence = 100;
  public int pageCountHint;
  public int pageCountMode;
  public boolean showPageCount = true;
  public boolean showDocumentFormat = true;

  /** Pages asked for; -1 means the first page. */
  public int firstPage = -1;
  public int lastPage = -1;
  /** Extension of the converted file asked for, "" for none. */
  public String targetExtension = "";
  /** 0 means DEFAULT_DPI; a positive forcedDpi overrides it. */
  public int dpi;
  public int forcedDpi;
  /** "letter", or any other value for the other paper size. */
  public String paperSize = "letter";

  /** Password of an encrypted document, read when the page size is taken with PDFOne. */
  public String documentPassword;
  /** Password of an encrypted document, read when the text is extracted with PDFBox. */
  public String pdfPassword;
  /** Text in the order of its place on the page rather than of the content stream. */
  public boolean sortByPosition;
}
