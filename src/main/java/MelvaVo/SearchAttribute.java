/*
 * Pairs a DicomAttribute with the text shown for it in search screens, by default the attribute's
 * own description. forAttribute looks the attribute up in searchFieldNames. For a mapped attribute
 * it reads the English search configuration from the ApplicationHub search form section and uses
 * the matching field's label. Configuration errors are logged at trace level and fall back to the
 * default description.
 */
package MelvaVo;

import GuiUtilities.Util.MissingPreferenceException;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.patientsearch.lib.SearchConfiguration;
import com.syrobex.patientsearch.lib.SearchField;

import java.util.Hashtable;
import java.util.prefs.BackingStoreException;

/**
 * Wrapper class for DicomAttribute (from the datamodels project) that carries a display description.
 */
public class SearchAttribute
{
	/**
	 * Maps each supported DicomAttribute to the field name looked up in SearchConfiguration; the
	 * table is public and mutable, and Hashtable rejects null keys and values.
	 */
	public static final Hashtable searchFieldNames = new Hashtable();
	
	static
	{
		searchFieldNames.put(DicomAttribute.PatientID, "patientId");
		searchFieldNames.put(DicomAttribute.PatientName, "patientName");
		searchFieldNames.put(DicomAttribute.AccessionNumber, "accessionNumber");
		searchFieldNames.put(DicomAttribute.ReferringPhysiciansName, "referringPhysician");
		searchFieldNames.put(DicomAttribute.StudyDescription, "studyDescription");
		searchFieldNames.put(DicomAttribute.SeriesDescription, "seriesDescription");
	}

	private DicomAttribute attribute;
	private String description;
	
	public SearchAttribute(DicomAttribute attribute)
	{
		this(attribute, attribute.getDescription());
	}
	
	public SearchAttribute(DicomAttribute attribute, String description)
	{
		this.attribute = attribute;
		this.description = description;
	}
	
	public DicomAttribute getAttribute()
	{
		return attribute;
	}

	public String getDescription()
	{
		return description;
	}
	
	@Override //Object
	public String toString()
	{
		// Returns the description, so the object shows as that text wherever toString is used.
		return description;
	}
	
	public static SearchAttribute forAttribute(DicomAttribute attribute)
	{
		String description = attribute.getDescription();
		
		try
		{
			if (SearchAttribute.searchFieldNames.containsKey(attribute))
			{
				// A new SearchConfiguration is built on each call, but only for mapped attributes.
				SearchConfiguration config = new SearchConfiguration("en", ApplicationHub.getInstance().getSearchFormSection());
				SearchField searchField = config.getSearchField((String)SearchAttribute.searchFieldNames.get(attribute));
				// A missing field leaves the default description in place.
				if (searchField != null)
					description = searchField.getLabel();
			}
		}
		catch (BackingStoreException e)
		{
			Log.trace("No IntelePacs search configuration found in system preferences. Using default search field description.");
		}
		catch (MissingPreferenceException e)
		{
			Log.trace("No IntelePacs search configuration found in system preferences. Using default search field description.");
		}
		catch (ControlFileException e)
		{
			Log.trace("Search field description not found for " + attribute.getDescription() + ". Using default description.");
		}
		
		return new SearchAttribute(attribute, description);
	}
}
