// Stand-in for the document server's com.adeptol.utils.CommonUtils (the server's classes can't be had): its file,
// command, number and document helpers. Commands run through /bin/sh -c, so one command string may carry
// arguments with spaces and quotes; PDFs are opened with this library's PdfDocument.
package com.adeptol.utils;

import com.adeptol.core.Logger;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPasswordHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.pdfbox.pdmodel.PDDocument;

public final class CommonUtils
{
  private CommonUtils()
  {
  }

  /** Lower-case extension of the file name, without the dot; "" if it has none. */
  public static String getExtension( String path )
  {
    String name = new File( path ).getName();
    int dot = name.lastIndexOf( '.' );
    return( dot < 0 ? "" : name.substring( dot + 1 ).toLowerCase( Locale.ROOT ) );
  }

  /** One shell command line: every argument in double quotes, with the characters the shell reads there escaped. */
  public static String joinCommand( String[] command )
  {
    StringBuilder line = new StringBuilder();
    for( String arg : command )
    {
      if( line.length() > 0 )
        line.append( ' ' );
      line.append( '"' ).append( arg.replaceAll( "([\"\\\\$`])", "\\\\$1" ) ).append( '"' );
    }
    return( line.toString() );
  }

  /** Runs the command line with /bin/sh -c and returns what it wrote to standard output ("" if it could not run). */
  public static String executeCommand( String commandLine )
  {
    try
    {
      Process process = new ProcessBuilder( "/bin/sh", "-c", commandLine )
          .redirectError( ProcessBuilder.Redirect.INHERIT ).start();
      String out;
      try( InputStream in = process.getInputStream() )
      {
        out = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
      }
      process.waitFor();
      return( out );
    }
    catch( IOException | InterruptedException e )
    {
      Logger.error( "unable to run: " + commandLine + " cause: " + e );
      return( "" );
    }
  }

  public static boolean fileExists( String path )
  {
    return( new File( path ).isFile() );
  }

  public static void sleep( int ms )
  {
    try
    {
      Thread.sleep( ms );
    }
    catch( InterruptedException e )
    {
      Thread.currentThread().interrupt();
    }
  }

  public static void sleepRandom( int minMs, int maxMs )
  {
    sleep( ThreadLocalRandom.current().nextInt( minMs, maxMs + 1 ) );
  }

  /** Loads the file into the document; an encrypted one is opened with the password. */
  public static void loadPdf( PdfDocument document, String path, final String password ) throws IOException, PdfException
  {
    document.setOnPasswordHandler( new PdfPasswordHandler()
    {
      public String onPassword( PdfDocument doc, boolean[] flags )
      {
        return( password );
      }
    } );
    document.load( path );
  }

  public static void closePdf( PdfDocument document )
  {
    if( document == null )
      return;
    try
    {
      document.close();
    }
    catch( Exception e )
    {
      Logger.error( "unable to close PDF: " + e );
    }
  }

  /** The absolute path as a URL path without its leading '/', to follow "file:///". */
  public static String toUrlPath( String path )
  {
    return( new File( path ).getAbsoluteFile().toURI().getRawPath().substring( 1 ) );
  }

  public static void closeDocument( PDDocument document )
  {
    if( document == null )
      return;
    try
    {
      document.close();
    }
    catch( IOException e )
    {
      Logger.error( "unable to close PDF: " + e );
    }
  }

  public static void closeWriter( Writer writer )
  {
    if( writer == null )
      return;
    try
    {
      writer.close();
    }
    catch( IOException e )
    {
      Logger.error( "unable to close writer: " + e );
    }
  }

  /** A file name for the data of a document: its own name, made safe, and a hash of its whole path. */
  public static String toCacheName( String path )
  {
    File file = new File( path ).getAbsoluteFile();
    return( file.getName().replaceAll( "[^A-Za-z0-9.-]", "_" ) + "_" + Integer.toHexString( file.getPath().hashCode() ) );
  }

  public static String formatDecimal( double value, int digits )
  {
    return( String.format( Locale.ROOT, "%." + digits + "f", value ) );
  }

  /**
   * Writes the file; when atomic, through a temporary file moved into place, so a reader never sees it half
   * written. Returns false on failure.
   */
  public static boolean writeFile( String path, byte[] data, boolean atomic )
  {
    try
    {
      Path target = Paths.get( path );
      if( !atomic )
      {
        Files.write( target, data );
        return( true );
      }
      Path temp = Files.createTempFile( target.toAbsolutePath().getParent(), target.getFileName().toString(), ".tmp" );
      Files.write( temp, data );
      Files.move( temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
      return( true );
    }
    catch( IOException e )
    {
      Logger.error( "unable to write " + path + " cause: " + e );
      return( false );
    }
  }

  /** The file's bytes, or null when it is missing or can't be read. */
  public static byte[] readFile( String path )
  {
    try
    {
      return( Files.readAllBytes( Paths.get( path ) ) );
    }
    catch( IOException e )
    {
      return( null );
    }
  }
}
