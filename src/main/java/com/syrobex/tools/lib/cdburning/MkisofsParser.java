/*
 * Recognises lines of ISO image tool output and turns them into progress messages. It hands seven
 * extractors, the listener, the caller's handler and a progress weight to
 * ValueExtractorUtils.consume. The scanning and remapping extractors only capture names. The
 * operation extractors report the given weight, raised by 0.03 for two finished-stage lines. The
 * percentage extractor reports its own fraction, and the extents line reports 1 once the image is
 * complete.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.Reader;

public class MkisofsParser
{
    public static double consume( Reader reader, AbstractOpticalDrive.BurningListener burningListener, ValueExtractorUtils.ValueExtractorHandler handler, double progressWeight )
        throws IOException
    {
        return ValueExtractorUtils.consume( reader, getParsers(), burningListener, handler, progressWeight );
    }

    /**
     * Base for lines whose group 1 is an operation name and group 2 a block number; by default it
     * reports the incoming weight unchanged.
     */
    private abstract static class _Operation extends ValueExtractor implements ValueExtractorUtils.ProgressMessage
    {
        public _Operation( String pattern )
        {
            super( pattern );
        }

        public String getOperation()
        {
            return mMatcher.group( 1 );
        }

        public String getStartBlock()
        {
            return mMatcher.group( 2 );
        }

        public double getProgress( double progressWeight )
        {
            return progressWeight;
        }
    }

    public static class _Progress extends ValueExtractor implements ValueExtractorUtils.ProgressMessage
    {
        public _Progress()
        {
            // Unanchored, so any line containing a decimal percentage matches. For example "
            // 45.67% done" gives 0.4567, and the weight is ignored.
            super("\\s*(\\d+\\.\\d+)\\%");
        }

        public String getMessage()
        {
            return "Writing data to burn folder ...";
        }

        public double getProgress( double progressWeight )
        {
            return Double.parseDouble( mMatcher.group( 1 ) )/100d;
        }
    }

    /**
     * A new list on every call gives each consume fresh extractors. When lines go through
     * ValueExtractor.match, the first not-yet-found extractor in this order that claims a line
     * wins.
     */
    private static ImmutableCollection getParsers() {
        return ImmutableList.of( new ValueExtractor( "^Scanning\\s(.*)" ) {
            public String getFilename()
            {
                return mMatcher.group( 1 );
            }
        }, new ValueExtractor( "^Using\\s(\\w*\\.\\w).*\\sfor\\s(.*)" ) {
            public String getRemappedName()
            {
                return mMatcher.group( 1 );
            }

            public String getOriginalName()
            {
                return mMatcher.group( 2 );
            }
        }, new _Operation( "^Writing:\\s+(.*)\\s+Start\\sBlock\\s(\\d+)" ) {
            public String getMessage()
            {
                return "Writing: " + getOperation();
            }
        }, new _Progress(), new _Operation( "^Done with:\\s+(.*)\\s+Block\\(s\\)\\s+(\\d+)" ) {
            // Two extractors share this pattern. This one adds 0.03 only when the captured
            // operation equals "The File(s)" exactly, so weight 0.5 becomes 0.53; otherwise the
            // weight passes through.
            public final String mOperation = "The File(s)";

            public String getMessage()
            {
                return "Writing data to burn folder ...";
            }

            public double getProgress( double progressWeight )
            {
                return (getOperation().equals( mOperation ) ? progressWeight + .03 : progressWeight);
            }
        }, new _Operation( "^Done with:\\s+(.*)\\s+Block\\(s\\)\\s+(\\d+)" ) {
            // Same pattern as the previous extractor, but the 0.03 increase applies only to
            // "Ending Padblock".
            public final String mOperation = "Ending Padblock";

            public String getMessage()
            {
                return "Writing data to burn folder ...";
            }
            
            public double getProgress( double progressWeight )
            {
                return (getOperation().equals( mOperation ) ? progressWeight + .03 : progressWeight);
            }
        }, new _Operation( "^(\\d+)\\sextents\\swritten" ) {
            public String getMessage()
            {
                return "ISO image produced.";
            }

            public double getProgress( double progressWeight )
            {
                // Reports completion regardless of weight; "2345 extents written (4 MB)" gives
                // progress 1 and 2345 extents.
                return 1;
            }

            public int getExtentsWritten()
            {
                // Returns 0 unless the last evaluation matched, so the matcher is read only after
                // a hit.
                return (!valueFound() ? 0 : Integer.parseInt( mMatcher.group(1) ));
            }
        } );
    }
}
