// Stand-in for the document server's com.adeptol.core.Configuration (the server's classes can't be had): the
// server's one set of settings, of which com.ixrano reads where page data files go and how they are written.
package com.adeptol.core;

import java.io.File;

public final class Configuration
{
  private static final Configuration INSTANCE = new Configuration();

  /** Folder of the page data files, ending with a separator: files are named cachePath + name + "_n.json.data". */
  public String cachePath = System.getProperty( "java.io.tmpdir" ) + File.separator;
  /** Pages up to this number are also kept in memory when they are cached to files. */
  public int maxCachedPages = 10;
  /** How com.ixrano.JsonDataWriter writes: 0 at once, 1 in the background. */
  public int jsonWriterMode = 0;

  private Configuration()
  {
  }

  public static Configuration getInstance()
  {
    return( INSTANCE );
  }
}
