/*
 * Search filter that accepts a series only when the base match passes and, if keywords are
 * configured, the series description contains any of them. The keyword match uses an inline
 * operand lookup that maps attribute names to DICOM attributes and reads their values from the
 * view context.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchBuilder;
import DataModels.SearchFramework.OperandLookup;

import StringUtilities.StringCheck;

import com.garberex.dicom.DDict;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collection;

/*
 * MammographyDocumentFilter.
 * Matches scanned mammography documents by their series description.
 * 
 * The keywords are read from the MelvaVo setting mammographyScannedDocumentsMatchingKeywords; without keywords every series matches.
 */
public class MammographyDocumentFilter extends SearchResultFilter 
{
    public MammographyDocumentFilter( ) {
        super( new Match( new Clause() ) );
    }
    
	@Override
	public boolean matches(ViewContext viewContext, Collection statusList, SeriesInfo seriesInfo)
	{
		boolean matched = super.matches( viewContext, statusList, seriesInfo );
		// Keywords are only checked when the base match has already passed.
		if( matched )  { matched &= matchesKeywords( viewContext, seriesInfo ); }	
		return matched;
	}
	
	public static final String mammographyKeywordsKey = "mammographyScannedDocumentsMatchingKeywords";
	
	private static boolean matchesKeywords( ViewContext context, SeriesInfo seriesInfo ) { 
		String keywords = seriesInfo.getValueOrDefault( "MelvaVo", mammographyKeywordsKey, "" );			
		if( StringCheck.isStringBlank( keywords ) ) { return true; }
		
		// Builds a containsAny match on SeriesDescription from the raw keyword string.
		Match match = MatchBuilder.match().containsAny( "SeriesDescription", keywords).create();				
		// The view context is passed as the object that each attribute lookup casts back to
		// ViewContext.
		return match.isFullySatisfied( context, new OperandLookup() {
			@Override
			public boolean isSupportedAttribute( String attribute ) {
				return DicomAttribute.getAttributeFromName( attribute ) != null;
			}

			@Override
			public boolean isSupportedValue( String attribute, String value ) {
				return isSupportedAttribute( attribute );
			}

			@Override
			public String lookupAttribute( String attribute, Object object ) {
				checkSupported( attribute );
				ViewContext viewContext = (ViewContext)object;
				DicomAttribute dicomAttribute = DicomAttribute.getAttributeFromName( attribute );
				// Resolves the attribute's group and element to a dictionary tag and reads its
				// string value from the middle value accessor, defaulting to an empty string.
				int tag = DDict.lookupDDict( dicomAttribute.getGroup(), dicomAttribute.getElement() );
				return viewContext.getMiddleValueAccessor().getElementValueString( tag, "" );
			}

			@Override
			public String lookupValue( String attribute, String value ) {
				checkSupported( attribute );
				// Values are compared literally, with no lookup.
				return value;
			}

			private void checkSupported( String attribute ) {
				// Unknown attribute names throw IllegalArgumentException.
				if( !isSupportedAttribute( attribute ) ) {
					throw new IllegalArgumentException( "DicomAttribute " + attribute + " is not supported." );
				}
			}
		} );
	}
	
 	@Override public NameFormatter getCriteria() {
		return NameFormatter.OT;
	}
}
