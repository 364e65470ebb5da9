/*
 * Converts a TableFilterDefinition to and from compressed bytes for storage. Saving maps the
 * definition to a NamedMatchGroup through convert, turning each FilterDefinition into a NamedMatch
 * that carries a name, a match built by the expression builder and a contextual flag. The group is
 * then written with BurlapUtilities through a GZIP stream. Loading reverses these steps: it
 * decompresses, reads the group and rebuilds each definition through the builder. Failures come
 * back as null rather than as exceptions, except an unknown FilterDefinition subtype during
 * conversion.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.ComparableMatch;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.hessian.io.BurlapUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class is a helper class to serialialize/deserialize a TableFilterDefinition.
 *
 */
public abstract class TableFilterProtocolUtils
{
	
	/**
	 * @param a_appProtocol
	 * @param a_filterDefinition
     * @param a_matchExpressionBuilder
	 * @return Returns a byte[] of the serialized table filter.
	 */
	public static byte[] serializeTableFilter(final ApplicationProtocol a_appProtocol, final TableFilterDefinition a_filterDefinition, 
		final GenericFilterMatchExpressionBuilder a_matchExpressionBuilder)
	{
		final ByteArrayOutputStream lOut	= new ByteArrayOutputStream();
		try {
			// The GZIP stream wraps the in-memory buffer, so the returned bytes are the compressed
			// form of the written object.
			final GZIPOutputStream lGzipOut	= new GZIPOutputStream(lOut);
			BurlapUtilities.writeObject(a_appProtocol, lGzipOut, convert(a_filterDefinition, a_matchExpressionBuilder ));
			// Closing writes the GZIP trailer into lOut; calling toByteArray before this would
			// return truncated data that cannot be decompressed.
			lGzipOut.close();
			return lOut.toByteArray();
		}
		catch (IOException lEx) {
			DebugManager.getDefault().printException(
					"Error serializing to Burlap XML table filter " + a_filterDefinition.getName(), lEx);
			// Null tells the caller to skip this filter instead of failing the whole save.
			return null;
		}
	}

	/**
	 * @param a_filterBytes
	 * @param a_appProtocol
	 * @param a_matchConverterLookup A list of contexctual match functions.
     * @param a_matchExpressionBuilder
	 * @return TableFilterDefinition 
	 */
	public static TableFilterDefinition deserializeTableFilter(final byte[] a_filterBytes, final ApplicationProtocol a_appProtocol,
		final MatchConverterLookup a_matchConverterLookup, final GenericFilterMatchExpressionBuilder a_matchExpressionBuilder)
	{
		final ByteArrayInputStream lIn	= new ByteArrayInputStream(a_filterBytes);
		try {
			// The cast expects the stored object to be a NamedMatchGroup. Any other type, a
			// decompression or read error, or a runtime exception while rebuilding is caught below
			// and becomes null.
			return createTableFilterDefinition(a_matchConverterLookup, (NamedMatchGroup)BurlapUtilities.readObject(a_appProtocol, new GZIPInputStream(lIn)), a_matchExpressionBuilder);
		}
		catch(Exception lEx){
			DebugManager.getDefault().printTrace("Cannot restore filter from preferences: " + lEx.getMessage());
			return null;
		}
	}

	public static TableFilterDefinition createTableFilterDefinition(final MatchConverterLookup a_converterLookup,
		final NamedMatchGroup a_matchGroup, GenericFilterMatchExpressionBuilder a_matchExpressionBuilder)
	{
		// A HashSet, so rebuilt definitions that are equal collapse into one.
		final Set lFilterDefinitions = new HashSet();
		for(final NamedMatch lMatch : (Set<NamedMatch>)a_matchGroup.getMatches()){
			// One contextual match without a converter rejects the whole filter, not just that
			// match: a group of three matches with one unavailable yields null.
			if(lMatch.isContextual() && !a_matchExpressionBuilder.hasConverter(lMatch.getName())){
				DebugManager.getDefault().printWarning("Skipping filter \"" + lMatch.getName() + "\" because its match expression requires unavailable"
					+ " contextual information: " + ComparableMatch.getStringEquivalent(lMatch.getMatch()));
				return null;
			}
			lFilterDefinitions.add(a_matchExpressionBuilder.buildFilterDefinitionFromPreferences(lMatch.getName(), lMatch.getMatch(), a_converterLookup));
		}
		return new TableFilterDefinition(a_matchGroup.getName(), lFilterDefinitions);
	}
	
	public static NamedMatchGroup convert(TableFilterDefinition a_filterDefinition, GenericFilterMatchExpressionBuilder a_matchExpressionBuilder)
	{
		Set lFilterDefinitions	= a_filterDefinition.getFilterDefinitions();
		Set lMatches	= new HashSet();
		for(FilterDefinition lFilterDef : (Set<FilterDefinition>)lFilterDefinitions){
			lMatches.add(convert(lFilterDef, a_matchExpressionBuilder));
		}
		return new NamedMatchGroup(a_filterDefinition.getName(), lMatches);
	}
	
	public static NamedMatch convert(FilterDefinition a_filterDefinition, GenericFilterMatchExpressionBuilder a_matchExpressionBuilder)
	{
		boolean isContextual	= false;
		// Only column filters can be contextual, and the builder decides whether they are.
		if(a_filterDefinition instanceof ColumnFilterDefinition){
			ColumnFilterDefinition lColumnFilterDef	= (ColumnFilterDefinition)a_filterDefinition;
			isContextual = a_matchExpressionBuilder.isContextual(lColumnFilterDef);
		}
		else if(a_filterDefinition instanceof MatchFilterDefinition){
			// match filter definitions are never contextual
		}
		else{
			// Thrown for any other subtype; serializeTableFilter catches only IOException, so this
			// propagates to its caller.
			throw new IllegalStateException("Cannot convert unknown class: " + a_filterDefinition.getClass());
		}
		return new NamedMatch(a_filterDefinition.getName(), a_matchExpressionBuilder.buildPreferenceMatch(a_filterDefinition), isContextual);
	}
}
