/*
 * Turns text drawn with a composite font into character values, using code maps loaded on first
 * use through CMapReader. Callers set the registry, ordering, cmap name or source, extra cmap
 * bytes, the embedded flag, useCmap and an optional CID-to-GID buffer before calling a decode
 * method. The embedded entry points load maps through ensureCharMaps and the non-embedded ones
 * through buildCharMaps. The maps are shared fields that later calls reuse until dispose clears
 * them. Decoding walks either a hex string up to its '>' or a raw string two characters at a time,
 * and can record each output character with its hex code in a caller-supplied reverseDecodeMap.
 */
package com.brinemex.pdfone;


import java.awt.Font;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Decoder state is filled by setters rather than constructor arguments, so a decode call made
 * before they run sees empty registry and ordering and null maps.
 */
class FontTextDecoder extends PdfFontBase {
    /**
     * cmapType is compared only against TYPE_TWO_BYTE here; together with a non-null cidToGidMap
     * it enables CID-to-GID remapping and the first branch of getCIDTextForEmbFont.
     */
    final static int TYPE_TWO_BYTE = 2;
    final static int TYPE_ONE_BYTE = 1;
    /**
     * Filled only by buildCharMaps, from a resource named after registry and ordering;
     * getEncodedTextForNonEmbFont reads it when singleByteMap is non-empty.
     */
    private HashMap nameToCharMap;
    /**
     * buildCharMaps loads nothing while this is false, except when a ToUnicodeStream exists;
     * ensureCharMaps ignores it.
     */
    private boolean useCmap;
    private String registry = "";
    private String ordering = "";
    private int codeLength;
    /**
     * Filled by CMapReader in its two-map mode; values are an Integer or an int[] of character
     * values, and decodeWithCmap looks up four-hex-digit codes here in hex strings and combined
     * two-character codes in raw strings.
     */
    private HashMap singleByteMap;
    /**
     * Paired with singleByteMap and always allocated with it; decodeWithCmap looks up
     * two-hex-digit codes here in hex strings and single characters in raw strings.
     */
    private HashMap multiByteMap;
    private int decodeMode = 0;
    private boolean embedded2;
    private String cmapText;
    /**
     * Accepted as a String, read as a named cmap resource, or a ByteBuffer, parsed directly; any
     * other type is passed over without loading anything.
     */
    private Object cmapSource;
    int cmapType;
  
    void setRegistry(String registry) {
        this.registry = registry;
    }

    void setUseCmap(boolean useCmap) {
        this.useCmap = useCmap;
    }

    private ByteBuffer cidToGidMap;
    
    /**
     * Replaces each character with the 16-bit entry at its index in cidToGidMap; a character whose
     * entry lies past the buffer end throws IndexOutOfBoundsException from the buffer read and is
     * kept as it is.
     */
    private String mapCidToGid(String text) {
        char value;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            try {
                value = readCidMapEntry(text.charAt(i));
            }
            catch(IndexOutOfBoundsException iue) {
               value = text.charAt(i);
            }
            result.append(value);
        }
        return result.toString();
    }
    
    void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }
    
    void setCmapSource(Object source) {
        this.cmapSource = source;
    }

    /**
     * Runs its loading only while both charCodeToUnicodeMap and singleByteMap are null, so loading
     * happens once when a branch allocates a map. When no branch applies, both stay null and the
     * checks repeat on every call. Branches are tried in order: a ToUnicodeStream first (whatever
     * useCmap says), then fontType 4 or 5, then an embedded font, then a named cmapText. The last
     * three need useCmap.
     */
    private synchronized void buildCharMaps() throws PdfException {
        if((charCodeToUnicodeMap == null ) && (singleByteMap == null)   ) {
            CMapReader reader = new CMapReader();

            if(ToUnicodeStream != null) {
                if (charCodeToUnicodeMap == null)
                    charCodeToUnicodeMap = new HashMap();
                // The ToUnicode stream fills only charCodeToUnicodeMap; the two-map fields stay
                // null on this path.
                reader.readCMapFromBuffer(ToUnicodeStream, charCodeToUnicodeMap);  
            } else if  (((fontType == 4) || (fontType == 5)) && useCmap) {
                if(charCodeToUnicodeMap == null)
                   charCodeToUnicodeMap = new HashMap();        
       
                // The resource name is built from registry and ordering around fixed pieces; a
                // name starting with one fixed prefix, compared in lower case, is swapped for a
                // single fixed resource name.
                String cmapName = registry + LoggerFactory.h("") + ordering + PdfExtGraphicState.decodeXorString("") + LoggerFactory.h("");
                                
                if (cmapName.toLowerCase().startsWith(PdfExtGraphicState.decodeXorString("")))
                    cmapName = LoggerFactory.h("");
                reader.loadCMapResource(cmapName, charCodeToUnicodeMap, null, false); 
            } else if((embedded2) &&  useCmap){
			//embedded composite font without tounicode stream
                singleByteMap = new HashMap();
                multiByteMap = new HashMap();
				
                // The cmap source is read first and extraCmapData second, both into the same pair
                // of maps.
                if (cmapSource != null) {
                    if (cmapSource instanceof String) {
                    reader.loadCMapResource((String)cmapSource, singleByteMap, multiByteMap, true);
                    }else if(cmapSource instanceof ByteBuffer) {
                        reader.readCMapFromBuffer((ByteBuffer)cmapSource, singleByteMap, multiByteMap, true);
                    }
                }
                if (extraCmapData != null) {
                    reader.readCMapFromBuffer(extraCmapData, singleByteMap, multiByteMap, true);
                }
                                
                if(nameToCharMap == null)
                   nameToCharMap = new HashMap();          
                
                // Besides the code maps, a registry-ordering resource is loaded into
                // nameToCharMap, which getEncodedTextForNonEmbFont applies instead of
                // singleByteMap.
                String cmapName = registry + PdfExtGraphicState.decodeXorString("") + ordering + (LoggerFactory.h("")) + PdfExtGraphicState.decodeXorString("");
                reader.loadCMapResource(cmapName, nameToCharMap, null, false);            
            }  else if((cmapText != null) && (!cmapText.toLowerCase().startsWith(LoggerFactory.h(""))) &&  useCmap){
			//cmap given by name
                if(singleByteMap == null) {
                    singleByteMap = new HashMap();
                    multiByteMap = new HashMap();
                }
				
                // The named cmap is only read when cmapText does not start with a fixed prefix,
                // compared in lower case.
                reader.loadCMapResource(cmapText, singleByteMap, multiByteMap, true);
                
                if(nameToCharMap == null)
                   nameToCharMap = new HashMap();          
                
				//we need to map the unicode value to the cid we get from the above cmap.
                String cmapName = registry + PdfExtGraphicState.decodeXorString("") + ordering + (LoggerFactory.h("")) + PdfExtGraphicState.decodeXorString("");
                reader.loadCMapResource(cmapName, nameToCharMap, null, false);
            }

            // Clearing happens only when charCodeToUnicodeMap is null or empty and either both
            // code maps are empty or nameToCharMap is empty. Cleared maps stay non-null, so the
            // guard above stops any reload once charCodeToUnicodeMap or singleByteMap exists.
            if(((this.charCodeToUnicodeMap == null) || (charCodeToUnicodeMap.isEmpty())) &&
                  (((singleByteMap == null) || (singleByteMap.isEmpty())) 
                  && ((multiByteMap == null) || (multiByteMap.size() == 0))
                  || ((nameToCharMap == null) || (nameToCharMap.isEmpty()))))   {//loading gave no usable maps
                if (charCodeToUnicodeMap != null)
                    charCodeToUnicodeMap.clear();

                if(singleByteMap != null)
                    singleByteMap.clear();

                if(multiByteMap != null)
                    multiByteMap.clear();
                
                if(nameToCharMap != null)
                    nameToCharMap.clear();
            }
        }
    }
	
    /**
     * Loads the two code maps for the embedded paths. It returns at once if either map already
     * exists or fontType is 4 or 5. Unlike buildCharMaps it ignores useCmap and never fills
     * nameToCharMap or charCodeToUnicodeMap.
     */
    private synchronized void ensureCharMaps() throws PdfException {
    //for now only for composite fonts
        if((singleByteMap != null) || (multiByteMap != null) || (fontType == 4) || (fontType == 5))
            return;
        CMapReader reader = new CMapReader();
        if(embedded2){
			//embedded composite font without tounicode stream
            singleByteMap = new HashMap();
            multiByteMap = new HashMap();
              
            if (cmapSource != null) {
                if (cmapSource instanceof String) {
                    reader.loadCMapResource((String)cmapSource, singleByteMap, multiByteMap, true);
                } else if(cmapSource instanceof ByteBuffer) {
                    reader.readCMapFromBuffer((ByteBuffer)cmapSource, singleByteMap, multiByteMap, true);
                }
            }
            if (extraCmapData != null) {
                reader.readCMapFromBuffer(extraCmapData, singleByteMap, multiByteMap, true);
            }
            
        }  else if((cmapText != null) && (!cmapText.toLowerCase().startsWith(LoggerFactory.h("")))){
			//cmap given by name
            singleByteMap = new HashMap();
            multiByteMap = new HashMap();
            reader.loadCMapResource(cmapText, singleByteMap, multiByteMap, true);
        }
		
    }
    
    /**
     * Loads the maps as a side effect even though the result depends only on cmapType and
     * cidToGidMap; otherwise the text is returned unchanged.
     */
    public String getCIDToGIDMappedText(String text) throws PdfException {
        ensureCharMaps();
        if (cmapType == TYPE_TWO_BYTE && cidToGidMap != null) {
            return mapCidToGid(text);
        }else {
            return text;
        }        
    }

    /**
     * Wraps an AWT font; the other constructor wraps a FontWrapper, and isFontProcessorFont
     * records which of the two fields holds the font.
     */
    public FontTextDecoder(Font font, int cmapType) {
        this.font = font;
        isFontProcessorFont = false;
        baseEncoding = 4;
        this.cmapType = cmapType;
    }
  
    boolean getUseCmap() {
        return useCmap;
    }

    void setEmbedded(boolean embedded2) {
        this.embedded2 = embedded2;
    }

    /**
     * Decodes through the two code maps, trying a short code first and falling back to a longer
     * one. For a hex string, index 0 is skipped and reading stops at '>'. For a raw string, two
     * characters are combined first and a single character is the fallback. A code found in
     * neither map adds nothing for hex input but is copied through as the raw character for raw
     * input.
     */
    private String decodeWithCmap(String srcString, boolean isHexString, HashMap reverseDecodeMap) {
        
        boolean skip = isHexString;
        StringBuffer result = new StringBuffer();
        String tempStr1 = "";
        String tempStr = null;
        int counter = 0;
        int lastCharStream = srcString.length()-1;
        int adjByteCtr = 4;
        
        counter = counter + 1;

        if(skip) {
            // Hex trace for "<0041>": "00" is read first and looked up in multiByteMap; on a miss
            // "41" is appended, giving 0x0041 for singleByteMap, and counter reaches 5, which ends
            // the loop.
            while((counter < lastCharStream) && (srcString.charAt(counter) != '>')) {
                tempStr1 = tempStr1 + srcString.charAt(counter++);
                
                //get first two characters
                if (srcString.charAt(counter) != '>')
                    tempStr1 += srcString.charAt(counter++);
                else {
                    //read only 3 bytes(discard last byte)
                    tempStr1 += PdfExtGraphicState.decodeXorString("");
                    // Moving counter three places from the '>' puts it past lastCharStream, so
                    // this odd final digit is the last code read.
                    counter += 3;
                }
   
                int code =  Integer.parseInt(tempStr1, 16);

                // A hit here consumes only two hex digits, and the next pass starts at the
                // following digit pair.
                Object glyphIndex = multiByteMap.get(new Integer(code));

                if (glyphIndex != null) {
                    // Pads the recorded hex code to at least two characters; with two digits
                    // already read the count is zero and nothing is added.
                    int order = 2 - tempStr1.length();
                    
                    for (int orderCtr=0;orderCtr<order; orderCtr++)
                        tempStr1 =  LoggerFactory.h("") + tempStr1;

                    if (glyphIndex instanceof Integer) {
                        char valueChar = (char)((Integer)glyphIndex).intValue();
                        result.append(valueChar);

                        if (reverseDecodeMap != null){
                            reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr1));
                        }
                    }
                    else {
                        int[] unicodeValues = (int[])glyphIndex;
                        
                        // Several characters from one code are all appended, but only the first is
                        // recorded with the hex code; the rest map to an empty string, so a
                        // reverse lookup can rebuild the code once.
                        for (int i=0; i<unicodeValues.length; i++) {
                            result.append((char)unicodeValues[i]);
                            if (reverseDecodeMap != null){
                                if (i==0)
                                    reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr1));
                                else
                                    reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                            }
                        }
                    }
                    tempStr1 = "";
                }
                else {
                    
                    // When the string ends or '>' follows the first byte, a fixed suffix stands in
                    // for the missing byte and counter moves past the end.
                    if (counter > lastCharStream || srcString.charAt(counter) == '>') {
                        tempStr1 += PdfExtGraphicState.decodeXorString("");
                        counter += 2;
                    }
                    else {
                        tempStr1 += srcString.charAt(counter++);
                        // An odd final digit is padded with '0' on the right, as PDF hex strings
                        // require: "<004>" reads "00", misses, then becomes "0040" and looks up
                        // 0x40.
                        if (srcString.charAt(counter) == '>') {
                            tempStr1 += '0';
                            counter += 1; }
                        else {
                            tempStr1 += srcString.charAt(counter++);
                        }
                       
                    }

                    code =  Integer.parseInt(tempStr1, 16);

                    // On a miss here the four digits are dropped and tempStr1 is reset below.
                    glyphIndex = singleByteMap.get(new Integer(code));

                    if (glyphIndex != null) {
                        int order = 4 - tempStr1.length();
                        
                        for (int orderCtr=0;orderCtr<order; orderCtr++)
                            tempStr1 =  LoggerFactory.h("") + tempStr1;

                        if (glyphIndex instanceof Integer) {
                            char valueChar = (char)((Integer)glyphIndex).intValue();
                            result.append(valueChar);

                            if (reverseDecodeMap != null){
                                reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr1));
                            }
                        }
                        else {
                            int[] unicodeValues = (int[])glyphIndex;

                            for (int i=0; i<unicodeValues.length; i++) {
                                result.append((char)unicodeValues[i]);
                                if (reverseDecodeMap != null){
                                    if (i==0)
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr1));
                                    else
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                                }
                            }                            
                        }
                    }
                }
                tempStr1 = "";
            }
        }
        else {
            // Raw strings hold one code unit per char; ctr always advances one at the bottom of
            // the loop, and one extra step when a two-character code matched.
            int ctr = 0;
            int length = srcString.length();

            while(ctr < length) {
                int cde1, cde;
                PdfExtGraphicState.decodeXorString("");
                tempStr1 = LoggerFactory.h("");
                tempStr = Integer.toHexString((int)srcString.charAt(ctr));
                tempStr1 = tempStr + tempStr1;

                if(((ctr + 1)) < length) {
                    cde1 = (char)srcString.charAt(ctr+1);
                    tempStr = Integer.toHexString((int)srcString.charAt(ctr+1));
                    // Builds a two-character code from the current character's hex text, with a
                    // fixed suffix appended and shifted left eight bits, ORed with the next
                    // character and truncated to a char.
                    cde1 = (char)((Integer.parseInt(tempStr1,16) << 8) | cde1);
                    Object glyphIndex = singleByteMap.get(new Integer(cde1));

                    // When the pair code misses singleByteMap, only the current character is tried
                    // in multiByteMap, and ctr advances by one.
                    if(glyphIndex == null) {
                        tempStr = Integer.toHexString((int)srcString.charAt(ctr));
                        cde = Integer.parseInt(tempStr,16);
                        glyphIndex = multiByteMap.get(new Integer(cde));

                        if(glyphIndex == null) {
                            // A character found in neither map is copied through unchanged and
                            // recorded with its unpadded hex text.
                            result.append((char)cde);
                            if (reverseDecodeMap != null){
                                reverseDecodeMap.put(new String(String.valueOf((char)cde)), new String(tempStr));
                            }
                        }
                        else {
                            if (glyphIndex instanceof Integer) {
                                char valueChar = (char)((Integer)glyphIndex).intValue();
                                result.append(valueChar);
                                // Recorded codes are padded on the left with a fixed string up to
                                // four characters.
                                int order = adjByteCtr - tempStr.length();
                                
                                for (int orderCtr=0;orderCtr<order; orderCtr++)
                                    tempStr = LoggerFactory.h("") + tempStr;
                                
                                if (reverseDecodeMap != null) {
                                    reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr));
                                }
                            }
                            else {
                                int[] unicodeValues = (int[])glyphIndex;
                                
                                for (int i=0; i<unicodeValues.length; i++) {
                                    result.append((char)unicodeValues[i]);
                                    if (reverseDecodeMap != null){
                                        if (i==0)
                                            reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr));
                                        else
                                            reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                                    }
                                }                                
                            }
                        }
                    }
                    else {
                        if (glyphIndex instanceof Integer) {
                            char valueChar = (char)((Integer)glyphIndex).intValue();
                            result.append(valueChar);

                            int order = adjByteCtr - tempStr1.length();
                            for (int orderCtr=0;orderCtr<order; orderCtr++)
                                tempStr1 = PdfExtGraphicState.decodeXorString("") + tempStr1;

                            if (reverseDecodeMap != null) {
                                reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr1));
                            }
                        }
                        else {
                            int[] unicodeValues = (int[])glyphIndex;
                            
                            for (int i=0; i<unicodeValues.length; i++) {
                                result.append((char)unicodeValues[i]);
                                if (reverseDecodeMap != null){
                                    if (i==0)
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr1));
                                    else
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                                }
                            }                            
                        }
                        // Skips the second character of a matched pair; the increment at the loop
                        // bottom then moves past the pair.
                        ctr++;
                    }
                }//not the last byte
                else {
                    // For a final unpaired character, tempStr1 (its hex text plus the fixed
                    // suffix) is tried in singleByteMap, and tempStr, the bare hex text, in
                    // multiByteMap.
                    cde1 = (char)Integer.parseInt(tempStr1,16);
                    Object glyphIndex = singleByteMap.get(new Integer(cde1));

                    if (glyphIndex != null) {
                        if (glyphIndex instanceof Integer) {
                            char valueChar = (char)((Integer)glyphIndex).intValue();
                            result.append(valueChar);
                            int order = adjByteCtr - tempStr1.length();
                            
                            for (int orderCtr=0;orderCtr<order; orderCtr++)
                                tempStr1 = PdfExtGraphicState.decodeXorString("") + tempStr1;

                            if (reverseDecodeMap != null) {
                                reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr1));
                            }
                        }
                        else {
                            int[] unicodeValues = (int[])glyphIndex;
                            
                            for (int i=0; i<unicodeValues.length; i++) {
                                result.append((char)unicodeValues[i]);
                                if (reverseDecodeMap != null){
                                    if (i==0)
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr1));
                                    else
                                        reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                                }
                            }                            
                        }//instance of Integer
                    }
                    else {
                        cde = Integer.parseInt(tempStr,16);
                        glyphIndex = multiByteMap.get(new Integer(cde));

                        if(glyphIndex == null) {
                            result.append((char)cde);
                            if (reverseDecodeMap != null) {
                                reverseDecodeMap.put(new String(String.valueOf((char)cde)), new String(tempStr));
                            }
                        }
                        else {
                            if (glyphIndex instanceof Integer) {
                                char valueChar = (char)((Integer)glyphIndex).intValue();
                                result.append(valueChar);
                                int order = adjByteCtr - tempStr.length();
                                
                                for (int orderCtr=0;orderCtr<order; orderCtr++)
                                    tempStr = LoggerFactory.h("") + tempStr;

                                if (reverseDecodeMap != null){
                                    reverseDecodeMap.put(new String(String.valueOf(valueChar)), new String(tempStr));
                                }
                            }
                            else {
                                int[] unicodeValues = (int[])glyphIndex;
                                
                                for (int i=0; i<unicodeValues.length; i++) {
                                    result.append((char)unicodeValues[i]);
                                    if (reverseDecodeMap != null){
                                        if (i==0)
                                            reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), new String(tempStr));
                                        else
                                            reverseDecodeMap.put(new String(String.valueOf((char)unicodeValues[i])), "");
                                    }
                                }                                
                            }
                        }
                    }
                }
                ctr++;
            }//ctr < length
        }//non hex
        return result.toString(); 
    }
    
    void setDecodeMode(int decodeMode) {
        this.decodeMode = decodeMode;
    }
    
    /**
     * Converts codes straight to chars with no map lookup. A hex string is read four digits per
     * char. A raw string joins two consecutive chars as high and low byte. Each char is recorded
     * with its hex code when reverseDecodeMap is given.
     */
    private String decodeHexToChars(String srcString, boolean isHexString, HashMap reverseDecodeMap) {
        boolean skip = isHexString;
        StringBuffer result = new StringBuffer();

        String tempStr1 = "";
        String tempStr = null;
        int counter = 0;
        int lastCharStream = srcString.length()-1;
        
        counter = counter + 1;
        
        if(skip) {
            // Hex trace for "<00410042>": "0041" gives 'A' with counter at 5, "0042" gives 'B'
            // with counter at 9, and the loop ends because counter is no longer below
            // lastCharStream.
            while((counter < lastCharStream) && (srcString.charAt(counter) != '>')) {
                tempStr1 = tempStr1 + srcString.charAt(counter++);
                
                //get first two characters
                if (srcString.charAt(counter) != '>') {
                    tempStr1 += srcString.charAt(counter++);

                    //get next two
                    if (srcString.charAt(counter) == '>') {
                        // If '>' follows two digits, a fixed suffix completes the code and counter
                        // moves past the end.
                        tempStr1 += PdfExtGraphicState.decodeXorString("");
                        counter += 2; }
                    else {
                        tempStr1 += srcString.charAt(counter++);
                        if (srcString.charAt(counter) == '>') {
                            // Three digits before '>' get a '0' on the right, so "<004>" is read
                            // as 0x0040.
                            tempStr1 += '0';
                            counter += 1; }
                        else {
                            tempStr1 += srcString.charAt(counter++);
                        }
                    }
                }
                else {
                    //read only 3 bytes(discard last byte)
                    tempStr1 += LoggerFactory.h("");
                    counter += 3;
                }

                int code =  Integer.parseInt(tempStr1, 16);

                result.append((char)code);

                if (reverseDecodeMap != null){
                    reverseDecodeMap.put(new String(String.valueOf((char)code)), new String(tempStr1));
                }
                tempStr1 = "";
            }
        }
        else {
            int ctr = 0;
            int length = srcString.length();
            
            while(ctr < length) {
                PdfExtGraphicState.decodeXorString("");
                // For a last unpaired character the low half stays at this fixed string, because
                // the next-character branch is skipped.
                tempStr = LoggerFactory.h("");
                tempStr1 = Integer.toHexString((int)srcString.charAt(ctr));

                if(((ctr + 1)) < length) {
                    tempStr = Integer.toHexString((int)srcString.charAt(ctr+1));
                }

                // A one-digit low byte is prefixed so the high byte keeps its place: chars 0x01
                // and 0x41 give "1" and "41", joined as "141", which is 0x141 or 321.
                if (tempStr.length() == 1)
                    tempStr = PdfExtGraphicState.decodeXorString("") + tempStr;

                tempStr1 += tempStr;

                char cde = (char)Integer.parseInt(tempStr1, 16);

                result.append(cde);
                
                // Pads the recorded code on the left with a fixed string, once per digit missing
                // below four.
                int order = 4 - tempStr1.length();
                for(int orderCtr=0;orderCtr<order;orderCtr++)
                    tempStr1 = LoggerFactory.h("") + tempStr1;

                if (reverseDecodeMap != null){
                    reverseDecodeMap.put(new String(String.valueOf(cde)), new String(tempStr1));
                }

                // Steps two chars at a time, so an odd-length string ends with one char decoded
                // using the fixed low half.
                ctr = ctr + 2; 
            }//while
        }//hexString

        return result.toString();
    }

    int getDecodeMode() {
        return decodeMode;
    }
 

    /**
     * Reads the big-endian 16-bit entry for a CID at byte offset twice the CID. For CID 3, bytes 6
     * and 7 holding 0x01 and 0x2C give "1" and "2c", joined as 0x12C, which is 300.
     */
    private char readCidMapEntry(int offsetCt) {
        String firstByte;
        String lastByte;
        int bTimes2 = 2*offsetCt;
        //consider bytes instead of characters.
        int b = (int) cidToGidMap.get(bTimes2) & 0xff;
        firstByte = Integer.toHexString(b);
        b =   (int)  cidToGidMap.get(bTimes2+1) & 0xff;
        lastByte = Integer.toHexString(b);
        int lastByteCtr =0;

        // Only a one-digit low byte is changed, by a single fixed prefix, because its length
        // becomes two after the first pass; a two-digit byte passes unchanged.
        while(lastByteCtr < lastByte.length()) {
            if(lastByte.length()==1)
                lastByte =  PdfExtGraphicState.decodeXorString("") + lastByte;
           ++lastByteCtr;
        }

        String combinedStr = firstByte + lastByte;
        return (char)(Integer.parseInt(combinedStr,16));
    }
    
    void setExtraCmapData(ByteBuffer extraCmapData) {
        this.extraCmapData = extraCmapData;
    }
    int getCodeLength() {
        return codeLength;
    }

	/**
	 * Read after cmapSource into the same code maps, in both ensureCharMaps and buildCharMaps.
	 */
	private ByteBuffer extraCmapData;	
    /**
     * Maps each char through the given map keyed by Integer code. An Integer value gives one char,
     * an int[] gives several (0x41 mapped to {0x66, 0x69} gives "fi"), and unknown chars are kept.
     * Zero chars are dropped.
     */
    private String applyCodeMap(HashMap reverseDecodeMap, String srcString) {
        StringBuffer result = new StringBuffer();
        char cde1;

        for(int ctr = 0; ctr < srcString.length(); ctr++) {
        // null characters are skipped
            if ((cde1 = srcString.charAt(ctr)) == 0)
                continue;
                
            Object glyphIndex = reverseDecodeMap.get(new Integer((int)cde1));

            if (glyphIndex != null) {
                if (glyphIndex instanceof Integer) {
                    char valueChar = (char)((Integer)glyphIndex).intValue();
                    result.append(valueChar);
                }
                else {
                    int[] unicodeValues = (int[])glyphIndex;
                    
                    for (int i=0; i<unicodeValues.length; i++) {
                        result.append((char)unicodeValues[i]);
                    }//for loop
                }
            }//if glyph index != null
            else
                result.append(srcString.charAt(ctr));
        }

        return result.toString();
    }

        /**
         * Maps are cleared but left non-null, so on later decode calls the load guards see
         * existing maps and skip reloading, and decoding finds empty maps.
         */
        protected void dispose() throws IOException {  
        // Dispose of resources used by the object to avoid memory leak
        if ( singleByteMap != null )
            singleByteMap.clear();

        if ( multiByteMap != null ) 
            multiByteMap.clear();
    
        if ( nameToCharMap != null ) 
            nameToCharMap.clear();
        	
        if ( charCodeToUnicodeMap != null )
            charCodeToUnicodeMap.clear();
     
        super.dispose();

    }

    

    /**
     * Wraps a FontWrapper and marks it as the active font source; the base encoding is set as in
     * the AWT constructor.
     */
    public FontTextDecoder(FontWrapper fontProcessorFont, int cmapType) {
        this.fontProcessorFont = fontProcessorFont;
        isFontProcessorFont = true;
        baseEncoding = 4;
        this.cmapType = cmapType;
    }
   
    void setCidToGidMap(ByteBuffer cidToGidMap) {
        this.cidToGidMap = cidToGidMap;
    }

    void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    /**
     * In two-byte mode with a CID-to-GID buffer, the choice depends only on whether the maps were
     * allocated, even if they are empty. Otherwise decodeWithCmap needs at least one non-empty
     * map, and decodeHexToChars handles the rest. The buffer itself is not applied here.
     */
    protected String getCIDTextForEmbFont(String str, boolean isHexString, HashMap reverseDecodeMap) throws PdfException { 
        ensureCharMaps();
        
        if (cmapType == TYPE_TWO_BYTE && cidToGidMap != null) {
            if (singleByteMap == null && multiByteMap == null) {
                return decodeHexToChars(str, isHexString, reverseDecodeMap);	
            }
            else {
                return decodeWithCmap(str, isHexString, reverseDecodeMap);	
            }
        }
        else if ((singleByteMap != null && singleByteMap.size()>0) || (multiByteMap != null && multiByteMap.size()>0)) {
            return decodeWithCmap(str, isHexString, reverseDecodeMap);
        }
          
        return decodeHexToChars(str, isHexString, reverseDecodeMap);
    }

    /**
     * A non-empty charCodeToUnicodeMap takes priority. When only singleByteMap has entries,
     * nameToCharMap is applied, which buildCharMaps allocates in each branch that fills
     * singleByteMap. With no usable map the input comes back unchanged.
     */
    protected String getEncodedTextForNonEmbFont(String srcString) throws PdfException{ 
		buildCharMaps();

        if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty())
            return applyCodeMap(charCodeToUnicodeMap, srcString);
        else if (!(singleByteMap == null) && !singleByteMap.isEmpty())
            return applyCodeMap(nameToCharMap, srcString);

        return srcString;
    }

    void setCmapText(String cmapText) {
        this.cmapText = cmapText;
    }

    String getOrdering() {
        return ordering;
    }

    /**
     * A non-empty charCodeToUnicodeMap leads to decodeHexToChars, which does no map lookup.
     * Non-empty code maps lead to decodeWithCmap, and decodeHexToChars also handles the remaining
     * case.
     */
    protected String getCIDTextForNonEmbFont(String str, boolean isHexString, HashMap reverseDecodeMap) throws PdfException { 
        buildCharMaps();

        if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty())
            return decodeHexToChars(str, isHexString, reverseDecodeMap);
        
		if (singleByteMap != null && singleByteMap.size() != 0 || (multiByteMap != null && multiByteMap.size()>0)){
            return decodeWithCmap(str, isHexString, reverseDecodeMap);
        }
            
        return decodeHexToChars(str, isHexString, reverseDecodeMap);
    }
    
    protected String[] getEncodedTexForEmbFont(String str){ 
        return null;
    }

    String getRegistry() {
        return registry;
    }
}
