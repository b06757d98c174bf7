/*
 * write wraps one save in a Runnable and either runs it on the calling thread or hands it to a
 * single shared daemon thread. save writes the UTF-8 bytes to a temporary file beside the target
 * and then moves that file over the target in one atomic step, replacing any older version.
 */
package com.ixrano;

import com.adeptol.core.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Writes the JSON of one page to its data file, through a temporary file moved into place so that a reader never
 * sees half a page. Write errors are only logged.
 */
public final class JsonDataWriter
{
    /** The file is written before write returns. */
    public static final int WRITE_NOW = 0;
    /** The file is written by one background thread, in the order the pages come; the caller goes on at once. */
    public static final int WRITE_IN_BACKGROUND = 1;

    /**
     * One worker runs queued pages strictly one after another; as a daemon thread it does not keep
     * the JVM alive, so pages still queued when the program exits may never be written.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor( new ThreadFactory()
    {
        public Thread newThread( Runnable r )
        {
            Thread t = new Thread( r, "JsonDataWriter" );
            t.setDaemon( true );
            return( t );
        }
    } );

    private JsonDataWriter()
    {
    }

    public static void write( final String dataFile, final String docName, final String json, final int pageno,
            final int totalpages, int mode )
    {
        Runnable job = new Runnable()
        {
            public void run()
            {
                save( dataFile, docName, json, pageno, totalpages );
            }
        };
        // Any mode other than WRITE_IN_BACKGROUND, for example WRITE_NOW or 7, runs the job at
        // once on the caller's thread.
        if( mode == WRITE_IN_BACKGROUND )
            BACKGROUND.execute( job );
        else
            job.run();
    }

    private static void save( String dataFile, String docName, String json, int pageno, int totalpages )
    {
        try
        {
            Path target = Paths.get( dataFile ).toAbsolutePath();
            // The temp file sits in the target's own directory, since an atomic move between file
            // stores fails; toAbsolutePath keeps getParent from being null for a bare file name.
            Path temp = Files.createTempFile( target.getParent(), target.getFileName().toString(), ".tmp" );
            Files.write( temp, json.getBytes( StandardCharsets.UTF_8 ) );
            Files.move( temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
        }
        catch( IOException e )
        {
            Logger.error( "Error writing JSON data file: " + dataFile + " of " + docName + " page " + pageno + "/" +
                    totalpages + " cause: " + e );
        }
    }
}
