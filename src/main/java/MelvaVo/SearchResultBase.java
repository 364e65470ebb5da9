package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.OperandLookup;

import com.garberex.dicom.DDict;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;

/**
 * Base of the dataset types that a protocol step matches against a series: the DICOM match built
 * in the step's editor, a matching weight that each subclass raises for the criteria it sets, and
 * the last check of a candidate series against the DICOM match.
 */
public abstract class SearchResultBase implements DatasetType {
    private final Match match;
    private int matchingWeight;

    protected SearchResultBase() {
        // The default match wraps an empty Clause.
        this(new Match(new Clause()));
    }

    protected SearchResultBase(Match match) {
        this.match = match;
    }

    public abstract boolean matches(ViewContext context, Collection groups, SeriesInfo seriesInfo);

    /**
     * The looser form, used when the context's own criteria are ignored.
     */
    public boolean matches(ViewContext context, Collection groups) {
        return matches(context, groups, null);
    }

    @Override
    public boolean matches(ViewContext context, Collection groups, SeriesInfo seriesInfo, boolean ignoreContextCriteria) {
        // Ignoring context criteria means the series info is dropped and the three-argument form
        // gets null.
        return ignoreContextCriteria ? matches(context, groups) : matches(context, groups, seriesInfo);
    }

    /**
     * True when the subclass' own test passed and the series' DICOM values satisfy the match.
     */
    protected boolean matchesDataset(boolean matched, final ViewContext context) {
        // The && skips evaluating the DICOM match once the subclass' test has failed.
        return matched && match.isSatisfied(context, new OperandLookup() {
            @Override
            public boolean isSupportedAttribute(String attribute) {
                // A name counts as supported only when DicomAttribute knows it.
                return DicomAttribute.getAttributeFromName(attribute) != null;
            }

            @Override
            public boolean isSupportedValue(String attribute, String value) {
                // Any value is accepted for a known attribute.
                return isSupportedAttribute(attribute);
            }

            @Override
            public String lookupAttribute(String attribute, Object object) {
                DicomAttribute dicomAttribute = DicomAttribute.getAttributeFromName(attribute);
                // For an unknown name dicomAttribute is null and this throws, so only names that
                // pass isSupportedAttribute may reach here.
                int tag = DDict.lookupDDict(dicomAttribute.getGroup(), dicomAttribute.getElement());
                // The object looked up must be a ViewContext, or the cast throws.
                return ((ViewContext) object).getMiddleValueAccessor().getElementValueString(tag, "");
            }

            @Override
            public String lookupValue(String attribute, String value) {
                // Values are compared as written, with no lookup.
                return value;
            }
        });
    }

    /**
     * True when none of the criteria is set: each is null or an empty collection.
     */
    protected static boolean areCriteriaEmpty(Object[] criteria) {
        for (int i = 0; i < criteria.length; i++) {
            // A non-collection counts as set even when it is empty. Example: {null, empty list} is
            // empty, while {null, ""} is not.
            if (criteria[i] != null && !(criteria[i] instanceof Collection && ((Collection) criteria[i]).isEmpty())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Match getDicomMatch() {
        return match;
    }

    @Override
    public int getMatchingWeight() {
        return matchingWeight;
    }

    protected void setMatchingWeight(int matchingWeight) {
        this.matchingWeight = matchingWeight;
    }

    @Override
    public String getViewTypeLabel() {
        return getLabel();
    }

    @Override
    public String makeViewOptionsLabel(String orientationLabel, String contrastPresenceLabel, String thicknessLabel,
            String viewModifiersLabel, String viewOptionalModifiersLabel) {
        // No view options label is made at this level.
        return "";
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the exact class and the match, so the matching weight and
        // subclass fields play no part.
        return match == null ? 0 : match.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Match other = ((SearchResultBase) obj).match;
        return match == null ? other == null : match.equals(other);
    }
}
