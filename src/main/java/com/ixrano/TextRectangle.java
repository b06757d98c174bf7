/*
 * An immutable character box whose toString writes one JSON object with two decimals per value.
 */
package com.ixrano;

import java.util.Locale;

/**
 * The box of one character on its page, in points from the page's upper left corner.
 */
public class TextRectangle
{
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public TextRectangle( float x, float y, float width, float height )
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * One JSON object, for example {"x":72.00,"y":61.00,"width":7.34,"height":11.00}.
     */
    public String toString()
    {
        // Locale.ROOT keeps a dot as the decimal sign; under a German default locale 7.34 would
        // print as 7,34 and break the JSON.
        return( String.format( Locale.ROOT, "{\"x\":%.2f,\"y\":%.2f,\"width\":%.2f,\"height\":%.2f}",
                x, y, width, height ) );
    }
}
