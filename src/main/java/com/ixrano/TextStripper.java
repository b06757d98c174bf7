/*
 * Hooks each character PDFBox passes through processTextPosition, lets the normal text extraction
 * handle it first, then records the character together with its box.
 */
package com.ixrano;

import java.io.IOException;

import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.pdfbox.util.TextPosition;

/**
 * A PDFBox text stripper that also keeps every character it is given, with its box, in characters.
 */
public class TextStripper extends PDFTextStripper
{
    public TextCharacters characters = new TextCharacters();

    public TextStripper() throws IOException
    {
        super();
    }

    /**
     * The box runs from the text's top (its baseline less its height) down to the baseline.
     */
    protected void processTextPosition( TextPosition text )
    {
        super.processTextPosition( text );
        // Example: baseline y 72 and height 11 give a box top of 61. characters is never reset
        // here, so it grows over every page this stripper processes.
        characters.add( text.getCharacter(), new TextRectangle( text.getXDirAdj(),
                text.getYDirAdj() - text.getHeightDir(), text.getWidthDirAdj(), text.getHeightDir() ) );
    }
}
