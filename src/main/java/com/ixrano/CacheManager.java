/*
 * Keeps one process-wide CacheManager, created eagerly, whose SvgCache remembers the pixel size of
 * each SVG page after its first lookup. getImageSize builds a key from path and page and, on a
 * miss, parses only the file's root element, with DTDs and external entities turned off, taking
 * width and height or else the viewBox. Every outcome is stored, invalid ones included, and the
 * private map has no removal, so a file that fails once keeps its invalid size for that key.
 */
package com.ixrano;

import com.adeptol.core.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The caches shared by all requests.
 */
public final class CacheManager
{
    private static final CacheManager INSTANCE = new CacheManager();
    private final SvgCache svgCache = new SvgCache();

    private CacheManager()
    {
    }

    public static CacheManager getInstance()
    {
        return( INSTANCE );
    }

    public SvgCache getSvgCache()
    {
        return( svgCache );
    }

    /**
     * The sizes of SVG pages, per file and page number. A size is read from the file's root element the first time
     * it is asked for: its width and height in pixels, or else its viewBox. A file not named .svg, or one that gives
     * its size in other units, gets an invalid size.
     */
    public static final class SvgCache
    {
        private final ConcurrentHashMap sizes = new ConcurrentHashMap();

        public ImageSize getImageSize( String path, String pageNo )
        {
            // The page number only separates cache entries; readSize ignores it, so "a.svg#1" and
            // "a.svg#2" each read the same file once.
            String key = path + "#" + pageNo;
            ImageSize size = (ImageSize)sizes.get( key );
            // Get and put are separate steps, so two threads missing the same key may both read
            // the file; each stores a size with equal values.
            if( size == null )
            {
                size = readSize( path );
                sizes.put( key, size );
            }
            return( size );
        }

        private static ImageSize readSize( String path )
        {
            if( !path.toLowerCase( Locale.ROOT ).endsWith( ".svg" ) )
                return( new ImageSize( 0, 0, true ) );
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
            factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
            try( InputStream in = new FileInputStream( path ) )
            {
                XMLStreamReader reader = factory.createXMLStreamReader( in );
                // Skips events up to the first start element, which is the root; a file with none
                // makes next() throw at its end, and the catch below returns an invalid size.
                while( reader.next() != XMLStreamConstants.START_ELEMENT )
                    ;
                if( "svg".equals( reader.getLocalName() ) )
                {
                    double width = pixels( reader.getAttributeValue( null, "width" ) );
                    double height = pixels( reader.getAttributeValue( null, "height" ) );
                    String viewBox = reader.getAttributeValue( null, "viewBox" );
                    // Example: width "100%" gives 0, so a viewBox "0 0 210 297" is split on spaces
                    // or commas and yields 210 by 297; a viewBox with fewer than four parts throws
                    // and is caught.
                    if( ( width <= 0 || height <= 0 ) && viewBox != null )
                    {
                        String[] box = viewBox.trim().split( "[\\s,]+" );
                        width = pixels( box[2] );
                        height = pixels( box[3] );
                    }
                    if( width > 0 && height > 0 )
                        return( new ImageSize( (int)Math.round( width ), (int)Math.round( height ), false ) );
                }
            }
            catch( Exception e )
            {
                Logger.debugError( "no svg size in " + path, e, null );
            }
            return( new ImageSize( 0, 0, true ) );
        }

        /**
         * A length in pixels, or 0 where it is missing or in other units.
         */
        private static double pixels( String length )
        {
            // Accepts "12", "12.5" or "12px"; "10mm", "-5" and "1e3" give 0, while "1.2.3" passes
            // the pattern but makes parseDouble throw, which readSize catches.
            if( length == null || !length.trim().matches( "[0-9.]+(px)?" ) )
                return( 0 );
            return( Double.parseDouble( length.trim().replace( "px", "" ) ) );
        }
    }
}
