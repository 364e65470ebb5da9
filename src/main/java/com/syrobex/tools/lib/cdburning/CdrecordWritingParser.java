/*
 * Turns the text output of a disc-writing run into progress reports by handing a reader and two
 * extractors to ValueExtractorUtils.consume, along with the listener, a handler and a progress
 * weight. One extractor recognises the line saying the input buffer is ready and reports progress
 * 0. The other recognises per-track "written" lines and reports the share of the track already
 * written. The handler tells the listener that burning has started when the selected extractor is
 * the buffer-ready one.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.Reader;

public class CdrecordWritingParser
{
    public static double consume( Reader reader, final AbstractOpticalDrive.BurningListener burningListener, double progressWeight )
        throws IOException
    {
        // The check is by type, so startingToBurn fires only for the buffer-ready extractor; track
        // lines cause no extra callback here.
        ValueExtractorUtils.ValueExtractorHandler handler = new ValueExtractorUtils.ValueExtractorHandler() {
            public void handle( ValueExtractor selectedParser )
            {
                if( selectedParser instanceof _BurnStartingParser ) {
                    burningListener.startingToBurn();
                }
            }
        };

        return ValueExtractorUtils.consume( reader, getParsers(), burningListener, handler, progressWeight );
    }

    private static class _BurnStartingParser extends ValueExtractor implements ValueExtractorUtils.ProgressMessage
    {
        public _BurnStartingParser()
        {
            super( "Waiting for reader process to fill input buffer(.*)input buffer ready\\." );
        }

        public String getMessage()
        {
            return "Optical disk burning is starting...";
        }

        public double getProgress( double progressWeight )
        {
            return 0;
        }
    }

    private static class _TrackParser extends ValueExtractor implements ValueExtractorUtils.ProgressMessage
    {
        public _TrackParser()
        {
            // Group 5 is the speed nested inside optional group 4. For example "Track 01:  120 of
            // 700 MB written (fifo 100%)  16.0x." gives track "01", 120, 700 and speed 16.0.
            // Without the speed part, group 5 is null and the speed is 0.
            super( "^Track\\s(\\d+)\\:\\s+(\\d+)\\s+of\\s+(\\d+)\\sMB\\swritten(.*\\s(\\d+\\.\\d)x)?\\." );
        }

        public String getTrackId()
        {
            return mMatcher.group( 1 );
        }

        public int getWrittenMB()
        {
            String writtenMB = mMatcher.group( 2 );
            return (writtenMB == null ? 0 : Integer.parseInt( writtenMB ));
        }
        
        public int getTotalMB()
        {
            String totalMB = mMatcher.group( 3 );
            return (totalMB == null ? 0 : Integer.parseInt( totalMB ));
        }

        public double getWriteSpeed()
        {
            return mMatcher.group(5) == null ? 0 : Double.parseDouble( mMatcher.group( 5 ) );
        }

        public double getProgress()
        {
            double written = getWrittenMB();
            // A written value of 0 returns 0 at once, without dividing; 120 of 700 gives about
            // 0.171.
            return (written == 0 ? 0 : written / getTotalMB());
        }

        public String getMessage()
        {
            String total = getTotalMB() + "MB ";
            double progress = getProgress();
            // A result of exactly 1 means every MB is written, giving "Wrote 700MB .  Fixating
            // disk, please wait...". Any other value gives "Writing track 01 120/700MB Speed
            // 16.0x".
            return (progress == 1 ? "Wrote " + total + ".  Fixating disk, please wait..." 
                    : "Writing track " + getTrackId() + " " + getWrittenMB() + "/" + total + "Speed " + getWriteSpeed() + "x");
        }

        public double getProgress( double progressWeight )
        {
            // The track fraction is returned as is; the weight plays no part.
            return getProgress();
        }
    }

    private static ImmutableList getParsers()
    {
        // New instances are made on every call, so each consume starts with extractors that hold
        // no matcher from an earlier run.
        return ImmutableList.of( new _BurnStartingParser(), new _TrackParser() );
    }
}
