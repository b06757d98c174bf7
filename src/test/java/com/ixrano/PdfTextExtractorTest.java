/*
 * Makes PDFs with PDFBox, one page per string with the text in 12-point Helvetica at (72, 700),
 * and saves them in a temporary folder. Each test runs one of PdfTextExtractor's static entry
 * points on a saved file and checks the page JSON it returns. Pages can be cached as files, so
 * cacheInTmp points the shared Configuration at the folder before each test. That lets a test
 * count the files written and lets JUnit delete them. ImageInspectorTest also uses pdf() and
 * save(); save() closes the document, so it can't be used afterwards.
 */
package com.ixrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adeptol.core.Configuration;
import com.adeptol.utils.RequestParameters;

/**
 * Text and character boxes of PDFs written with PDFBox, one line of text at (72, 700) on each page.
 */
public class PdfTextExtractorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final RequestParameters rp = new RequestParameters();

    @Before
    public void cacheInTmp()
    {
        // Configuration is one instance for the whole JVM, so this is set again for every test;
        // the trailing separator is needed because file names are appended directly.
        Configuration.getInstance().cachePath = tmp.getRoot().getPath() + File.separator;
    }

    static PDDocument pdf( String... texts ) throws Exception
    {
        PDDocument doc = new PDDocument();
        for( String text : texts )
        {
            PDPage page = new PDPage();
            doc.addPage( page );
            // Each content stream is closed before the next page starts, which completes that
            // page's drawing.
            PDPageContentStream cs = new PDPageContentStream( doc, page );
            cs.beginText();
            cs.setFont( PDType1Font.HELVETICA, 12 );
            cs.moveTextPositionByAmount( 72, 700 );
            cs.drawString( text );
            cs.endText();
            cs.close();
        }
        return( doc );
    }

    static String save( PDDocument doc, File file ) throws Exception
    {
        doc.save( file.getPath() );
        doc.close();
        return( file.getPath() );
    }

    @Test
    public void twoPagesFromMemory() throws Exception
    {
        String path = save( pdf( "Hello page one", "Second words" ), tmp.newFile( "two.pdf" ) );
        String json = PdfTextExtractor.extractDocumentText( path, 0, 0, false, rp );
        // Start of the second page's object; each check below looks only before it or only from it
        // onward.
        int second = json.indexOf( "{\"number\": 1," );
        assertTrue( json, json.startsWith( "{\"pages\":[{\"number\": 0,\"text\":\"Hello page one\",\"width\":612.00" ) );
        // startsWith with an offset tests the text at position second, so it checks both the page
        // order and the first box's x of 72.
        assertTrue( json, json.startsWith( "{\"number\": 1,\"text\":\"Second words\",\"width\":612.00,\"height\":792.00,\"rectangles\":[{\"x\":72.00,", second ) );
        // one box per character, each on its own page
        assertEquals( 14, json.substring( 0, second ).split( "\"x\":" ).length - 1 );
        // Splitting on the x key gives one more piece than there are boxes, hence the - 1. "Hello
        // page one" has 14 characters counting its spaces and "Second words" has 12.
        assertEquals( 12, json.substring( second ).split( "\"x\":" ).length - 1 );
    }

    @Test
    public void cachedToFilesAndReadBack() throws Exception
    {
        // page 1 goes to memory and JsonDataWriter, page 2 to a file only
        Configuration.getInstance().maxCachedPages = 1;
        String path = save( pdf( "alpha", "beta" ), tmp.newFile( "cached.pdf" ) );
        String json = PdfTextExtractor.extractDocumentText( path, 1, 2, true, rp );
        assertTrue( json, json.contains( "\"text\":\"beta\"" ) );
        // The folder then holds three files: the PDF and two written by the extractor.
        assertEquals( 3, tmp.getRoot().list().length );
        // Reading back with the same page range must give the identical JSON string.
        assertEquals( json, PdfTextExtractor.extractTextOrError( path, 1, 2, rp ) );
    }

    /**
     * The timeout turns a wait for pages that never come into a failure instead of a hang.
     */
    @Test( timeout = 60000 )
    public void openPageEndStopsAtTheLastPageInMemory() throws Exception
    {
        String path = save( pdf( "first", "second" ), tmp.newFile( "open.pdf" ) );
        // The document is opened once, shared by both extractText calls and closed by the test.
        PDDocument doc = PDDocument.load( path );
        for( int i = 1; i <= 2; i++ )
            PdfTextExtractor.extractText( path, path, doc, i, 2, false, rp );
        doc.close();
        // Integer.MAX_VALUE leaves the end open, yet the JSON must still close after the last page
        // extracted.
        String json = PdfTextExtractor.getPagesJson( path, 1, Integer.MAX_VALUE, false );
        assertTrue( json, json.contains( "\"text\":\"second\"" ) && json.endsWith( "}]}" ) );
        // After getPagesJson, removing page 1 is expected to give null.
        assertEquals( null, PdfTextExtractor.removeJsonPage( path, 1 ) );
    }

    @Test
    public void encryptedWithPassword() throws Exception
    {
        PDDocument doc = pdf( "secret text" );
        // The text opens with the user password "user", given through rp.pdfPassword; the owner
        // password is never used.
        doc.protect( new StandardProtectionPolicy( "owner", "user", new AccessPermission() ) );
        String path = save( doc, tmp.newFile( "locked.pdf" ) );
        rp.pdfPassword = "user";
        String json = PdfTextExtractor.extractDocumentText( path, 0, 0, false, rp );
        assertTrue( json, json.contains( "\"text\":\"secret text\"" ) );
        assertFalse( json, json.contains( "errorCode" ) );
    }

    @Test
    public void mediaBoxInheritedFromPageTree() throws Exception
    {
        PDDocument doc = pdf( "inherited" );
        ((PDPage)doc.getDocumentCatalog().getAllPages().get( 0 )).getCOSDictionary().removeItem( COSName.MEDIA_BOX );
        doc.getDocumentCatalog().getPages().setMediaBox( new PDRectangle( 300, 800 ) );
        String json = PdfTextExtractor.extractDocumentText( save( doc, tmp.newFile( "tree.pdf" ) ), 0, 0, false, rp );
        assertTrue( json, json.contains( "\"text\":\"inherited\",\"width\":300.00,\"height\":800.00,\"rectangles\":[{" ) );
    }
}
