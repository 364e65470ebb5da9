/*
 * Maps preference key names to and from the escaped form used in node paths, where names starting
 * with # are reserved, and builds the reserved "#timestamps" child path under an escaped
 * transaction id. The transformers wrap escape and unescape so a whole collection of names can be
 * converted in one pass. The filtering one also drops the raw timestamp node when child names are
 * listed. Two small helpers compare optional timestamps and merge local and remote key arrays.
 */
package com.syrobex.preferences.nodemanager;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.KeyPathParserUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections.Transformer;

public class ProfilePreferencesUtilities {

	public static final String TIMESTAMP_NODE_NAME = "#timestamps";

	/**
	 * Matches each slash followed by #, that is, each path segment whose name starts with #.
	 */
	public static final Pattern ESCAPE_REG_EX = Pattern.compile( "/#" );

	public static final Transformer UNESCAPE_TRANFORMER = new Transformer() {
		@Override
		public Object transform( final Object input ) {
			return unescape( (String)input );
		}
	};

	public static final Transformer UNESCAPE_AND_FILTER = new Transformer() {
		@Override
		public Object transform( final Object input ) {
			final String s = (String)input;
			// The check is made on the stored name before unescaping, so an escaped user key
			// "##timestamps" is kept and comes out as "#timestamps". Only the raw reserved node
			// maps to null, which collectIgnoreNull can then leave out.
			if( s.equals( TIMESTAMP_NODE_NAME ) ) { return null; }
			return unescape( s );
		}
	};

	public static final Transformer ESCAPE_TRANSFORMER = new Transformer() {
		@Override
		public Object transform( final Object input ) {
			return escape( (String)input );
		}
	};

	/**
	 * Names beginning with a # are reserved, so a leading # is prepended to any key that begins with a #. Every "/#"
	 * sequence is additionally escaped as "/##". So a keyname #a/#b becomes ##a/##b.
	 */
	public static String escape( final String key ) {
		String modifiedKey = key;
		if( key.startsWith( "#" ) ) {
			modifiedKey = "#" + key;
		}
		return ESCAPE_REG_EX.matcher( modifiedKey ).replaceAll( "/##" );
	}

	public static String unescape( final String key ) {
		String modifiedKey = key;
		// This is the inverse of escape. For "##a/##b", one leading # is removed to give "#a/##b",
		// and then each "/#" becomes "/", giving "#a/#b".
		if( key.startsWith( "#" ) ) {
			modifiedKey = key.substring( 1 );
		}
		return ESCAPE_REG_EX.matcher( modifiedKey ).replaceAll( "/" );
	}

	public static Long convertToLong( final String timestampFullPath ) {
		// Null or non-numeric text such as "12a" yields null instead of throwing an exception.
		if( timestampFullPath == null ) { return null; }
		try {
			return new Long( timestampFullPath );
		} catch( final NumberFormatException exception ) {
			return null;
		}
	}

	public static KeyPath buildEscapedTimestampKeyPath( final String transactionId, final String key ) {
		return new KeyPath( getTimestampMediatorNodePath( transactionId ), key );
	}

	public static String getTimestampMediatorNodePath( final String transactionId ) {
		// The transaction id is escaped first, so an id that itself starts with # gains an extra #
		// and cannot be read as the reserved node name.
		return KeyPathParserUtils.appendNameToPath( escape( transactionId ), TIMESTAMP_NODE_NAME );
	}

	public static String[] filterNodeNamesForTimestampsAndEscaping( final Collection nodeNames ) {
		final Collection unescapedNames = CollectionUtilities.collectIgnoreNull( nodeNames, UNESCAPE_AND_FILTER );
		return (String[])unescapedNames.toArray( new String[0] );
	}

	/**
	 * If local timestamp is null then remote is most recent. If remote timestamp is more recent than local then remote
	 * is most recent.
	 */
	public static boolean isRemoteMostRecent( final Long remoteTimestamp, final Long localTimestamp ) {
		// A null local timestamp wins even when the remote one is also null. Equal values such as
		// 5 and 5, or a null remote against a non-null local, give false.
		return ( localTimestamp == null ) || ( ( remoteTimestamp != null ) && remoteTimestamp.longValue() > localTimestamp.longValue() );
	}

	/**
	 * merge two arrays of strings.
	 */
	public static String[] mergeStringArrays( final String[] localKeys, final String[] remoteKeys ) {
		// LinkedHashSet keeps first-seen order, with local keys first, and drops duplicates, so
		// {a,b} and {b,c} give {a,b,c}. Neither array may be null, because its length is read.
		final Set allKeys = new LinkedHashSet( localKeys.length + remoteKeys.length );
		allKeys.addAll( Arrays.asList( localKeys ) );
		allKeys.addAll( Arrays.asList( remoteKeys ) );
		return (String[])allKeys.toArray( new String[allKeys.size()] );

	}
}
