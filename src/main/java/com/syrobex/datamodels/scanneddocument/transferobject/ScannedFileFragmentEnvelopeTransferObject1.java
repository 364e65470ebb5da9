/*
 * Captures the fragment, finished flag and exception of a ScannedFileFragmentEnvelope, and
 * readResolve rebuilds the envelope from them. The envelope constructor takes only the fragment
 * and the flag, so the exception is written into the envelope's private mException field by
 * reflection.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.syrobex.datamodels.scanneddocument.ScannedFileFragment;
import com.syrobex.datamodels.scanneddocument.ScannedFileFragmentEnvelope;

import java.lang.reflect.Field;

public class ScannedFileFragmentEnvelopeTransferObject1
{
    private ScannedFileFragment mFragment;
    private Exception mException;
    private boolean mIsFinished;

    public ScannedFileFragmentEnvelopeTransferObject1()
    {
    }

    public ScannedFileFragmentEnvelopeTransferObject1( final ScannedFileFragmentEnvelope scannedFileFragmentEnvelope )
    {
        mIsFinished = scannedFileFragmentEnvelope.isFinished();
        mFragment = scannedFileFragmentEnvelope.getFragment();
        mException = scannedFileFragmentEnvelope.getException();
    }

    public ScannedFileFragmentEnvelope readResolve()
    {
        try
        {
            final ScannedFileFragmentEnvelope scannedFileFragmentEnvelope = new ScannedFileFragmentEnvelope( mFragment, mIsFinished );

            // The field is looked up by name on the class itself, so renaming or moving mException
            // in ScannedFileFragmentEnvelope makes this fail at run time rather than at compile
            // time.
            final Field fieldException = ScannedFileFragmentEnvelope.class.getDeclaredField( "mException" );
            fieldException.setAccessible( true );
            fieldException.set( scannedFileFragmentEnvelope, mException );

            return scannedFileFragmentEnvelope;
        }
        catch( final Exception exception )
        {
            // Any failure in the try block, from the constructor or from the reflective lookup and
            // set, is rethrown as IllegalStateException naming the envelope class.
            throw new IllegalStateException( "Cannot rebuild object " + ScannedFileFragmentEnvelope.class );
        }
    }
}
