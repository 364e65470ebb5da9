package com.syrobex.rwl.integration.multimethodreporting.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickTextUtilities;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextQueryParams;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;
import com.mmodal.cds.ObjectId;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * Report Template utility helper methods
 * 
 * 
 */
public final class ReportTemplateUtils {

	/**
	 * Finds the MultiModalTemplatePreview object in the list of templates given whose templateId matches the
	 * templateId supplied.
	 *
	 * @param templateId
	 * @param templates
	 * @return MultiModalTemplatePreview object that matches templateId, or null if none found
	 */
	public static MultiModalTemplatePreview getTemplateById(String templateId, Collection templates) {
	    // Matches by exact, case-sensitive equality on the template ID and returns the first hit,
	    // so with duplicate IDs the earlier element wins. A null templateId throws
	    // NullPointerException as soon as the collection is non-empty.
	    for (Iterator it = templates.iterator(); it.hasNext();) {
            MultiModalTemplatePreview preview = (MultiModalTemplatePreview) it.next();

            if (templateId.equals(preview.getTemplateId())) {
                return preview;
            }
        }
        return null;
	}

	/**
	 * Gets a list of template IDs given a list of template associations.
	 * 
	 * @param templateAssociations
	 * @return list of template IDs
	 */
	public static List getTemplateIds(List templateAssociations) {
	    // The result keeps the order of the associations and keeps duplicates; an empty input
	    // gives an empty list, never null.
	    List templateIds = new ArrayList();
	    for (Iterator it = templateAssociations.iterator(); it.hasNext();) {
	        TemplateAssociation association = (TemplateAssociation) it.next();
	        templateIds.add(association.getTemplateIdentifier());
	    }
	    return templateIds;
	}

	/**
	 * Gets the template identified by the given display name
	 *
	 * @param displayName
	 * @param templates
	 * @return the template identified by the given display name
	 */
	@SuppressWarnings("unchecked")
    public static MultiModalTemplatePreview getTemplateByDisplayName(String displayName, Collection templates) {
    	for (Iterator it = templates.iterator(); it.hasNext();) {
            MultiModalTemplatePreview preview = (MultiModalTemplatePreview)it.next();
            // Comparison is exact and case-sensitive, unlike the sorting in getSortedTemplateList,
            // so a name that sorts as equal there may still not be found here.
            if (displayName.equals(preview.getDisplayName())) {
                return preview;
            }
        }
    	DebugUtilities.printTrace("Could not find report template with name: [" + displayName + "] " +
    			"in the repository, returning null.");
        return null;
	}

	/**
	 * Gets the quick text identified by the given name
	 * 
	 * @param name
	 * @param quickTexts
	 * @return the quick text identified by the given display name
	 */
	@SuppressWarnings("unchecked")
    public static MultiModalQuickText getQuickTextByName(String name, Collection quickTexts) {
		for (Iterator it = quickTexts.iterator(); it.hasNext();) {
            MultiModalQuickText quickText = (MultiModalQuickText)it.next();
            // The call is made on the quick text's name, not on the argument, so a null name
            // argument just finds nothing, but a quick text with a null name throws
            // NullPointerException.
            if (quickText.getName().equals(name)) {
                return quickText;
            }
        }
    	DebugUtilities.printTrace("Could not find quick text with name: [" + name + "] " +
    			"in the repository, returning null.");
		return null;
	}

	/**
	 * Finds the "best matching" template from the list of given templates, based on the worktype.
	 * 
	 * @param templates List of MultiModalTemplatePreview
	 * @param searchWorktypes list of worktypes ordered by priority, from most to least
	 * @return the best matching template, or null if none found
	 */
	@SuppressWarnings("unchecked")
    public static MultiModalTemplatePreview getBestMatchingTemplate(Collection templates, List searchWorktypes) {
		// The map is built from all templates before any worktype is checked, so duplicate keys
		// among the templates make this throw even when the match would have been found early.
		Map worktypeMap = createWorktypeToTemplateMap(templates);

		// Worktypes are tried in list order and the first one that has a template wins, so callers
		// must pass the list from most to least preferred. An empty list returns null.
		for (Iterator it = searchWorktypes.iterator(); it.hasNext();) {
			String searchWorktype = (String)it.next();

			MultiModalTemplatePreview match =
				(MultiModalTemplatePreview)worktypeMap.get(searchWorktype);
			
			if (match != null) {
				return match;
			}
		}
		
		return null;
	}

	/**
	 * Returns the templates for the given worktypes (all templates if no worktype is given),
	 * sorted case-insensitively by display name.
	 */
	@SuppressWarnings("unchecked")
    public static List getSortedTemplateList(Collection templates, List worktypes) {
    	List templateList;
    	List temp = null;

    	// Copies the input first, so sorting never reorders the caller's collection when no
    	// worktype filter applies.
    	templateList = new ArrayList(templates);

    	// An empty worktype list means "no filter" and every template is returned, not none.
    	if (worktypes.isEmpty()) {
    		temp = templateList;
    	} else {

    		// Maps.uniqueIndex throws IllegalArgumentException when two templates share a key, so
    		// the input must already hold one template per key, as filterOverriddenTemplates
    		// produces.
    		Map worktypeMap = ReportTemplateUtils.createWorktypeToTemplateMap(templates);

    		temp = new ArrayList();
    		DebugUtilities.printTrace("Filtering " + templates.size() + " templates that will be displayed in the templates selector.");
    		// Retrieve template for each worktype and add to the drop down
    		for (Iterator it = worktypes.iterator(); it.hasNext();) {
    	    	String worktype = (String)it.next();

    			// A worktype listed twice adds its template twice; the result is not
    			// de-duplicated.
    			MultiModalTemplatePreview template = (MultiModalTemplatePreview)worktypeMap.get(worktype);

    			// Skip worktypes without a template.
    			if (template != null) {
    				temp.add(template);
    			} // end if there is a template that exists

    		} // end looping on the worktypes
    		DebugUtilities.printTrace("Setting " + temp.size() + " filtered templates in the drop down.");
    	}

    	// The sort is stable, so templates whose names compare equal keep the order the worktype
    	// list or the input gave them.
    	Collections.sort((List<MultiModalTemplatePreview>) temp,
    		new Comparator<MultiModalTemplatePreview>() {
    			private Comparator<String> mComparator = new Comparator<String>() {

					// PRIMARY strength ignores case and accent differences, so "Knee" and "knee"
					// compare equal. The collator uses the default locale at the time the
					// comparator is created.
					private Collator mCaseInsensitiveComparator = Collator.getInstance();

					{
						// make case insensitive
						mCaseInsensitiveComparator.setStrength(Collator.PRIMARY);
					}

					public int compare(String lhs, String rhs) {
						// Nulls sort before any non-null value, both for whole templates and for
						// display names, so a null entry never reaches the collator.
						if (lhs == rhs)
							return 0;

						if (lhs == null)
							return -1;

						if (rhs == null)
							return 1;

						return mCaseInsensitiveComparator.compare(
							lhs, rhs);
					}

            	};

    			public int compare(MultiModalTemplatePreview lhs, MultiModalTemplatePreview rhs) {

    				if (lhs == rhs)
    					return 0;

    				if (lhs == null)
    					return -1;

    				if (rhs == null)
    					return 1;

    				// sort by names
    				return mComparator.compare(lhs.getDisplayName(), rhs.getDisplayName());
    			}
    		}
    	);
    	return temp;
    }

	/**
	 * Merges templates that share a worktype into one preview per worktype. The result order
	 * follows the HashMap and is not defined, so callers that need an order must sort it.
	 */
	@SuppressWarnings("unchecked")
    public static List filterOverriddenTemplates(List allTemplates) {
		Map uniqueTemplates = new HashMap();
		for (Iterator iter = allTemplates.iterator(); iter.hasNext();) {
			MultiModalTemplate entity = (MultiModalTemplate) iter.next();
	        String worktype = entity.getWorktype();
        	MultiModalTemplatePreview previous = (MultiModalTemplatePreview) uniqueTemplates.get(worktype);
	        // Templates are folded in list order, so the outcome depends on which template with a
	        // given worktype comes first.
	        MultiModalTemplatePreview combinedTemplate = combine(entity, previous);
	        uniqueTemplates.put(worktype, combinedTemplate);
        }
		return Lists.newArrayList(uniqueTemplates.values());
    }

	private static MultiModalTemplatePreview combine(MultiModalTemplate entity, MultiModalTemplatePreview previous) {
		if (previous == null) {
			// The first template seen for a worktype is converted as is, whether public or not.
			return MultiModalTemplatePreview.FROM_MULTI_MODAL_TEMPLATE.apply(entity);
		}
		
		// A later public template keeps the content and name already collected, while a later
		// non-public one replaces them. Example: a public template followed by a private one for
		// the same worktype yields the private content and name.
		String content = entity.isPublic() ? previous.getTemplateContent() : entity.getDocumentModel().getContent();
		String displayName = entity.isPublic() ? previous.getDisplayName() : entity.getDisplayName();
		// A merged preview is always built with the last argument true, whatever that flag was on
		// the first template.
		return new MultiModalTemplatePreview(entity.getWorktype(), displayName, content, true);
    }

	/**
	 * Creates a worktype to template map for look up.
	 * 
	 * @param templates
	 * @return the worktype to template map.
	 */
	static public Map createWorktypeToTemplateMap(Collection templates) {
		// Keys come from createToIdFunction, and getBestMatchingTemplate and getSortedTemplateList
		// look the result up by worktype. The returned map is immutable and rejects duplicate
		// keys.
		return Maps.uniqueIndex(templates, MultiModalTemplatePreview.createToIdFunction());
	}
    
    /**
     * Convenience method to create plain text CDS fragments.
     * @param text    plain text string 
     * @return  CDS XML string for plain text quick text document 
     */
    public static String createSimpleCdsFragment(String text) {
        // Escape any bad characters
        text = StringEscapeUtils.escapeXml(text);
        // Only the text is escaped; the wrapper tags are added after escaping, so they stay as
        // markup.
        String quickText = "<content>" + text + "</content>";
        return MultiModalQuickTextUtilities.createCdsFormatQuickText(quickText);
    }
    
    
    /**
     * Create a single CDS fragment for a field real text
     * @param fieldName     name for field
     * @param fieldValue    string value for field
     * @param includeLeadingSpace   include a space in its own content before the field
     * @param includeTrailingSpace  include a space in its own content after the field
     * @return   CDS String representing the field with spaces around it if necessary
     */
    public static String createFieldCdsFragment(String fieldName, String fieldValue, boolean includeLeadingSpace, boolean includeTrailingSpace) {
        // Escape any bad characters
        fieldValue = StringEscapeUtils.escapeXml(fieldValue);
        StringBuilder cds = new StringBuilder();

        if (includeLeadingSpace) {
            cds.append("<content> </content>");
        }

        // Only fieldValue is escaped. fieldName goes into the attribute unchanged, so it must not
        // contain quotes or other XML special characters.
        cds.append("<content mm:field=\"");
        cds.append(fieldName);
        // The value is wrapped in square brackets inside the field element; for example "left"
        // becomes "[left]".
        cds.append("\">[");
        cds.append(fieldValue);
        cds.append("]</content>");

        if (includeTrailingSpace) {
            cds.append("<content> </content>");
        }
        return MultiModalQuickTextUtilities.createCdsFormatQuickText(cds.toString());        
    } 

	/**
	 * Fetch the report templates from the PACS, retrying in case the document store is not
	 * initialized yet.
	 * 
	 * @param authorId  Author ID
	 * @param numberOfRetries number of times to retry a failed fetch of document content from the PACS
	 * @param delay  time interval in seconds between retries when attempting to fetch the document content
	 * @param templateProvider  provider to fetch document metadata
	 * 
	 * @throws ServiceException
	 */
	public static List fetchReportTemplatesFromPacs(final ObjectId authorId,
			int numberOfRetries,
			final int delay,
			final ReportTemplateProvider templateProvider) throws ServiceException {
		
		DocumentFetcher reportTemplateFetcher = new DocumentFetcher() {

			@Override
			public List fetchDocuments(String authorId) throws ServiceException, ReportTemplateProviderNotInitializedException {
				List templates = templateProvider.getReportTemplates(authorId);
				return templates;
				
			}

			@Override
			public String getDocumentType() {
				return "report templates";
			}
		};
    	return fetchDocsFromPacs(authorId, numberOfRetries, delay, reportTemplateFetcher);
	}
	
	/**
	 * Fetch the Quick Texts from the PACS, retrying in case the document store is not
	 * initialized yet.
	 * 
	 * @param authorId  Author ID
	 * @param numberOfRetries number of times to retry a failed fetch of document content from the PACS
	 * @param delay  time interval in seconds between retries when attempting to fetch the document content
	 * @param templateProvider provider to fetch the quick texts
	 * @param templateProvider3 provider used instead when fetching from M*Modal, if available
	 * @param isFetchedFromMmodal whether the quick texts are fetched from M*Modal
	 * 
	 * @throws ServiceException
	 */
	public static List fetchQuickTextsFromPacs(final ObjectId authorId, int numberOfRetries,
			final int delay, final ReportTemplateProvider templateProvider,
			final ReportTemplateProvider3 templateProvider3, final boolean isFetchedFromMmodal) throws ServiceException {
		
		DocumentFetcher quickTextFetcher = new DocumentFetcher() {

			@Override
			public List fetchDocuments(String authorId) throws ServiceException, ReportTemplateProviderNotInitializedException {
				// The provider3 path is taken only when both the flag is set and provider3 is
				// present; otherwise it falls back to the plain provider, even if the flag is
				// true.
				if (isFetchedFromMmodal && templateProvider3 != null) {
					return templateProvider3.getQuickTextsWithParams(new QuickTextQueryParams(authorId, true));
				} else {
					return templateProvider.getQuickTexts(authorId);
				}
				
			}

			@Override
			public String getDocumentType() {
				return "quick texts";
			}
		};
    	return fetchDocsFromPacs(authorId, numberOfRetries, delay, quickTextFetcher);
	}
	
	private static List fetchDocsFromPacs(final ObjectId authorId,
			int attemptNumbers,
			final int delayInSeconds,
			DocumentFetcher documentFetcher) throws ServiceException {
		
		DebugUtilities.printTrace("Fetching the " + documentFetcher.getDocumentType() + " from the PACS for author " + authorId.toString() + "...");
		// The check is made before every attempt, so numberOfRetries is really the total number of
		// attempts. A value of 0 or less throws without trying at all; for example, 3 gives at
		// most 3 fetches and 2 sleeps.
		if (attemptNumbers <= 0) {
			throw new ServiceException("Unable to fetch the " + documentFetcher.getDocumentType() + " from the PACS. Retry limit reached.");
		}

    	try {
    		// Only the not-initialized exception triggers a retry. ServiceException and runtime
    		// errors propagate on the first attempt.
    		return documentFetcher.fetchDocuments(authorId.toString());
    	}
    	catch (ReportTemplateProviderNotInitializedException ex) {
    		DebugUtilities.printWarning("Unable to fetch the " + documentFetcher.getDocumentType() +
    				" from the PACS because the document store is not initialized yet. Retrying in "
    					+ delayInSeconds + " seconds.");
    		
    		// An interrupt ends the sleep early and is swallowed, so the retry continues at once
    		// and the thread's interrupt flag is left cleared. delayInSeconds * 1000 is int
    		// arithmetic and overflows above about 2,147,483 seconds.
    		try { Thread.sleep(delayInSeconds * 1000); } catch (InterruptedException ignored) { }
    		
    		// Retry after delay
    		return fetchDocsFromPacs(authorId, attemptNumbers - 1, delayInSeconds, documentFetcher);
    	}
	}

	/**
	 * Fetches one kind of document for an author.
	 */
	public interface DocumentFetcher {

		/**
		 * Implementations throw ReportTemplateProviderNotInitializedException to ask for a retry;
		 * any other failure ends the fetch.
		 */
		List fetchDocuments(String authorId) throws ServiceException, ReportTemplateProviderNotInitializedException;
		/**
		 * Used only to build the log and error messages.
		 */
		String getDocumentType();

	}
}
