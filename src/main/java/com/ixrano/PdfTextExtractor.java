/*
 * Extracts per-page character positions and text from PDFs with PDFBox and turns each page into a
 * JSON object. That object is kept in a static in-memory map keyed by file name plus page number,
 * written to a .json.data file under the configured cache path, or both. extractDocumentText loads
 * the document and runs extractText for each page in range. It then assembles the result through
 * getPagesJson, which checks the memory map before the files and, when not caching to file,
 * removes the pages it served. A second static map records a page count per file, set to 1 during
 * extraction and 0 afterwards. Both maps are created on first use and shared by all threads.
 */
package com.ixrano;

import com.adeptol.core.Configuration;
import com.adeptol.core.Logger;
import com.adeptol.utils.CommonUtils;
import com.adeptol.utils.RequestParameters;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;

public class PdfTextExtractor
{
    /**
     * Raw maps keyed by strings: file path to Integer page count here, file path plus page number
     * to page JSON below.
     */
    private static ConcurrentHashMap pageCounts = null;
    private static ConcurrentHashMap jsonCache = null;
    /**
     * Reads the field into a local and locks only when it is null, re-checking under the class
     * lock so just one map is installed even when threads race on first use.
     */
    private static ConcurrentHashMap getPageCounts()
    {
      ConcurrentHashMap pageCounts = PdfTextExtractor.pageCounts;
      if (pageCounts == null)
      {
        synchronized (PdfTextExtractor.class)
        {
          if ((pageCounts = PdfTextExtractor.pageCounts) == null)
          {
            pageCounts = new ConcurrentHashMap();
            PdfTextExtractor.pageCounts = pageCounts;
          }
        }
      }
      return pageCounts;
    }
    private static ConcurrentHashMap getJsonCache()
    {
        ConcurrentHashMap jsonCache = PdfTextExtractor.jsonCache;
      if (jsonCache == null)
      {
        synchronized (PdfTextExtractor.class)
        {
          if ((jsonCache = PdfTextExtractor.jsonCache) == null)
          {
            jsonCache = new ConcurrentHashMap();
            PdfTextExtractor.jsonCache = jsonCache;
          }
        }
      }
      return jsonCache;
    }    
    /**
     * Uses the supplied document, or loads the file when it is null, and closes only what it
     * loaded itself. Encrypted documents are opened with the request's PDF password. dims receives
     * the first page's media box size, whatever pagenum is. Any failure is logged and rethrown as
     * a plain Exception carrying the message.
     */
    private static TextCharacters extractTextRectangles( String filename, 
            PDDocument document , int pagenum, double [] dims, RequestParameters settings )
    throws Exception
    {
        TextCharacters textRectangles = null;        
        StringWriter writer = new StringWriter();

        int pages = 0;
        PDDocument pdDocument = null;
        try 
        {

            pdDocument = document;
                        
            if (document == null) 
            {
                Logger.debug("extracting text rectangles (pdfbox) from: " + filename + " page: " + pagenum , settings.logContext);
                URL url = new URL("file:///" + CommonUtils.toUrlPath(filename));
                pdDocument = PDDocument.load(url, true);
            }
          
            if( pdDocument.isEncrypted() )
            {
                StandardDecryptionMaterial spm = 
                        new StandardDecryptionMaterial( settings.pdfPassword );
                pdDocument.openProtection( spm );
            }
            
                  Logger.debug("extracting mediabox from " + filename + " page: " + pagenum, settings.logContext);
            
            // extract mediabox from first page
            PDPage pd = (PDPage) ((PDPage) pdDocument.getDocumentCatalog().getAllPages().get(0));
            PDRectangle box = pd.findMediaBox();
            dims[0] = box.getWidth();
            dims[1] = box.getHeight();
            
            TextStripper stripper = new TextStripper();
            if( settings.sortByPosition )
              stripper.setSortByPosition( true );

            // The page range is set only for multi-page documents; a single-page document is
            // stripped whole whatever pagenum is.
            if( pdDocument.getNumberOfPages() > 1 )
            {
                stripper.setStartPage( pagenum );
                stripper.setEndPage( pagenum );
            }
                        
            Logger.debug(  "extractor writing text for " + filename + " page: " + pagenum, settings.logContext );
            
            // The text written to the writer is discarded; the result is the characters the
            // stripper collected while writing.
            stripper.writeText(pdDocument, writer);
            textRectangles = stripper.characters;
        } 
        catch (Exception e )
        {
            String err = "unable to extract text (pdfbox) from PDF: " + 
                    filename + " page: " + pagenum + " pages: " + pages + 
                    " cause: " + e.getMessage();
                        
            Logger.reportError( "[pdfbox]: " + err , e, settings );
            throw new Exception( err );
        }
        finally 
        {
            if (document == null) 
            {
                // close document only if it was read from file
                // otherwise document will be closed by calling method
                CommonUtils.closeDocument( pdDocument );
            }
            CommonUtils.closeWriter( writer );
        }
        return( textRectangles );
    }
    
    /**
     * Never throws on extraction failure. A failure leaves empty characters and zero dimensions,
     * adds errorCode "1" with a description, and still saves a page entry. path keys the cache
     * while filename is used for loading and logs.
     */
    public static void extractText( String path, String filename, 
          PDDocument document, int pageno, int totalpages, 
      boolean cacheToFile, RequestParameters settings )
    {
        String cachePath = Configuration.getInstance().cachePath;
        HashMap areas = new HashMap();
        
         long start = Calendar.getInstance().getTimeInMillis();
        
        TextCharacters chars = new TextCharacters();
        String errText;
        double [] dims = new double[2];

        try
        {
            chars = 
                    PdfTextExtractor.extractTextRectangles( filename, document, pageno, dims , settings );
        } 
        catch (Exception e)
        {
            errText = "unable to extract character positions from PDF: " + filename + " page: " + 
                    pageno + " cause: " + e.getMessage();
            areas.put( "errorCode" , "1" );
            areas.put( "errorDescription", errText );
            Logger.warn(errText, settings.logContext );
        }
        long interval = Calendar.getInstance().getTimeInMillis() - start;
        Logger.debug( "text extracted from " + filename + " page: " + pageno + " in " + interval + " ms" ,
                        settings.logContext );
        areas.put( "interval", Long.toString(interval) );
        // The dims values are boxed as Double, which saveJsonData casts back.
        areas.put( "width", dims[0] );
        areas.put( "height", dims[1] );        
        areas.put( "text" , chars.toString() );
        areas.put( "characters", chars );
        saveJsonData( areas, cachePath, path, pageno, totalpages, cacheToFile, settings );
     }
    /**
     * For example, page 3 maps to cachePath + toCacheName(file) + "_3.json.data".
     */
    private static String jsonDataFilePath( String cachePath, String filename, int pageno )
    {
        return( cachePath + CommonUtils.toCacheName( filename ) + "_" + pageno + ".json.data");
    }
    
    /**
     * The JSON "number" is pageno - 1, width and height get two decimals, and error members appear
     * only when set. Without cacheToFile the page goes to memory only. With it, pages up to
     * maxCachedPages go to memory and JsonDataWriter, and later pages go only to a file. Any
     * exception is logged, not rethrown.
     */
    private static void saveJsonData(HashMap areas, String cachePath, String filename, int pageno, int totalpages, 
        boolean cacheToFile, RequestParameters settings)
    {
        String fileName = jsonDataFilePath(cachePath, filename, pageno);
        try
        {
            StringBuilder writableOut = new StringBuilder();

            TextCharacters chars = (TextCharacters)areas.get("characters");
            double w = ((Double)areas.get("width")).doubleValue();
            double h = ((Double)areas.get("height")).doubleValue();
            String errorCode = (String)areas.get("errorCode");
            String errorDescription = (String)areas.get("errorDescription");
            writableOut.append("{").append("\"number\": ").append(pageno - 1).append(",");
            writableOut.append("\"text\":");
            writableOut.append(quoteJson( chars.toString()));
            writableOut.append(",");
            writableOut.append("\"width\":").append(CommonUtils.formatDecimal(w, 2)).append(",");
            writableOut.append("\"height\":").append(CommonUtils.formatDecimal(h, 2));
            if (errorCode != null) {
                writableOut.append(",");
                writableOut.append("\"errorCode\":").append(quoteJson(errorCode));
            }
            if (errorDescription != null) {
                writableOut.append(",");
                writableOut.append("\"errorDescription\":").append(quoteJson(errorDescription));
            }
            writableOut.append(",");
            writableOut.append("\"rectangles\":").append("[");
            for (int i = 0; i < chars.rectangles.size(); i++) {
                writableOut.append(((TextRectangle)chars.rectangles.get(i)).toString());
                if (i != chars.rectangles.size() - 1) {
                    writableOut.append(",");
                }
            }
            writableOut.append("]").append("}");
            if (!cacheToFile) {
                cacheJsonPage(filename, pageno, writableOut.toString());
            }
            else if (pageno <= Configuration.getInstance().maxCachedPages) {
                cacheJsonPage(filename, pageno, writableOut.toString());
                JsonDataWriter
                        .write(fileName, filename, writableOut.toString(), pageno, totalpages, Configuration.getInstance().jsonWriterMode);
            }
            else {

                boolean writeFailed = true;
                int idx = 1;
                // The last page gets up to 10 write attempts, others 5, e.g. with 40 pages and
                // maxCachedPages 20, page 25 gets 5 and page 40 gets 10, each followed by a random
                // 100–2000 ms sleep.
                int TOTAL_NUMBER_OF_RETRY = pageno != totalpages ? 5 : 10;
                // The condition both performs the write and records whether it failed, so the loop
                // ends on the first success.
                while (idx <= TOTAL_NUMBER_OF_RETRY && (writeFailed = !CommonUtils.writeFile(fileName, writableOut.toString().getBytes("UTF-8"), true))) {
                    ++idx;
                    CommonUtils.sleepRandom(100,2000);
                }
                if( writeFailed ) 
                    Logger.warn(  "JSON data file cannot be created even after 5 retries, data file path: " +  fileName, settings.logContext );
            }
        } 
        catch (Exception e) {
            Logger.error("Error saving JSON data file: " + fileName + " cause:" + e.toString() );
        }

    }    
    private static String quoteJson( String string)
    {
        if( ( string == null ) || ( string.length() == 0 ) )
           return( "\"\"" );

        char c = 0;
        int  i;
        int len = string.length();
        StringBuilder sb = new StringBuilder(len + 4 );
        String t;
        sb.append('"');
        for( i = 0; i < len; i++ )
        {
            c = string.charAt( i );

            switch (c)
            {
              case '\\':
              case '"':
                sb.append('\\');
                  sb.append(c);
                  break;
              case '/':
                sb.append('\\');
                  sb.append(c);
                  break;
              case '\b':
                sb.append( "\\b" );
                  break;
              case '\t':
                sb.append( "\\t" );
                  break;
              case '\n':
                sb.append( "\\n" );
                  break;
              case '\f':
                sb.append( "\\f" );
                  break;
              case '\r':
                sb.append( "\\r" );
                  break;
              default:
                  if (c < ' ')
                  {
                      t = "000" + Integer.toHexString(c);
                      sb.append( "\\u" + t.substring( t.length() - 4 ) );
                  }
                  else
                  {
                      sb.append( c );
                  }
                  break;
            }
        }
        sb.append( '"' );
        return( sb.toString() );
    }

    
    /**
     * Returns an error JSON for an empty name, a non-positive bound or begin after end. A pageEnd
     * of Integer.MAX_VALUE means an open range, assembled until the first page with no data.
     */
    public static String getPagesJson( String filename, int pageBegin, int pageEnd,
            boolean cacheToFile) 
            throws UnsupportedEncodingException
    {        
        if( filename.length() == 0 )
        {
            return( "{\"error\":\"missing 'document file name' parameter\"}" );
        }
        if( pageBegin <= 0 )
        {
            return( "{\"error\":\"missing 'page number begin' parameter\"}" );
        }
        if( pageEnd <= 0 )
        {
            return( "{\"error\":\"missing 'page number end' parameter\"}" );
        }
        if( pageBegin > pageEnd )
        {
            return( "{\"error\":\"the value of 'page number begin' parameter has to be less or equal to 'page number end' parameter value\"}" );
        }     

        String cachePath = Configuration.getInstance().cachePath;
        StringBuffer json = new StringBuffer( "{\"pages\":[" );
        byte [] data = null;
        int maxPageForFile = Configuration.getInstance().maxCachedPages;
        String jsonDataFileName;
        // with an open page range the output stops at the first page without data
        boolean pageEndKnown = pageEnd != Integer.MAX_VALUE;
        for( int i = pageBegin; i <= pageEnd; ++i )
        {
            String page = null;
            data = null;
            jsonDataFileName = jsonDataFilePath( cachePath, filename, i );
            //we first check the local cache and return it if possible and fall back on the saved json data file
            if( !cacheToFile || i <= maxPageForFile )
            {
                page = (String)getJsonCache().get(filename + i);
                data = (page != null) ? page.getBytes("UTF-8") : null;
            }
            if( data == null )
            {
                int idx = 1;
                int TOTAL_NUMBER_OF_RETRY = 5;
                // With a known end the file is read up to 5 times, 10–20 ms apart; with an open
                // range it is read once.
                while( idx <= TOTAL_NUMBER_OF_RETRY && ( data = CommonUtils.readFile(jsonDataFileName)) == null )
                {
                    if( !pageEndKnown )
                        break;
                    ++idx;
                    CommonUtils.sleepRandom( 10, 20 );
                }
            }
            // With a known end a missing page becomes an empty placeholder, so every requested
            // page keeps its place in the array.
            if( data == null && pageEndKnown )
                page = "{\"number\": " + (i - 1) + ",\"text\":\"\",\"width\":0,\"height\":0,\"rectangles\":[]}";
            else {
                if( data == null && !pageEndKnown )
                {
                    int startIndex;
                    // Drops the comma appended after the previous page so the array stays valid
                    // when the open range stops.
                    if( ( startIndex = json.length() ) > 0 &&
                            json.substring( startIndex - 1, startIndex ).
                            equals( "," ) )
                        json.delete( startIndex - 1, startIndex );
                    break;
                }
                else
                    page = new String( data ,"UTF-8" );
            }
            json.append( page );
           if( i < pageEnd )
               json.append( "," );
        }

        json.append( "]}" );
        // Without cacheToFile the served pages are removed from memory; for an open range removal
        // stops at the first absent entry.
        if( !cacheToFile )
            for( int i = pageBegin; i <= pageEnd; ++i )
                if( PdfTextExtractor.removeJsonPage( filename , i ) == null && !pageEndKnown )
                    break;
        return( json.toString());
    }

    /**
     * Bounds are normalised: pageBegin at most 0 becomes 1, and pageEnd at most 0 or
     * Integer.MAX_VALUE becomes the total, e.g. (0, MAX_VALUE) on a 12-page file gives pages 1 to
     * 12. The document is closed before assembly, and any exception yields a generic error JSON.
     */
    public static String extractDocumentText(String filename , 
            int pageBegin, int pageEnd, boolean cacheToFile, RequestParameters settings)
    {
        PDDocument pdDocument = null;
        if( pageBegin > pageEnd )
        {
            return( "{\"error\":\"the value of 'page number begin' parameter has to be less or equal to 'page number end' parameter value\"}" );
        }
        
        String resp;

        try 
        {
            URL url = new URL("file:///" + CommonUtils.toUrlPath( filename ));
            long ts = Calendar.getInstance().getTimeInMillis();
            pdDocument = PDDocument.load( url, true );
            long delta = Calendar.getInstance().getTimeInMillis() - ts;
            Logger.debug( "loaded document " + filename + " in " + delta + " ms",  
                    settings.logContext );
            
            int totalpages = pdDocument.getNumberOfPages();
            // Marks the file as in progress; the finally block always resets it to 0, even after a
            // failure.
            PdfTextExtractor.setPageCount( filename, 1 );
            int pbegin = ( pageBegin <= 0 ) ? 1 : pageBegin;
            int pend = ( pageEnd == Integer.MAX_VALUE || pageEnd <= 0 ) ? totalpages : pageEnd;
            for( int i = pbegin; i <= pend; i++ )
            {
                PdfTextExtractor.extractText(filename,  
                        filename, pdDocument, i, totalpages, cacheToFile, settings );
            }
            
            CommonUtils.closeDocument( pdDocument );
            resp = PdfTextExtractor.getPagesJson( filename, pbegin, pend, cacheToFile );
        } 
        catch (Exception pe ) 
        {
            Logger.reportError( "[pdfbox]: unable to extract text from source file: " + 
                    filename + ", reason: " + pe.toString() , pe, settings );
            resp = "{\"error\":\"unable to extract text from source file\"}";
        }
        finally
        {
          PdfTextExtractor.setPageCount( filename, 0 );
        }
        return( resp  );
    }
    /**
     * Only assembles pages already saved, with cacheToFile true, and turns any exception into a
     * generic error JSON.
     */
    public static String extractTextOrError( String filename, int pageBegin, 
            int pageEnd, RequestParameters settings)
    {
        String result;
        try 
        { 
            result = PdfTextExtractor.getPagesJson( filename, pageBegin, 
                    pageEnd , true );
        }
        catch( Exception e)
        {
            Logger.warn( "unable to extract text from source file: " + 
                    filename + ", reason: " + e.toString(), 
                    settings.logContext );
            result = "{\"error\":\"unable to extract text from source file\"}";
        }
        return( result );
    } 
    public static void setPageCount( String filePath, int numOfPages )
    {
        ConcurrentHashMap pageCount = getPageCounts();
        pageCount.put( filePath, new Integer(numOfPages ));
     
    }
    /**
     * Returns 0 for a file that has no recorded count.
     */
    public static int getPageCount( String filePath )
    {
        ConcurrentHashMap pageCount = getPageCounts();
        Integer cnt = ( Integer )pageCount.get( filePath );
        return( cnt != null ? cnt.intValue() : (int)0);
    }  
    /**
     * The key is the path with the page number appended, the same form getPagesJson and
     * removeJsonPage use.
     */
    private static void cacheJsonPage( String filePath, int pageNumber, String json )
    {
      ConcurrentHashMap jsonCache = getJsonCache();
      jsonCache.put(filePath + pageNumber , json );
    }
    /**
     * Returns the removed page JSON, or null when none was stored under that key.
     */
    public static String removeJsonPage( String filePath, int pageNumber )
    {
      ConcurrentHashMap jsonCache = getJsonCache();
      return (String)jsonCache.remove( filePath + pageNumber );
    }

}
