/*
 * Runs ImageInspector on images and a PDF made in a temporary folder and compares the JSON it
 * returns, either whole or by prefix and suffix. Each test pairs the inspector with a
 * DocumentProcessor built for the same path and the field rp. The inspector writes its status code
 * and error JSON into rp, and tests pass settings such as the target extension through it. jpeg()
 * makes JPEGs with a chosen JFIF density and svg() makes SVGs; the PDF comes from
 * PdfTextExtractorTest's helpers. JUnit makes a new instance for every test, so rp and the folder
 * start fresh each time.
 */
package com.ixrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.adeptol.processing.DocumentProcessor;
import com.adeptol.utils.RequestParameters;

/**
 * Image attributes through ImageMagick's identify (/usr/bin/identify) and the SVG size cache, and the document JSON.
 */
public class ImageInspectorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final RequestParameters rp = new RequestParameters();

    /** A 120 x 80 JPEG with the given JFIF density in dots per inch. */
    private String jpeg( String name, int xDpi, int yDpi ) throws Exception
    {
        File file = tmp.newFile( name );
        BufferedImage image = new BufferedImage( 120, 80, BufferedImage.TYPE_INT_RGB );
        ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpeg" ).next();
        IIOMetadata meta = writer.getDefaultImageMetadata( new ImageTypeSpecifier( image ), null );
        // getAsTree gives a tree to edit; the edits reach the writer only through the setFromTree
        // call below.
        IIOMetadataNode tree = (IIOMetadataNode)meta.getAsTree( "javax_imageio_jpeg_image_1.0" );
        IIOMetadataNode jfif = (IIOMetadataNode)tree.getElementsByTagName( "app0JFIF" ).item( 0 );
        // resUnits 1 makes the densities count per inch, as the method's dpi arguments mean.
        jfif.setAttribute( "resUnits", "1" );
        jfif.setAttribute( "Xdensity", "" + xDpi );
        jfif.setAttribute( "Ydensity", "" + yDpi );
        meta.setFromTree( "javax_imageio_jpeg_image_1.0", tree );
        // The try block closes the stream, so the file is complete before the inspector reads it.
        try( ImageOutputStream out = ImageIO.createImageOutputStream( file ) )
        {
            writer.setOutput( out );
            writer.write( new IIOImage( image, null, meta ) );
        }
        return( file.getPath() );
    }

    private String svg( String name ) throws Exception
    {
        File file = tmp.newFile( name );
        // Only width and height are in the file, so the resolution of 90 and bit depth of 16 that
        // svgSizeFromCache expects come from the inspector.
        Files.write( file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\"/>".getBytes() );
        return( file.getPath() );
    }

    @Test
    public void jpegAttributes() throws Exception
    {
        String path = jpeg( "a.jpg", 300, 300 );
        // Expected exactly and with no trailing newline, unlike the SVG answer; contentType lists
        // swf here where an SVG gets svg.
        assertEquals( "{\"version\":\"9.2\",\"contentType\":\"jpeg,png,swf\",\"imageBitDepth\":8,\"imageHeight\":80,"
                + "\"imageWidth\":120,\"imageXResolution\":300,\"imageYResolution\":300}",
                new ImageInspector( new DocumentProcessor( path, rp ), path ).getImageAttributes() );
        assertEquals( 200, rp.statusCode );
    }

    @Test
    public void farApartResolutionsBecome72() throws Exception
    {
        // The two densities differ a hundredfold, and both are expected back as 72 rather than
        // either value.
        String path = jpeg( "far.jpg", 7200, 72 );
        String json = new ImageInspector( new DocumentProcessor( path, rp ), path ).getImageAttributes();
        assertTrue( json, json.endsWith( "\"imageXResolution\":72,\"imageYResolution\":72}" ) );
    }

    @Test
    public void svgSizeFromCache() throws Exception
    {
        String path = svg( "c.svg" );
        // This answer ends in a newline, unlike the JPEG one.
        assertEquals( "{\"version\":\"9.2\",\"contentType\":\"jpeg,png,svg\",\"imageBitDepth\":16,\"imageHeight\":100,"
                + "\"imageWidth\":200,\"imageXResolution\":90,\"imageYResolution\":90}\n",
                new ImageInspector( new DocumentProcessor( path, rp ), path ).getImageAttributes() );
    }

    @Test
    public void targetWithSvgBesideIsOfferedAsSvg() throws Exception
    {
        String path = jpeg( "doc.jpg", 96, 96 );
        // The SVG shares the JPEG's base name in the same folder; together with targetExtension
        // "jpg", that adds svg to the contentType list.
        svg( "doc.svg" );
        rp.targetExtension = "jpg";
        String json = new ImageInspector( new DocumentProcessor( path, rp ), path ).getImageAttributes();
        assertTrue( json, json.startsWith( "{\"version\":\"9.2\",\"contentType\":\"jpeg,png,swf,svg\",\"imageBitDepth\":8," ) );
    }

    @Test
    public void missingFileGivesStatusAndErrorJson() throws Exception
    {
        // The file is never created, so the path points at nothing.
        String path = new File( tmp.getRoot(), "gone.png" ).getPath();
        assertEquals( "", new ImageInspector( new DocumentProcessor( path, rp ), path ).getImageAttributes() );
        assertEquals( 404, rp.statusCode );
        // The error JSON has a space after its comma and holds the path verbatim.
        assertEquals( "{\"error\":\"File not found.\", \"file\":\"" + path + "\"}", rp.errorJson );
    }

    @Test
    public void pdfPageCountAndSize() throws Exception
    {
        // Two pages at the size PDFBox gives a new PDPage by default, 612 by 792.
        String path = PdfTextExtractorTest.save( PdfTextExtractorTest.pdf( "one", "two" ), tmp.newFile( "d.pdf" ) );
        DocumentProcessor dp = new DocumentProcessor( path, rp );
        assertEquals( "{\"version\":\"9.2\",\"pageCountConfidence\":100,\"pageCount\":2,\"documentFormat\":\"pdf\","
                + "\"documentContentType\":\"jpeg,png,swf,svg\"}", new ImageInspector( dp, path ).getDocumentJson() );
        // A second inspector on the same processor; for a PDF, the image attributes carry the page
        // size.
        String json = new ImageInspector( dp, path ).getImageAttributes();
        assertTrue( json, json.contains( "\"imageHeight\":792,\"imageWidth\":612," ) );
    }
}
