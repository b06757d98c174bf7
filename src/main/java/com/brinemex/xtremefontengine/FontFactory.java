package com.brinemex.xtremefontengine;


import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This abstract factory class is used to load fonts. Given the path of a font
 * file or its byte array, this class recognizes the format of the font file
 * and performs load operation accordingly.
 */
public abstract class FontFactory {
    
    private static IFont loadFont(FontSource reader) throws IOException, XFEException {
        Object font = null;
        InputStream is = null;
        try{
            Class cls;
            if ((cls = FontFactory.componentType)   == null)
            {
                cls = (FontFactory.componentType = (new FontFactory[0]).getClass().getComponentType());
            }
            is = new ByteArrayInputStream(FONT_CLASSES.getBytes());

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String className;
            while ((className = br.readLine()) != null) 
            {
                try 
                {
                    font = (IFont) Class.forName(className).newInstance();
                    if (reader == null || reader.length() < 0)
                        continue;
                    
                    reader.seek(0);
                    if (((IFont) font).check(reader))
                        return (IFont) font;
                } 
                catch(ClassNotFoundException cnfe) 
                {
                    throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
                } 
                catch(IllegalAccessException iae)
                {
                    throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
                }
                catch(InstantiationException ie)
                {
                    throw new XFEException(ErrorMessages.getString(decodeString(AbstractCollection.h(""))));
                }
            }
        } 
        finally 
        {
            if(is != null)
                is.close();
        }
        
        reader.close();
        
        throw new XFEException(
                ErrorMessages.getString(
                        decodeString(AbstractCollection.h(""))
                        )
                    );
    }
    
    /**
     * @param fontFilePath takes the File object of the font file.
     * @return IFont object
     * @throws IOException
     * @throws XFEException
     */
    public static IFont load(File fontFilePath) throws IOException, XFEException {
        FileFontSource rafr = new FileFontSource(fontFilePath, decodeString(""));
        return loadFont(rafr);
    }
    
    /**
     * Loads the font for a given byte array. The byte array represents the
     * font.
     * 
     * @param fontByteArray
     *           An array of bytes representing the font.
     * @return IFont object.
     * @throws IOException
     * @throws XFEException
     */
    public static IFont load(byte[] fontByteArray) throws IOException, XFEException {
        XtremeFontEngine.checkCallerStack();
        
        return loadFont(new FontByteReader(fontByteArray));
    }
    
    /**
     * Loads the font from a given InputStream.
     * 
     * @param fontStream an object of InputStream
     * @return IFont
     * @throws IOException
     * @throws XFEException
     */
    public static IFont load(InputStream fontStream) throws IOException, XFEException {
        XtremeFontEngine.checkCallerStack();
        
        return loadFont(new CffReader(fontStream));
    }
    
    /**
     * Loads the font for a give font file path.
     * 
     * @param fontFilePath
     * @return IFont object.
     * @throws IOException
     * @throws XFEException
     */
    public static IFont load(String fontFilePath) throws IOException, XFEException {
        FileFontSource rafr = new FileFontSource(fontFilePath, decodeString(""));
        return loadFont(rafr);
    }
    
    /**
     * Loads the font from a given ByteArrayInputStream.
     * 
     * @param fontByteStream
     * @return IFont object.
     * @throws IOException
     * @throws XFEException
     */
    public static IFont load(ByteArrayInputStream fontByteStream) throws IOException, XFEException {
        XtremeFontEngine.checkCallerStack();
        
        byte[] fontBytes = new byte[fontByteStream.available()];
        fontByteStream.read(fontBytes, 0, fontBytes.length);
        return loadFont(new FontByteReader(fontBytes));
    }
    
    // Decodes an encoded string literal by XOR-ing characters alternately from the end.
    public static String unscramble(String s) 
    {
        int byteSwappedPort = (2 ^ 5) << 4 ^ (2 << 2 ^ 1);
        char acharr[] = new char[s.length()];
        int l = s.length();
        int j1 = 4 << 4 ^ (3 ^ 5) << 1;
        for (l--; l >= 0; l--) 
        {
            acharr[l] = (char) (s.charAt(l) ^ (3 ^ 5) << 4);
            if (--l < 0) 
            {
                break;
            }
            acharr[l] = (char) (s.charAt(l) ^ j1);
        }

        return new String(acharr);
    }
    
    // Decodes an encoded string literal by XOR-ing characters alternately from the end.
    public static String decodeString(String s) {
        int byteSwappedPort = 2 << 3 ^ (2 ^ 5);
        char acharr[] = new char[s.length()];
        int l = s.length();
        int j1 = 5 << 3 ^ 5;
        for (l--; l >= 0; l--) 
        {
            acharr[l] = (char) (s.charAt(l) ^ 2 << 3 ^ (3 ^ 5));
            if (--l < 0) 
            {
                break;
            }
            acharr[l] = (char) (s.charAt(l) ^ j1);
        }

        return new String(acharr);
    }

    static Class componentType;

    // The font classes that loadFont tries in turn, one a line. Type1Handler accepts the most, so it comes last.
    static final String FONT_CLASSES = "com.brinemex.xtremefontengine.TrueTypeHandler\n"
            + "com.brinemex.xtremefontengine.TrueTypeCollectionHandler\n"
            + "com.brinemex.xtremefontengine.Type1Handler\n";
}
