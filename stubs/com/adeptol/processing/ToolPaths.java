// Stand-in for the document server's com.adeptol.processing.ToolPaths (the server's classes can't be had): where
// the outside tools are installed.
package com.adeptol.processing;

public class ToolPaths
{
  /** Full path of ImageMagick's identify. */
  public String identifyPath = "/usr/bin/identify";
}
