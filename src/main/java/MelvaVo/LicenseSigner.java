/*
 * Static utility that reads, writes, signs and verifies license property files with DSA
 * signatures, using process-wide keys decoded from hex. Keys must be set through setPrivateKey or
 * setPublicKey before saving, writing or verifying. Writing emits the formatted properties
 * followed by a Signature line computed over the unsigned form, and verification checks a license
 * against its name.
 */
package MelvaVo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.GeneralSecurityException;

public final class LicenseSigner
{
    private static byte[]   publicKey   = null;
    private static byte[]   privateKey  = null;
    /**
     * Only stored and reported here; nothing in this class reads it.
     */
    private static boolean  enabled     = false;

    private LicenseSigner( ) {
    }
    public static boolean   isEnabled( ) {
		return enabled;
    }
    public static void      setEnabled( boolean value ) {
		enabled = value;
    }
    public static void      setPrivateKey( String hex ) {
		privateKey = KeyCodec.decode( hex );
    }
    public static void      setPublicKey( String hex ) {
		publicKey = KeyCodec.decode( hex );
    }
    public static OrderedVisibilityProperties
			    readLicense( String absolutePath ) throws LicenseFormatException {
		try {
			return parseLicense( new BufferedInputStream( new FileInputStream( absolutePath ) ) );
		}
		catch( Exception e ) {
			throw new LicenseFormatException( );
		}
    }
    public static OrderedVisibilityProperties
			    parseLicense( InputStream stream ) throws LicenseFormatException {
		try {
			return DsaSignatures.readProperties( stream );
		}
		catch( Exception e ) {
			throw new LicenseFormatException( );
		}
    }
    public static void      saveLicense( OrderedVisibilityProperties license, String absolutePath ) throws GeneralSecurityException, IllegalArgumentException, IOException {
		// Checked before the FileWriter is opened, so a failed check leaves the target file
		// untouched.
		checkLicenseReady( license );

		FileWriter writer = new FileWriter( absolutePath );
		writeLicense( license, writer );
		writer.close( );
    }
    public static void      writeLicense( OrderedVisibilityProperties license, Writer writer ) throws GeneralSecurityException, IllegalArgumentException, IOException {
		checkLicenseReady( license );

		String  unsigned;
		String  formatted;

		try {
			// Two renderings: the unsigned one is what gets signed, and the formatted one is what
			// gets written.
			unsigned      = DsaSignatures.write( license, false, false );
			formatted     = DsaSignatures.write( license, true, false );
		}
		catch( Exception e ) {
			throw new GeneralSecurityException( e.getMessage( ) );
		}

		writer.write( formatted );

		// The decoded private key is re-encoded for the signing call; the signature line is
		// appended right after the formatted text.
		String  signature = DsaSignatures.sign( unsigned, KeyCodec.encode( privateKey ) );
		writer.write( new StringBuffer( "Signature=" ).append( signature ).toString( ) );
		writer.flush( );
    }
    public static boolean   verifyLicense( OrderedVisibilityProperties license ) throws GeneralSecurityException {
		if( publicKey == null )
			throw new GeneralSecurityException( "Public key is not initialized." );

		try {
			String  id;

			// A null or blank name yields false, and any exception during verification also yields
			// false rather than propagating.
			if( (id = license.getName( )) == null || id.trim( ).length( ) == 0 )
				return false;

			return DsaSignatures.verify( DsaSignatures.write( license, false, true ), id, KeyCodec.encode( publicKey ) );
		}
		catch( Exception e ) {
			return false;
		}
    }

    private static void      checkLicenseReady( OrderedVisibilityProperties license ) throws GeneralSecurityException, IllegalArgumentException {
		if( privateKey == null )
			throw new GeneralSecurityException( "Private key is not initialized." );
		if( !license.hasVisibleEntry( ) )
			throw new IllegalArgumentException( "The license should contain at least one feature." );
    }
}
