// Stand-in for the document server's com.adeptol.processing.DocumentProcessor (the server's classes can't be had):
// the processor of one document in one request, with the format tests by extension. It has no office bridge (no
// office suite is driven here), so initOfficeBridge() fails; PDFs are counted with this library's PdfDocument.
package com.adeptol.processing;

import com.adeptol.ConversionException;
import com.adeptol.core.Logger;
import com.adeptol.utils.CommonUtils;
import com.adeptol.utils.ProcessingContext;
import com.adeptol.utils.RequestParameters;
import com.brinemex.pdfone.PdfDocument;

import java.util.Arrays;
import java.util.List;

public class DocumentProcessor
{
  private static final List<String> OFFICE = Arrays.asList( "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf" );
  private static final List<String> OPEN_OFFICE = Arrays.asList( "odt", "ods", "odp", "odg" );
  private static final List<String> IMAGES = Arrays.asList( "png", "jpg", "jpeg", "gif", "tif", "tiff", "bmp", "svg" );

  private final String filePath;
  private final ProcessingContext context;
  private final ToolPaths toolPaths = new ToolPaths();
  private ConversionException error;

  public DocumentProcessor( String filePath, RequestParameters params )
  {
    this.filePath = filePath;
    this.context = new ProcessingContext( params );
  }

  public ProcessingContext getContext()
  {
    return( context );
  }

  public ToolPaths getToolPaths()
  {
    return( toolPaths );
  }

  public boolean initOfficeBridge()
  {
    return( false );
  }

  public void releaseOfficeBridge()
  {
  }

  /** The request's hint is the estimate. */
  public long estimatePageCount( int pageCountHint )
  {
    return( pageCountHint );
  }

  /** PDF pages are counted with PdfDocument, an image is one page; the stand-in has one way of counting, whatever the mode. */
  public long countPages( int pageCountMode )
  {
    if( !isPdf( filePath ) )
      return( isImageFormat( CommonUtils.getExtension( filePath ) ) ? 1 : 0 );
    PdfDocument document = new PdfDocument();
    try
    {
      CommonUtils.loadPdf( document, filePath, context.params.documentPassword );
      return( document.getPageCount() );
    }
    catch( Exception e )
    {
      Logger.reportError( "unable to count pages of " + filePath, e, context.params );
      return( 0 );
    }
    finally
    {
      CommonUtils.closePdf( document );
    }
  }

  public void setError( ConversionException error )
  {
    this.error = error;
    Logger.warn( "conversion error " + error.code + ": " + error.getMessage(), context.params.logContext );
  }

  public static boolean isOfficeFormat( String extension )
  {
    return( OFFICE.contains( extension ) );
  }

  public static boolean isOpenOfficeFormat( String extension )
  {
    return( OPEN_OFFICE.contains( extension ) );
  }

  public static boolean isImageFormat( String extension )
  {
    return( IMAGES.contains( extension ) );
  }

  /** The server renders office and OpenOffice documents to SVG. */
  public static boolean supportsSvg( String extension )
  {
    return( isOfficeFormat( extension ) || isOpenOfficeFormat( extension ) );
  }

  public static boolean isPdf( String path )
  {
    return( "pdf".equals( CommonUtils.getExtension( path ) ) );
  }
}
