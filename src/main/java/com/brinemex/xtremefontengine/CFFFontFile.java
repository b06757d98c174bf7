package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data of a single CFF font.
 */
class CFFFontFile
{

  /**
   * encoding and charset stay null until their setters run, so their getters can return null.
   */
  EncodingTable encoding = null;
  CffStringIndex charset = null;
  VersionInfo head;
  String fontname = null;
  GlyphDataTable nameIndex;
  /*
   * dictionaries of the font; charStringsDict holds the type2 charstrings (glyphs)
   */
  Map<String, Object> topDict = new LinkedHashMap<String, Object>();
  /**
   * LinkedHashMap keeps insertion order, so iterating these dictionaries follows the order in
   * which keys were added, not key order.
   */
  Map<String, Object> privateDict = new LinkedHashMap<String, Object>();
  /**
   * Each value is one charstring's raw bytes, keyed by a String name.
   */
  Map<String, byte[]> charStringsDict = new LinkedHashMap<String, byte[]>();
  // kept here for storing information about localSubrs and globalSubrs
  private GlyphDataTable localSubrIndex = null;
  private GlyphDataTable globalSubrIndex = null;
  
  ArrayList<String> strings=new ArrayList<String>();
  // glyphs drawn as a marker while the engine runs in evaluation mode
  ArrayList<String> markedGlyphNames = new ArrayList<String>();

  ArrayList<String> getMarkedGlyphNames()
  {
    return markedGlyphNames;
  }

  public void setHead(VersionInfo head)
  {
    this.head = head;
  }

  public GlyphDataTable getNameIndex()
  {
    return nameIndex;
  }
  
  public VersionInfo getHead()
  {
    return head;
  }

  public Map<String, byte[]> getCharStringsDict()
  {
    return charStringsDict;
  }

  public void setCharset(CffStringIndex charset)
  {
    this.charset = charset;
  }

  /**
   * Add value to private dict with corresponding key
   */
  public void addValueToPrivateDict(String key, Object value)
  {
    // only if value is not null, associate it to the key
    if (value != null)
      privateDict.put(key, value);
  }

  public void setLocalSubrIndex(GlyphDataTable localSubrIndex)
  {
    this.localSubrIndex = localSubrIndex;
  }
  
  public Map<String, Object> getTopDict()
  {
    return topDict;
  }

 ArrayList<String> getStrings() {
	return strings;
}

void setStrings(ArrayList<String> strings) {
	this.strings = strings;
}
/**
 * Replaces the map outright. Later addValueToPrivateDict calls write into the caller's map object.
 */
public void setPrivateDict(Map<String, Object> privateDict)
 {
    this.privateDict = privateDict;
  }

  public Map<String, Object> getPrivateDict()
  {
    return privateDict;
  }

  public void setTopDict(Map<String, Object> topDict)
  {
    this.topDict = topDict;
  }

  /**
   * Add value to top dict with corresponding key
   */
  public void addValueToTopDict(String key, Object value)
  {
    // only if value is not null should the value be associated to the key
    if (value != null)
      topDict.put(key, value);
  }

  public String getFontname()
  {
    return fontname;
  }

  public void setStringIndex(GlyphDataTable stringIndex)
  {
    this.stringIndex = stringIndex;
  }

  public CffStringIndex getCharset()
  {
    return charset;
  }

  public void setFontname(String fontname)
  {
    this.fontname = fontname;
  }

  void setGlobalSubrIndex(GlyphDataTable globalSubrIndex)
  {
    this.globalSubrIndex = globalSubrIndex;
  }
  
  GlyphDataTable stringIndex;
  
  public EncodingTable getEncoding()
  {
    return encoding;
  }
  
  GlyphDataTable getLocalSubrIndex()
  {
    return localSubrIndex;
  }
  
  public GlyphDataTable getTopDictIndex()
  {
    return topDictIndex;
  }

  public GlyphDataTable getStringIndex()
  {
    return stringIndex;
  }

  public void setNameIndex(GlyphDataTable nameIndex)
  {
    this.nameIndex = nameIndex;
  }
  
  GlyphDataTable getGlobalSubrIndex()
  {
    return globalSubrIndex;
  }
  
  GlyphDataTable topDictIndex;

  public void setCharStringsDict(Map<String, byte[]> charStringsDict)
  {
    this.charStringsDict = charStringsDict;
  }

  /**
   * Every field reset here already had the same initializer. head, fontname, nameIndex,
   * stringIndex and topDictIndex are left null.
   */
  CFFFontFile()
  {
    charset = null;
    topDict = new LinkedHashMap<String, Object>();
    privateDict = new LinkedHashMap<String, Object>();
    charStringsDict = new LinkedHashMap<String, byte[]>();
    localSubrIndex = null;
    globalSubrIndex = null;
    strings=new ArrayList<>();
  }

  public void setTopDictIndex(GlyphDataTable topDictIndex)
  {
    this.topDictIndex = topDictIndex;
    
  }

  public void setEncoding(EncodingTable encoding)
  {
    this.encoding = encoding;
  }

}
