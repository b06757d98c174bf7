/*
 * An immutable width, height and invalid flag. Callers should test isInvalid rather than the
 * numbers; SvgCache builds every invalid size as 0 by 0.
 */
package com.ixrano;

/**
 * The size in pixels of an image, or an invalid size where none could be found.
 */
public class ImageSize
{
    private final int width;
    private final int height;
    private final boolean invalid;

    public ImageSize( int width, int height, boolean invalid )
    {
        this.width = width;
        this.height = height;
        this.invalid = invalid;
    }

    public int getWidth()
    {
        return( width );
    }

    public int getHeight()
    {
        return( height );
    }

    public boolean isInvalid()
    {
        return( invalid );
    }
}
