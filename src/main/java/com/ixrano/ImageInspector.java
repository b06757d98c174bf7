/*
 * Builds JSON descriptions of a document or image file: page count and format through
 * getDocumentJson, and pixel size, bit depth and resolution through getImageAttributes. Image
 * files are measured by running the configured identify tool. Its formatted output is cut out
 * between marker words and patched into JSON, and cached SVG sizes are used first when present.
 * PDFs are measured from a page, and other documents get a paper size at the request's dpi.
 * Success and failure are both reported through the shared settings.params object. It receives a
 * status code and, on failure, an error JSON, while the method returns an empty string.
 */
package com.ixrano;

import com.adeptol.ConversionException;
import com.adeptol.core.Logger;
import com.adeptol.http.ResponseCodes;
import com.adeptol.processing.DocumentProcessor;
import com.adeptol.processing.ToolPaths;
import com.adeptol.utils.CommonUtils;
import com.adeptol.utils.ProcessingContext;
import com.adeptol.utils.RequestParameters;
import com.brinemex.pdfone.PdfDocument;

import java.util.ArrayList;

public final class ImageInspector
{
  /**
   * Source of the request settings and tool paths, and the object that counts pages and records
   * conversion errors.
   */
  private DocumentProcessor officeBridge;
  private String filePath;
  private ProcessingContext settings;
  private ToolPaths identifyTool;
  /**
   * Taken from the path at construction; getImageAttributes may overwrite it with "svg" or the
   * target extension, which changes what contentTypes() reports from then on.
   */
  private String extension;
  public ImageInspector( DocumentProcessor officeBridge, String filePath )
  {
    this.officeBridge = officeBridge;
    this.filePath = filePath;
    this.settings = officeBridge.getContext();
    this.identifyTool = officeBridge.getToolPaths();
    this.extension = CommonUtils.getExtension( this.filePath );
  }
  /**
   * Every result offers jpeg, png and swf, and svg is appended for svg, pdf, doc and docx sources
   * or any extension DocumentProcessor.supportsSvg accepts; for example "docx" gives
   * "jpeg,png,swf,svg".
   */
  private String contentTypes()
  {
    StringBuffer contentTypes = new StringBuffer( "jpeg,png,swf" );
    if( ( extension.equals( "svg" ) || ( extension.equals( "pdf" )  ||
          extension.equals("doc") || extension.equals("docx") || DocumentProcessor.supportsSvg( extension ) )) )
    {
       contentTypes.append( ",svg" );
    }
    return( contentTypes.toString() );
  }
  /**
   * Returns a JSON object of version, content types and the tool's attributes, or "" after setting
   * status 410 (template not filled) or 500 (no marker pair in the output).
   */
  private String identifyImage( String filePath )
  {
    String imageAttributes;
    // Holds the x and y resolution parsed back from the tool output, index 0 for x and 1 for y.
    final int[] resolution = { 0 , 0 };
    ArrayList<String> command = new ArrayList<String>();
    command.add( identifyTool.identifyPath ) ;
         command.add( "-format" );
    
    // The attributes are wrapped in attrs-begin/attrs-end so any other text the tool prints can be
    // cut away; the single-quoted keys become double-quoted JSON members further down.
    command.add( "attrs-begin "
         + "'imageBitDepth':%z,'imageHeight':%h,'imageWidth':%w,"
         + "'imageXResolution':%[fx:resolution.x],'imageYResolution':%[fx:resolution.y] "
         + "attrs-end " );
    
      // Asks for resolution in pixels per inch, the unit the 72 and 90 fallbacks below assume.
      command.add( "-units" );
      command.add( "PixelsPerInch" );
    
    command.add( filePath );
    
    String[] commandArray = new String[ command.size() ];
    command.toArray( commandArray );

    String toolOutput = CommonUtils.joinCommand( commandArray );
    String imageInfo = CommonUtils.executeCommand( toolOutput ).trim() + " ";
	
    Logger.debug( "Executing attributes info result: " + imageInfo, settings.params.logContext );
      
    // The last marker pair is used, so only the final template output counts if the tool prints it
    // more than once.
    int attrsStart = imageInfo.lastIndexOf( "attrs-begin" );
    int attrsEnd = imageInfo.lastIndexOf( "attrs-end" );
    if( attrsStart >= 0 && attrsEnd > 0 )
    {
      try
      {
        // If the end marker comes before the begin marker this throws; the exception is only
        // logged and the whole output is processed further.
        imageInfo = imageInfo.substring( attrsStart + "attrs-begin".length() , attrsEnd );
      }
      catch( StringIndexOutOfBoundsException e )
      { Logger.debugError( "string error", e, settings.params.logContext ); }            
      imageInfo = imageInfo.replace( '\'', '"' );
      imageInfo = imageInfo.replace( "\n" , "" );
      imageAttributes = imageInfo.trim();
      // A literal %z left in the text means the tool did not fill the template, which is reported
      // as 410 Gone.
      if( imageAttributes.indexOf( "%z" ) > 0 )
      {
        Logger.warn( "Unable to determine image attributes, file: " + filePath + ", response code: " + ResponseCodes.HTTP_GONE, settings.params.logContext );
        settings.params.statusCode = ResponseCodes.HTTP_GONE;
        settings.params.errorJson = "{\"error\":\"Unable to determine image attributes\", \"file\":\"" + filePath + "\"}";
        return( "" );
      }
      
      resolution[0] = parseResolution( imageAttributes, "imageXResolution" );
      resolution[1] = parseResolution( imageAttributes, "imageYResolution" );
      // An SVG with no resolution gets 90 on both axes; otherwise, when both axes are positive and
      // one is at least 100 times the other, both become 72, e.g. x=7200, y=72 gives 7200 >= 7200,
      // so both are set to 72.
      if( "svg".equals( extension ) && resolution[0] == 0 && resolution[1] == 0 )
        imageAttributes = replaceResolution( imageAttributes, resolution[0], resolution[1], 90 );
      else if( resolution[0] > 0 && resolution[1] > 0 )
      {
        if ( resolution[0] >= 100 * resolution[1] || resolution[1] >= 100 * resolution[0] )
        {
          Logger.info( "Fixing image X and Y resolution that appears to be very different: imageXResolution:" +
                resolution[0] + " imageYResolution:" + resolution[1], settings.params.logContext );
          imageAttributes = replaceResolution( imageAttributes, resolution[0], resolution[1], 72 );
        }
      }
      
      Logger.debug( "Determined image attributes: " + filePath + " response code: " + ResponseCodes.HTTP_OK, settings.params.logContext );
      settings.params.statusCode = ResponseCodes.HTTP_OK;
      return( "{\"version\":\"9.2\"," + 
            "\"contentType\":\"" + contentTypes() + "\"," + imageAttributes + "}" );
    }
    else
    {
      Logger.warn( "Error by executing identify tool, file: " + filePath + ", response code: " + ResponseCodes.HTTP_INTERNAL_SERVER_ERROR, settings.params.logContext );
        settings.params.statusCode = ResponseCodes.HTTP_INTERNAL_SERVER_ERROR;
        settings.params.errorJson = "{\"error\":\"Error by executing identify tool\", \"file\":\"" + filePath + "\"}";
        return( "" );
    }
  }
  /**
   * Returns "" with status 404 when the file is missing. Below full confidence the page count is
   * estimated from the hint. Otherwise it is counted, and the office bridge is started first for
   * office formats and released afterwards; a failed start is only logged and counting still runs.
   */
  public final String getDocumentJson()
  {
    if( checkFileExists() )
      return( "" );
    long pageCount = 0;
    String confidence = settings.params.pageCountConfidence     + "";
    if( settings.params.pageCountConfidence < 100 )
    {
      pageCount = officeBridge.estimatePageCount( settings.params.pageCountHint );
    }
    else
    {      
      if( ( DocumentProcessor.isOfficeFormat( extension ) || DocumentProcessor.isOpenOfficeFormat( extension ) ) && !officeBridge.initOfficeBridge() )
        Logger.info( "Unable to initialize soffice bridge", settings.params.logContext );
      
      pageCount = officeBridge.countPages( settings.params.pageCountMode );

      officeBridge.releaseOfficeBridge();
    }
    
    String format = CommonUtils.getExtension( filePath );
    String contentTypes = contentTypes();
    StringBuffer buff = new StringBuffer( "{\"version\":\"9.2\"," );

    // The comma after pageCount is written only when the format members follow.
    if( settings.params.showPageCount )
    {
      buff.append( "\"pageCountConfidence\":" ).append( confidence ).append( "," );
      buff.append( "\"pageCount\":" ).append( pageCount ).append( settings.params.showDocumentFormat ? "," : "" );
    }
    
    if( settings.params.showDocumentFormat )
    {
      buff.append( "\"documentFormat\":\"" ).append( format ).append( "\"," );
      buff.append( "\"documentContentType\":\"" ).append( contentTypes ).append( "\"" );
    }

    buff.append( "}" );
    return( buff.toString() );
  }
    /**
     * Polls the SVG cache up to five times (i = 0, 200, ..., 800), sleeping 200 ms after each
     * miss, so it waits about one second. It returns JSON with bit depth 16 and resolution 90 for
     * a positive, valid size, or null on no hit or any exception.
     */
    private static String cachedSvgInfo(String filePath, String number)
    {
        try
        {   
            StringBuffer buff = new StringBuffer();

            ImageSize result = null;
          
            for( int i = 0; i < 1000; i += 200 )
            {
                result = CacheManager.getInstance().getSvgCache().getImageSize( filePath, number );
                if( result == null )
                {
                    CommonUtils.sleep( 200 );
                    continue;
                }
                break;
            }
            if( result != null && result.getWidth() > 0 && result.getHeight() > 0 &&
                    !result.isInvalid() )
            {
                String svgContentType = result.isInvalid() ? "" : ",svg";
                int resolution = 90;
                buff.append( "{\"version\":\"9.2\"," ).
                    append( "\"contentType\":\"jpeg,png" + svgContentType + "\"," ).
                    append( "\"imageBitDepth\":16," ).
                    append( "\"imageHeight\":" ).append( result.getHeight() ).append( "," ).
                    append( "\"imageWidth\":" ).append( result.getWidth() ).append( "," ).
                    append( "\"imageXResolution\":" ).append( resolution ).append( "," ).
                    append( "\"imageYResolution\":" ).append( resolution ).append( "}\n" );
                return( buff.toString() );
            }
        }
        catch( Exception e )
        {
          Logger.severe( "Error composing cached svg info" + e.getMessage() );
        }
        return( null );
    }
    /**
     * Dispatch order: a set target extension uses the SVG cache or identify on the target path;
     * image formats use identify, with SVG trying the cache first; anything else is sized from its
     * first requested PDF page or from the paper size at the request's ppi.
     */
    public final String getImageAttributes()
    {
        String imageAttributes = "";

        if( checkFileExists() )
            return( imageAttributes );
        
        try
        { 
          // This local shadows the field; the field is what contentTypes() later reads.
          String extension  = CommonUtils.getExtension( filePath );
          
          // A page number is used as the cache key only when exactly one page is requested
          // (firstPage == lastPage > 0); otherwise the key is "0".
          int number = 0;
          if( settings.params.firstPage > 0 && settings.params.firstPage == settings.params.lastPage )
                number = settings.params.firstPage;
          String sNumber = number + "";
          String fileBase;
          if( settings.params.targetExtension.length() > 0 )
          {
            // Strips as many characters as the target extension has, e.g. "out/p_3.png" with
            // target "png" gives fileBase "out/p_3.", so svgPath is the same file again and the
            // svg check looks for "out/p_3.svg".
            fileBase = filePath.substring( 0, filePath.length() - settings.params.targetExtension.length() );
            String svgPath = fileBase + settings.params.targetExtension;
            // These branches only set the field used for content types; identify still runs on
            // svgPath.
            if( "svg".equals( extension ) && CommonUtils.fileExists( this.filePath ) )
            {
              this.extension = "svg";
            }
            else if( extension.equals( settings.params.targetExtension ) )
            {
                String path = fileBase + "svg";
                if( CommonUtils.fileExists( path ) )
                    this.extension = "svg";
                else
                    this.extension = settings.params.targetExtension;
            }
            
            String svgInfo = cachedSvgInfo( filePath, sNumber );
            if( svgInfo != null && svgInfo.length() > 0 )
                return( svgInfo );
            
            return( identifyImage( svgPath ) );
          }

          if(  DocumentProcessor.isImageFormat( extension )  )
          {
            if( "svg".equals( extension ) )
            {    
              String svgInfo = cachedSvgInfo( filePath, sNumber );
              if( svgInfo != null && svgInfo.length() > 0 )
                return( svgInfo );
            }
            return( identifyImage( filePath ) );
          }
          
          // A zero dpi falls back to the default, and a positive forcedDpi overrides both.
          int ppi = ( settings.params.dpi == 0 ?  RequestParameters.DEFAULT_DPI : settings.params.dpi );
          if( settings.params.forcedDpi > 0 )
          {
            ppi = settings.params.forcedDpi;
          }

          int width = 0;
          int height = 0;

          if( DocumentProcessor.isPdf( filePath ) )
          {
              PdfDocument pdfDocument = null;
              try
              {
                  pdfDocument = new PdfDocument();
              
                CommonUtils.loadPdf( pdfDocument, filePath,
                      settings.params.documentPassword);
                  // firstPage -1 selects page 1; any other value is passed to getPage as it is.
                  if( ( number = settings.params.firstPage ) == -1 )
                      number = 1;

                  width = (int) pdfDocument.getPage(number).getWidth();
                  height = (int) pdfDocument.getPage(number).getHeight();
              }
              catch( Exception pdfErr)
              {
                  Logger.reportError( "[pdfone]" , pdfErr, officeBridge.getContext().params );
                  // Rethrown to the outer catch, which sets status 500; the finally block still
                  // closes the document.
                  throw pdfErr;
              } 
              finally
              {
                  CommonUtils.closePdf(pdfDocument);
              }
          }
          else if( "letter".equals( settings.params.paperSize ) )
          {
              // Letter paper is 8.5 by 11 inches, e.g. 96 ppi gives 816 by 1056 pixels; the other
              // size, 8.25 by 11.75 inches, gives 792 by 1128.
              width = (int)(ppi * 8.5 );
              height = ppi * 11;
          }
          else
          {
              width = (int)(ppi * 8.25 );
              height = (int)(ppi * 11.75 );
          }
                      
          if( width == -1 )
          {
              Logger.warn( "Unable to determine image attributes, file: " + filePath + ", response code: " + ResponseCodes.HTTP_GONE, settings.params.logContext );
              settings.params.statusCode = ResponseCodes.HTTP_GONE;
              settings.params.errorJson = "{\"error\":\"Unable to determine image attributes\", \"file\":\"" + filePath + "\"}";
              return( imageAttributes );
          }
          Logger.debug( "Determined image attributes: " + filePath + " response code: " + ResponseCodes.HTTP_OK, settings.params.logContext );
          settings.params.statusCode = ResponseCodes.HTTP_OK;
          String contentType = contentTypes();
          // Unlike the identify path, version is written here as a number and bit depth is fixed
          // at 8.
          return ( "{\"version\": 9.2, \"contentType\":\"" + contentType + "\"," +
                  "\"imageBitDepth\":8, \"imageHeight\":" + height + "" +
                  ",\"imageWidth\":" + width + "," +
                  "\"imageXResolution\":" + ppi + "," +
                  "\"imageYResolution\":" + ppi + "}" );
        }
        catch( Exception e )
        {
          // Any failure sets status 500 and an error JSON holding the exception text. The
          // processor also records a ConversionException with code 9999, and "" is returned.
          Logger.debugError( "Unable to get image attributes, file: " + filePath , e, settings.params.logContext );
          this.settings.params.statusCode = ResponseCodes.HTTP_INTERNAL_SERVER_ERROR;
          this.settings.params.errorJson = "{\"error\":\"" + e.toString() + "\"}";
          this.officeBridge.setError( new ConversionException( e.getMessage() , 9999 , e ) );
          return( imageAttributes );
        }
    }
    /**
     * Returns true when the file does not exist, after setting status 404 and an error JSON;
     * callers return early on true.
     */
    private boolean checkFileExists()
    {
        if( !CommonUtils.fileExists( filePath ))
        {
            settings.params.statusCode = ResponseCodes.HTTP_FILE_NOT_FOUND;
            settings.params.errorJson = "{\"error\":\"File not found.\", \"file\":\"" + filePath + "\"}";
            return( true );
        }
        return( false );
    }

    /**
     * Finds the key, then the next colon, and reads up to the next comma, else the next space,
     * else the end. A missing key or non-integer value yields 0. For example, ":72,'imageY..."
     * gives 72, and "72.5" fails parseInt and gives 0.
     */
    private static int parseResolution( String str  , String key )
  {
    int index = str.indexOf( key );
    if ( index == -1 )
        return( 0 );
    int resx = 0;
    try
    {
      index = str.indexOf( ':' , index + 1 );
      if ( index == -1 )
        return( 0 );
      
      // value ends at the next comma, or else at the next space
      int end = str.indexOf( ',' , index + 1 );
      end = ( end == -1 ) ? str.indexOf( ' ' , index + 1 ) : end;
      
      String resxString = null;
      resxString = ( end == -1 ) ? str.substring ( index + 1 )  : str.substring ( index + 1 , end );
      
      resx = Integer.parseInt( resxString.trim() );
    }
    catch( Exception e ) { }
    
    return( resx );
  }
  /**
   * Replaces the key:value text for both axes with the one fixed value; the values must match the
   * text exactly as parsed.
   */
  private static String replaceResolution( String imageAttributes, int resolutionX, int resolutionY, int fixedResolution )
  {
    String imageAttributesFixed;
    imageAttributesFixed = imageAttributes.replace( "\"imageXResolution\":" + resolutionX, 
            "\"imageXResolution\":" + fixedResolution );
    imageAttributesFixed = imageAttributesFixed.replace( "\"imageYResolution\":" + resolutionY,
            "\"imageYResolution\":" + fixedResolution );
    
    return( imageAttributesFixed );
  }
}
