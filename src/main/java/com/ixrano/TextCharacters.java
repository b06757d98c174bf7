/*
 * add always appends text and box together, but one string may hold several chars, so a char's
 * position in toString matches its index in rectangles only while every added string is one char
 * long.
 */
package com.ixrano;

import java.util.ArrayList;
import java.util.List;

/**
 * The characters of one page in the order they were found: their text, and one TextRectangle each in rectangles.
 */
public class TextCharacters
{
    public List rectangles = new ArrayList();
    private final StringBuilder text = new StringBuilder();

    public void add( String character, TextRectangle rectangle )
    {
        text.append( character );
        rectangles.add( rectangle );
    }

    /**
     * The page text.
     */
    public String toString()
    {
        return( text.toString() );
    }
}
