/*
 * Tests lines of text against a regular expression, optionally only after a header line has
 * matched and some further lines have been skipped. It keeps the matcher from the last test so
 * subclasses can read its groups. Each instance holds state for one run, so reset must come before
 * new input. parse resets every extractor, then feeds each line through match, which offers it to
 * extractors in order and stops at the first that claims it. Extractors that have already matched
 * are skipped, so each reports at most one hit per run.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueExtractor
{
    /**
     * Holds the matcher from the most recent pattern test; reading groups is valid only after
     * evaluate returned FOUND.
     */
    public Matcher mMatcher;
    public final Pattern mPattern;

    private Pattern mHeader;
    private Matcher mHeaderMatcher;

    private EvalResult mStatus;
    /**
     * mSkipLines is how many lines after the header are passed over, and mSkippedLines counts the
     * lines seen since then.
     */
    private final int mSkipLines;
    private int mSkippedLines;

    public ValueExtractor( Pattern pt )
    {
        mStatus = EvalResult.NOT_EVALUATED;
        mSkippedLines = 0;
        mHeader = null;
        mHeaderMatcher = null;
        mMatcher = null;
        mPattern = pt;
        mSkipLines = 0;
    }

    public ValueExtractor( Pattern header, Pattern pt, int skipLines )
    {
        mStatus = EvalResult.NOT_EVALUATED;
        mSkippedLines = 0;
        mHeader = header;
        mHeaderMatcher = null;
        mMatcher = null;
        mPattern = pt;
        mSkipLines = skipLines;
    }

    public ValueExtractor( String patternString )
    {
        this( Pattern.compile( patternString ) );
    }

    public ValueExtractor( Pattern headerPattern, Pattern thePattern )
    {
        this( headerPattern, thePattern, 0 );
    }

    public ValueExtractor( String headerString, String thePattern )
    {
        this( Pattern.compile( headerString ), Pattern.compile( thePattern ) );
    }

    public ValueExtractor( String headerString, String thePattern, int skipLines )
    {
        this( Pattern.compile( headerString ), Pattern.compile( thePattern ), skipLines );
    }

    public String getValue()
    {
        return (mMatcher.group( 0 ));
    }

    public String getValue( int i )
    {
        return (mMatcher.group( i ));
    }

    public EvalResult getStatus()
    {
        return (mStatus);
    }

    public boolean valueFound()
    {
        return (mStatus == EvalResult.FOUND);
    }

    public void reset() {
        mHeaderMatcher = null;
        mStatus = EvalResult.NOT_EVALUATED;
        mMatcher = null;
        mSkippedLines = 0;
    }

    public EvalResult evaluate( String willStr )
    {
        assert (willStr != null);
        // With a header, the first call tests it. A hit returns NOT_DONE and keeps the header
        // matcher, so later lines go to the main pattern. A miss clears it, so the next line is
        // tried as a header again.
        if( mHeader != null && mHeaderMatcher == null ) {
            mHeaderMatcher = mHeader.matcher( willStr );
            if( mHeaderMatcher.find() ) {
                return EvalResult.NOT_DONE;
            } else {
                mHeaderMatcher = null;
                return (EvalResult.NOT_FOUND);
            }
        }

        // With skipLines 2, the two lines after the header return NOT_DONE and the third is
        // tested. With skipLines 0, the first line is tested, with or without a header.
        mSkippedLines++;
        if( mSkippedLines > mSkipLines ) {
            mMatcher = mPattern.matcher( willStr );
            // Uses find rather than matches, so a pattern hits anywhere in the line unless it is
            // anchored with ^.
            mStatus = (mMatcher.find() ? EvalResult.FOUND : EvalResult.NOT_FOUND);
            return (mStatus);
        } else {
            return EvalResult.NOT_DONE;
        }
    }

    public static Object getFeature( Collection harvesters, Class clahs )
    {
        return ValueExtractor.getFeature( harvesters.iterator(), clahs );
    }

    /**
     * Compares the exact runtime class. A subclass instance does not match its parent's Class, and
     * anonymous subclasses match only their own class. Returns null when nothing matches.
     */
    public static Object getFeature( Iterator iter, Class clahs )
    {
        while( iter.hasNext() ) {
            ValueExtractor harvester = (ValueExtractor) iter.next();
            if( harvester.getClass().equals( clahs ) ) {
                return (harvester);
            }
        }
        return (null);
    }

    public static ValueExtractor match( String theStr, ImmutableCollection valueExtractors )
    {
        Iterator iter = valueExtractors.iterator();
        while( iter.hasNext() ) {

            ValueExtractor eachHarvester = (ValueExtractor) iter.next();
            // Each extractor reports one hit per run and is then passed over until reset.
            if( eachHarvester.getStatus() == EvalResult.FOUND ) {
                continue; // We have already found the value here..
            }
            EvalResult result = eachHarvester.evaluate( theStr );
            // NOT_DONE also claims the line, so an extractor still waiting after its header hides
            // that line from the extractors after it.
            if( result == EvalResult.FOUND || result == EvalResult.NOT_DONE ) {
                return (eachHarvester);
            }

        }

        return (null);
    }

    public static Vector parse( Reader reader, ImmutableCollection valueExtractors )
    {
        Iterator iter = valueExtractors.iterator();
        while( iter.hasNext() ) {
            ValueExtractor eachExtractor = (ValueExtractor) iter.next();
            // Clears state from an earlier run so headers, skip counts and hits start over.
            eachExtractor.reset();
        }

        Vector valuesFound = new Vector();


        try {
            BufferedReader bufReader = new BufferedReader( reader );

            String read = bufReader.readLine();
            while( read != null ) {
                DebugUtilities.printDebug( read );
                
                ValueExtractor match = ValueExtractor.match( read, valueExtractors );

                // Only FOUND is collected, so a NOT_DONE claim adds nothing. Found extractors are
                // skipped afterwards, so none appears twice.
                if( match != null && match.getStatus() == EvalResult.FOUND ) {
                    valuesFound.add( match );
                }

                read = bufReader.readLine();
            }
        } catch( Exception ioe ) {
            // Any exception while reading is printed, and the extractors found so far are
            // returned.
            ioe.printStackTrace();
        }

        return (valuesFound);
    }

    public enum EvalResult
    {
        NOT_EVALUATED(), NOT_FOUND(), FOUND(), NOT_DONE();
    }
}
