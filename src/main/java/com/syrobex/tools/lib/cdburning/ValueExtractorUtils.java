package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Follows the output of a burning tool line by line and reports its progress.
 */
public class ValueExtractorUtils
{
    /**
     * An extractor whose matched line tells the progress of the burn.
     */
    public interface ProgressMessage
    {
        String getMessage();

        /**
         * @param progressWeight the progress so far
         * @return the progress after the matched line
         */
        double getProgress( double progressWeight );
    }

    /**
     * Told of every extractor that matched a line.
     */
    public interface ValueExtractorHandler
    {
        void handle( ValueExtractor selectedParser );
    }

    /**
     * Each line goes to the first extractor that matches it. The handler, if any, is told of the
     * extractor; a ProgressMessage reports its message and the new progress to the listener. The
     * extractor is then reset, so it matches again on a later line. Reading stops at the end of the
     * output, or once the listener asks to cancel.
     *
     * @param progressWeight the progress at the start
     * @return the progress at the end
     */
    public static double consume( Reader reader, ImmutableCollection parsers, AbstractOpticalDrive.BurningListener burningListener,
                                  ValueExtractorHandler handler, double progressWeight )
        throws IOException
    {
        double progress = progressWeight;
        BufferedReader lines = new BufferedReader( reader );
        String line;
        // A line is read before the cancel check, so on a cancel one more line is taken from the
        // reader and then dropped.
        while( (line = lines.readLine()) != null && !burningListener.shouldBeCancelled() ) {
            ValueExtractor match = ValueExtractor.match( line, parsers );
            // A line that no extractor matched, or whose extractor has not yet reached FOUND,
            // changes nothing.
            if( match == null || match.getStatus() != ValueExtractor.EvalResult.FOUND ) {
                continue;
            }
            if( handler != null ) {
                handler.handle( match );
            }
            if( match instanceof ProgressMessage ) {
                ProgressMessage message = (ProgressMessage) match;
                // Progress is chained: each message gets the value the previous one returned,
                // starting from progressWeight.
                progress = message.getProgress( progress );
                burningListener.progress( message.getMessage(), progress );
            }
            // The reset comes after the handler and the progress report, so both see the extractor
            // as it matched.
            match.reset();
        }
        return progress;
    }
}
