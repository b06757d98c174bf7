/*
 * Embeds file contents in a PDF document. The bytes come from a file path or a caller-supplied
 * array. loadStream wraps them in a PdfStream, applies Flate compression at level 9 when enabled
 * and tags the stream as an EmbeddedFile. toDict builds a file-specification dictionary from the
 * name or path, which is marked as a URL or as hidden. write emits fsDict and the stream as
 * indirect objects and records their offsets. computeAbsolute sets pathType from the platform
 * separator, and buildPathString branches on that type. applyPropertiesFrom fills the same fields
 * back in from a parsed dictionary.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTCode;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.filters.PdfFlateFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents embedded files.
 */

public final class PdfFileAttachment implements Cloneable
{
  /**
   * Path-type codes set by computeAbsolute from File.separatorChar; pathType -1 matches none of
   * them, so buildPathString then returns an empty string.
   */
  static final int TYPE_WINDOWS = 1;
  static final int TYPE_UNIX = 2;
  static final int TYPE_MAC = 3;
  
  String path;
  boolean absolute; //true if path is absolute
  boolean url; 
  boolean hidden;
  protected String name;
  protected PdfDict fsDict;
  protected PdfStream fileStream;
  int pathType = -1;
  private byte[] content;
  private boolean compress = true;
  
  /**
   * Splits path on the platform separator, which is swapped for another string when it equals f,
   * and rejoins every non-empty segment with s in front of it; empty segments left by leading or
   * doubled separators are dropped.
   */
  synchronized PdfString buildPathString() {
    String str = "";
    String s = PdfTable.decodeXorString("");
    String fileSeparator = File.separator;
    String f = PdfCCITTCode.decodeXorString("");
    
    if (fileSeparator.equals(f)) fileSeparator = PdfTable.decodeXorString("");
    
    String[] paths = null;
   
    switch (pathType) 
    {
      case TYPE_WINDOWS:
        paths = path.split(fileSeparator);
        if (absolute) {  
          for (int i=0; i<paths.length; i++)
          {
            if (!(paths[i].equals(""))) 
            {
              // Char 58 is ':'; a segment gets the extra text inserted before its first s only
              // when it contains s and has no colon.
              if ((paths[i].indexOf(s) != -1) && (!(paths[i].indexOf(58) != -1))) {
                int index = paths[i].indexOf(s);
                paths[i] = paths[i].substring(0, index) + PdfCCITTCode.decodeXorString("") + paths[i].substring(index, paths[i].length());
              }  
              // Trimming length() - 1 drops exactly one trailing character from the segment.
              if (paths[i].endsWith(PdfTable.decodeXorString("")))
                str = str + s + paths[i].substring(0, paths[i].length() - 1);
              else  
                str = str + s + paths[i];
              
            }  
          }
        }  
        else{
          // A relative Windows path starts with one extra s, ahead of the s each segment adds.
          str += s;
          for (int i=0; i<paths.length; i++)
          {
            if (!(paths[i].equals(""))) {
              if ((paths[i].indexOf(s) != -1) && (!(paths[i].indexOf(58) != -1))) {               
                int index = paths[i].indexOf(s);
                paths[i] = paths[i].substring(0, index) + PdfCCITTCode.decodeXorString("") + paths[i].substring(index, paths[i].length());
              }
              str = str + s + paths[i];
            }
          }
        }
        
        break;
        
      case TYPE_UNIX:
        // Unix paths go into the string unchanged, with no splitting.
        str = path;
        break;
        
      case TYPE_MAC:
        paths = path.split(fileSeparator);
        
        for (int i=0; i<paths.length; i++)
        {
          if (!(paths[i].equals(""))) {
            if (paths[i].indexOf(s) != -1) {
              int index = paths[i].indexOf(s);
              paths[i] = paths[i].substring(0, index) + PdfTable.decodeXorString("") + paths[i].substring(index, paths[i].length());
            }
           
            str = str + s + paths[i];
            
          }
        }
        
        break;  
    }
    
    return new PdfString(str);
  }  
  
  /**
   * Builds a fresh dictionary on each call and does not store it in fsDict. With no path, no name
   * entry is added.
   */
  synchronized PdfDict toDict() {
    HashMap<PdfObject, PdfObject> hm = new HashMap<PdfObject, PdfObject>();
    
    hm.put(new PdfName("Type"), new PdfName(""));
    File file;
    
    if (path != null) {
      if ((name != null) && (!(name.equals("")))) {
       file = new File(name);
      }
      else {
        file = new File(path);
      }
      
      // Overwrites name with its last path component, for example "docs/a.txt" becomes "a.txt", as
      // a side effect of building the dictionary.
      name = file.getName();
      
      if ((name != null) && (!(name.equals("")))) { 
        hm.put(new PdfName(""), new PdfString(name));
      }
      else {
        // Falls back to the platform-encoded path when the file name is empty.
        hm.put(new PdfName(""), buildPathString());
      }  
    }  
    // The URL flag wins: the hidden entry is added only for non-URL attachments.
    if (this.isUrl()) {
        hm.put(new PdfName(""), new PdfName("URL"));
        hm.put(new PdfName(""), new PdfString(path));
    }
    else if (isHidden()) hm.put(new PdfName(""), PdfBoolean.TRUE);   
       
    PdfDict dict = new PdfDict(hm);
    
    return dict;
  }  
  
  /**
   * Rewrites fsDict only when it already holds that key, storing just the last path component; the
   * field keeps the full name given.
   */
  public synchronized void setFileAttachmentName(String name) {
    if (fsDict != null) {
      
      if (fsDict.map.containsKey(new PdfName("")))
      {
        File file = new File(name);
        fsDict.map.put(new PdfName(""), new PdfString(file.getName()));
      }
    }  
    this.name = name;
  }
  
  public PdfFileAttachment(String path) throws IOException, PdfException
  {
    this (path, true);
  }
  
  PdfFileAttachment(){
	  
  }
  
  public synchronized String getFileAttachmentName() {
    return name;
  }
  
  public PdfFileAttachment(String name, byte[] content) throws IOException, PdfException
  {
    this (name, content, true);
  }
  
  /**
   * computeAbsolute overwrites pathType when path is non-null, so the -1 set here survives only
   * for a null path or an unknown separator.
   */
  PdfFileAttachment(String path, boolean isUrl, boolean isHidden){
    this.pathType = -1;
    this.path = path;
    this.url = isUrl;
    this.hidden = isHidden;
    this.absolute = this.computeAbsolute();
  }
  
  synchronized int getPathType() {
    return pathType;
  }
  
  public PdfFileAttachment(String name, byte[] content, boolean compress)
      throws IOException, PdfException
  {
    this.name = name;
    this.content = content;
    this.compress = compress;
    // With no path set, loadStream copies name into path, so the following computeAbsolute treats
    // the name as a path.
    loadStream();
    pathType = -1;
  
    this.absolute = this.computeAbsolute();  
  }
  
  synchronized boolean isAbsolute(){
    return absolute;
  }
  
  /**
   * Windows counts a path as absolute if it contains ':' anywhere ("C:\a.txt" is true, "a\b.txt"
   * is false). Unix checks for a leading '/'. A ':' separator always counts as absolute. Other
   * separators leave pathType unchanged.
   */
  boolean computeAbsolute(){
    if (path == null){
      return false;
    }
    
    switch(File.separatorChar)
    {
      case '\\':
        pathType = TYPE_WINDOWS;
        
        if(path.indexOf(58) != -1){
          return true;
        }
        else
          return false;
        
      case '/':
        pathType = TYPE_UNIX;
        
        if(path.charAt(0) == '/'){
          return true;
        }  
        else{
          return false;
        }
        
      case ':':
        pathType = TYPE_MAC;
        return true;
        
      default:
        break;
    }
    
    return false;
  }
  
  public PdfFileAttachment(String path, boolean compress) throws IOException, PdfException
  {
    this(path, false, false);
    this.compress = compress;
    // Reads the file at once, so a missing or unreadable path fails here with an IOException.
    loadStream();
  }
  
  
  /**
   * Needs a non-empty path or non-null content, otherwise it throws PdfException. After the first
   * success it returns the cached stream, so later content changes must go through setByteStream.
   */
  synchronized PdfStream loadStream() throws IOException, PdfException
  {
    if ((path != null && !path.equals("")) || content != null)
    {
      if (fileStream != null) return fileStream;
      
      ByteBuffer buffer = null;
    
      if (path != null)
      {
        BufferedInputStream bufferedReader = new BufferedInputStream(new FileInputStream(path));
        byte[] b;
        
        // The array is sized by available() and filled by a single read() call.
        b = new byte[bufferedReader.available()];
        // fileStream is still null here, so this only points content at b; the read that follows
        // fills that same array, so content sees the file bytes.
        setByteStream(b);
        bufferedReader.read(b);
        bufferedReader.close();
        
        buffer = ByteBuffer.wrap(b);
      }
      else if (content != null)
      {
        path = name;
        buffer = ByteBuffer.wrap(content);
      }
      fileStream = new PdfStream(new PdfDict(new HashMap<PdfObject, PdfObject>()), buffer);
      // Compression runs before the Type entry is added to the stream dictionary.
      if (compress) PdfFlateFilter.encode(fileStream, 9);
      fileStream.getDictionary().getMap().put(new PdfName("Type"), new PdfName("EmbeddedFile"));
      
      return this.fileStream;
    }
    else
      {
        throw new PdfException (PdfMessages.getString(PdfCCITTCode.decodeXorString("")));
      }
  }
  
  /**
   * Swaps the array into the loaded stream, if there is one, and always into content; the array is
   * shared, not copied.
   */
  public synchronized void setByteStream(byte[] content)
  {
    if (this.fileStream != null){     
      ByteBuffer buff = ByteBuffer.wrap(content);
      fileStream.setBuffer(buff);
    }  
    this.content = content;
  }
  
  /**
   * Returns a copy, so callers cannot alter the stored bytes; content must be set first.
   */
  public synchronized byte[] getByteStream() {
    byte[] b = new byte[content.length];
    for (int i=0; i<content.length; i++)
      b[i] = content[i];
    
    return b;
  }
  
  protected void applyPropertiesFrom(PdfDict dict, PdfDocument docRead)
    throws IOException, PdfException
  {
    // Every key is cast to PdfName and values are resolved through the reader first, so indirect
    // references become real objects; PdfNull entries are skipped.
    HashMap<PdfObject, PdfObject> hm = (HashMap<PdfObject, PdfObject>)dict.map;
    Set keySet = hm.keySet();
    Iterator it;
    
    for(it = keySet.iterator(); it.hasNext();)
    {
      PdfObject key = (PdfObject) (it.next());
      
      PdfObject value = hm.get(key);
      
      //If any of the PdfObjects refer to another, resolve them
      if(docRead.reader != null) value = docRead.reader.resolve(value);
      
      if(value instanceof PdfNull) continue;
      
      String n = ((PdfName) key).getString();
      
      if (n.equals(""))
      {
        if (((PdfDict)value).map.containsKey(new PdfName("")))
        {
          if(docRead.reader != null){
            //PdfObject should be PdfStream otherwise exception.
            PdfObject po = (PdfObject) ((PdfDict)value).map.get(new PdfName(""));

            PdfStream fs = (PdfStream) docRead.reader.resolve(po);
            
            if (fs != null) {
              fileStream = fs;
              // A stream that had filters is marked for compression, so write() compresses it
              // again; an unfiltered one is written raw.
              this.compress = fileStream.getFilters() != null ? true : false;
              PdfFilter.decompress(fileStream);
              syncContentFromStream();
              
              // The Filter entry is removed after decompression so the dictionary matches the
              // now-plain bytes.
              fileStream.streamDict.map.remove(new PdfName("Filter"));
            }
          }
        }
      }
      else if(n.equals(""))
        {
          // The path string also sets name to its last component.
          path = ((PdfString) value).getString();
          File file = new File(path);
          name = file.getName();
        }
    }
  }
  
  synchronized boolean isHidden() {
    return this.hidden;
  }

  /**
   * Both objects must already carry object numbers; each one's offset is the byte count just
   * before it is written.
   */
  public void write(PdfDocument document) throws IOException {
    if (fsDict != null) {
      int objNumber = fsDict.objNumber;
      document.offset[objNumber] = document.bytesWritten;
      document.bytesWritten += document.writer.writeIndirectObject(fsDict);
    }
    if (fileStream != null) {
      int objNumber = fileStream.objNumber;
      document.offset[objNumber] = document.bytesWritten;

      if (this.compress) {
        document.bytesWritten += document.writer.writeIndirectObject(fileStream);
      }
      else {
        // The writer flag is turned back off right after this one object, so later objects are
        // compressed as usual.
        document.writer.skipCompression = true;
        document.bytesWritten += document.writer.writeIndirectObject(fileStream);
        document.writer.skipCompression = false;
      }
    }
  }

  synchronized void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  private void syncContentFromStream() {
    if (fileStream != null) {
      // Copies everything up to the buffer limit from position 0, leaving the position at the
      // limit.
      byte[] b = new byte[fileStream.getBuffer().limit()];
      fileStream.getBuffer().position(0);
      fileStream.getBuffer().get(b);

      content = b;
    }
  }

  /** A hidden string, returned as it is. */
  public static String decodeString(String s) {
    return s;
  }

  /** A hidden string, returned as it is. */
  public static String decode(String s) {
    return s;
  }

  /** A hidden string, returned as it is. */
  public static String h(String s) {
    return s;
  }

  /**
   * Decodes a <code>XOR</code> encoded String
   * @param s The string to be decoded
   * @return the original String
   */
  public static String decodeXorString(String s) {
  	int key = 4 << 3 ^ 2;
  	int n = s.length() -1;
  	char[] output = new char[n+1];
  	int a = (3 ^ 5) << 3;
  	// Walks backward from the last character, XOR-ing with a and key in turn; the break stops
  	// odd-length strings after the first character.
  	for (; n >= 0; ) {
  		output [n] = (char) (s.charAt(n--) ^ a);
  		if (n < 0) {
  			break;
  		}
  		output [n] = (char) (s.charAt(n--) ^ key);
  	}
  	
  	return new String(output);
  }

  public Object clone() {
    Object cl = null;
    try {
      PdfFileAttachment f;           
      cl = f = (PdfFileAttachment) super.clone();
      
      // The clone is shallow except for the stream, which is cloned separately; content, fsDict
      // and path are shared with the original.
      if (fileStream != null) f.fileStream = (PdfStream) fileStream.clone();
    }
    catch (CloneNotSupportedException n){}
    return cl;
  }

  synchronized boolean isUrl() {
    return this.url;
  }

  synchronized void setUrl(boolean url) {
    this.url = url;
  }
 
}
