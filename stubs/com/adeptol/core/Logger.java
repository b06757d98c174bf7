// Stand-in for the document server's com.adeptol.core.Logger (the server's classes can't be had): its static log
// calls, written to java.util.logging's "com.adeptol" logger with the request's log context in front.
package com.adeptol.core;

import com.adeptol.utils.RequestParameters;

import java.util.logging.Level;

public final class Logger
{
  private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger( "com.adeptol" );

  private Logger()
  {
  }

  private static void log( Level level, String message, String logContext, Throwable error )
  {
    LOG.log( level, ( logContext == null ? "" : "[" + logContext + "] " ) + message, error );
  }

  public static void debug( String message, String logContext )
  {
    log( Level.FINE, message, logContext, null );
  }

  public static void info( String message, String logContext )
  {
    log( Level.INFO, message, logContext, null );
  }

  public static void warn( String message, String logContext )
  {
    log( Level.WARNING, message, logContext, null );
  }

  public static void debugError( String message, Exception error, String logContext )
  {
    log( Level.FINE, message, logContext, error );
  }

  public static void severe( String message )
  {
    log( Level.SEVERE, message, null, null );
  }

  public static void error( String message )
  {
    log( Level.SEVERE, message, null, null );
  }

  public static void reportError( String message, Exception error, RequestParameters params )
  {
    log( Level.SEVERE, message, params.logContext, error );
  }
}
