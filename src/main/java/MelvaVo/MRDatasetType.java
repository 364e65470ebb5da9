/*
 * Describes an MR dataset type to search for, by optional orientation, contrast presence and a set
 * of view modifiers, and decides whether a dataset context matches it. The constructor builds the
 * display labels once and adds a weight for each criterion present to the inherited matching
 * weight. Matching requires MR modality, then either defers straight to matchesDataset or checks
 * orientation, contrast and modifiers against the dataset's middle value accessor. Modifier
 * matching compares option and sequence modifiers as separate sets, either exactly or against each
 * equivalent group.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;
import DataStructures.LabeledEnum;

import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.MRViewModifier;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class MRDatasetType extends SearchResultBase {

   /**
    * Orientation and modifiers each add 5 to the weight and contrast presence adds 1, so they
    * outrank presence alone.
    */
   private static final int ORIENTATION_WEIGHT = 5;

   private static final int MODIFIER_WEIGHT = 5;

   private static final int PRESENCE_WEIGHT = 1;

   private final ViewOrientation orientation;

   private final ContrastPresence contrastPresence;

   private final Collection modifiers;

   private final String label;

   private final String optionsLabel;

   public MRDatasetType(Match match, ViewOrientation orientation, ContrastPresence contrastPresence,
      Collection modifiers) {
      super(match);
      this.orientation = orientation;
      this.contrastPresence = contrastPresence;
      this.modifiers = CollectionUtilities.finalSet(modifiers);
      label = buildUiLabel(this.orientation, this.contrastPresence, this.modifiers);
      optionsLabel = buildPresenceLabel(contrastPresence, modifiers);
      // This runs last because computeWeight reads the fields set above and the weight the
      // superclass has already set.
      setMatchingWeight(computeWeight());
   }

   private int computeWeight() {
      // For example, a base weight of 10 with an orientation and a contrast presence but no
      // modifiers gives 10 + 5 + 1 = 16.
      int weight = getMatchingWeight();
      if (getOrientation() != null) {
         weight += ORIENTATION_WEIGHT;
      }
      if (!getModifiers().isEmpty()) {
         weight += MODIFIER_WEIGHT;
      }
      if (getContrastPresence() != null) {
         weight += PRESENCE_WEIGHT;
      }
      return weight;
   }

   @Override
   public String getLabel() {
      return label;
   }

   @Override
   public String getViewTypeLabel() {
      return LabeledEnum.LabeledEnumUtils.getShortLabel(getOrientation());
   }

   public boolean hasCriteria() {
      // Returns whatever areCriteriaEmpty reports for the three criteria; when it is true,
      // matchesCriteria skips the per-criterion checks.
      return areCriteriaEmpty(new Object[]{getOrientation(), getContrastPresence(), getModifiers()});
   }

   @Override
   public boolean matches(ViewContext datasetContext, Collection normData, SeriesInfo options) {
      // The overload that takes options uses an exact modifier comparison, and the one without
      // options also accepts equivalent modifier groups.
      return matchesCriteria(datasetContext, normData, false);
   }

   @Override
   public boolean matches(ViewContext datasetContext, Collection normData) {
      return matchesCriteria(datasetContext, normData, true);
   }

   private boolean matchesCriteria(ViewContext datasetContext, Collection normData, boolean allowMatchAny) {
      if (!DicomContrastUtilities.isModality(NameFormatter.MR, datasetContext)) {
         return false;
      }
      if (hasCriteria()) {
         // In this case the dataset counts as a value match, and matchesDataset alone decides the
         // result.
         return matchesDataset(true, datasetContext);
      }
      // Scout series are rejected only on the path that checks individual criteria.
      if (DicomContrastUtilities.isScoutSeries(datasetContext)) {
         return false;
      }
      // Orientation and contrast are checked only when they are set; a null criterion matches any
      // dataset.
      if (getOrientation() != null &&
         !DicomContrastUtilities.isInOrientation(getOrientation(), datasetContext)) {
         return false;
      }
      if (getContrastPresence() != null &&
         !DicomContrastUtilities.matchesContrastPresence(getContrastPresence(), datasetContext
            .getMiddleValueAccessor())) {
         return false;
      }
      boolean valueMatch = matchesValues(getModifiers(), datasetContext.getMiddleValueAccessor(), allowMatchAny);
      return matchesDataset(valueMatch, datasetContext);
   }

   public static boolean matchesValues(Collection dicomValues, DicomValueAccessor values, boolean any) {
      // An empty modifier set matches any values, so the option and sequence sets are computed
      // only when there is something to compare.
      if (dicomValues.isEmpty()) {
         return true;
      }
      Set matchingOptions = matchingOptions(values);
      Set matchingSequences = matchingSequences(values);
      if (!any) {
         return matchesSets(matchingOptions, matchingSequences, dicomValues);
      }
      // Each equivalent group is tried in turn and the first full match wins. If there are no
      // groups, the result is false.
      for (Iterator<?> iterator = MrSequenceMatcher.getEquivalents(dicomValues).iterator(); iterator.hasNext();) {
         Collection matchers = (Collection) iterator.next();
         if (matchesSets(matchingOptions, matchingSequences, matchers)) {
            return true;
         }
      }
      return false;
   }

   private static boolean matchesSets(Set matchingOptions, Set matchingSequences, Collection sequenceMatchers) {
      Set sm_options = partitionOptions(sequenceMatchers, true);
      Set sm_sequences = partitionOptions(sequenceMatchers, false);

      // Options must match exactly, with no missing or extra ones, so asking for one option while
      // the data also matches a second one fails. Sequences are compared only when at least one is
      // requested.
      boolean matchesOptions = CollectionUtils.isEqualCollection(sm_options, matchingOptions);
      boolean matchesSequences = sm_sequences.isEmpty() || CollectionUtils.isEqualCollection(sm_sequences,
         matchingSequences);
      return matchesSequences && matchesOptions;
   }

   private static Set matchingOptions(DicomValueAccessor values) {
      return filterMatching(MRViewModifier.options(), values);
   }

   private static Set matchingSequences(DicomValueAccessor values) {
      return filterMatching(MRViewModifier.sequences(), values);
   }

   private static Set filterMatching(Collection modifiers, DicomValueAccessor values) {
      Set matching = Sets.newHashSet();
      for (Iterator<?> iterator = modifiers.iterator(); iterator.hasNext();) {
         // Each element must be an MRViewModifier; it is kept only if MrSequenceMatcher accepts it
         // for these values.
         MRViewModifier mod = (MRViewModifier) iterator.next();
         if (MrSequenceMatcher.matches(mod, values)) {
            matching.add(mod);
         }
      }
      return matching;
   }

   public static Set partitionOptions(Collection modifiers, boolean includeOptions) {
      Set options = Sets.newHashSet();
      Set sequences = Sets.newHashSet();
      for (Iterator<?> iterator = modifiers.iterator(); iterator.hasNext();) {
         MRViewModifier mod = (MRViewModifier) iterator.next();
         // Anything not listed in MRViewModifier.options() counts as a sequence. Both sets are
         // built and only the requested one is returned.
         if (MRViewModifier.options().contains(mod)) {
            options.add(mod);
         } else {
            sequences.add(mod);
         }
      }
      return includeOptions ? options : sequences;
   }

   public ViewOrientation getOrientation() {
      return orientation;
   }

   public ContrastPresence getContrastPresence() {
      return contrastPresence;
   }

   public Collection getModifiers() {
      return modifiers;
   }

   @Override
   public String makeViewOptionsLabel(String matchLabel,
      String viewOptionLabel,
      String modalityLabel,
      String typeLabel,
      String uiLabel) {
      StringBuilder builder = new StringBuilder();

      // The orientation's short label is shown only when a match label is given.
      String mrType = StringUtils.isBlank(matchLabel) ? null
         : LabeledEnum.LabeledEnumUtils.getShortLabel(getOrientation());
      String view = joinLabels(viewOptionLabel,
            modalityLabel, optionsLabel);
      String match = buildMatchLabel(mrType, uiLabel);
      // The view line comes first, followed by a newline only when it is non-empty. The final trim
      // removes a trailing newline when there is no match part.
      if (view.length() > 0) {
         builder.append(view).append('\n');
      }
      if (match.length() > 0) {
         builder.append(match);
      }
      return builder.toString().trim();
   }

   private String joinLabels(String matchLabel, String modalityLabel, String typeLabel) {
      StringBuffer buffer = new StringBuffer();
      // Blank parts are skipped and the rest are joined by single spaces; for example, a view
      // label and a modality label with a blank type label give "view modality".
      if (!StringUtils.isBlank(matchLabel)) {
         buffer.append(matchLabel).append(' ');
      }
      if (!StringUtils.isBlank(modalityLabel)) {
         buffer.append(modalityLabel).append(' ');
      }
      if (!StringUtils.isBlank(typeLabel)) {
         buffer.append(typeLabel);
      }
      return buffer.toString().trim();
   }

   private String buildMatchLabel(String modalityLabel, String typeLabel) {
      StringBuffer buffer = new StringBuffer();
      if (!StringUtils.isBlank(modalityLabel)) {
         buffer.append(modalityLabel).append(' ');
      }
      if (!StringUtils.isBlank(typeLabel)) {
         buffer.append(typeLabel);
      }
      // The "Match:" heading is added only when at least one label was written.
      if (buffer.length() > 0) {
         buffer.insert(0, "Match:\n");
      }
      return buffer.toString();
   }

   private static String buildPresenceLabel(ContrastPresence presence, Collection modifiers) {
      StringBuilder builder = new StringBuilder();
      if (presence != null) {
         builder.append(presence.getShortLabel()).append(" ");
      }
      // Modifiers are sorted so the label does not depend on the order the collection was given
      // in.
      Iterator<?> iterator = CollectionUtilities.sort(modifiers).iterator();
      while (iterator.hasNext()) {
         MRViewModifier modifier = (MRViewModifier) iterator.next();
         builder.append(modifier.getShortLabel()).append(" ");
      }
      return builder.toString().trim();
   }

   private static String buildUiLabel(ViewOrientation orientation, ContrastPresence presence, Collection modifiers) {
      StringBuilder builder = new StringBuilder();
      if (orientation != null) {
         builder.append(orientation.getUiLabel()).append(' ');
      }
      if (presence != null) {
         builder.append(presence.getShortLabel()).append(' ');
      }
      // Orientation comes first, then presence, then the sorted modifier UI labels, separated by
      // single spaces with no trailing space.
      Iterator<?> iterator = CollectionUtilities.sort(modifiers).iterator();
      while (iterator.hasNext()) {
         MRViewModifier modifier = (MRViewModifier) iterator.next();
         builder.append(modifier.getUiLabel()).append(' ');
      }
      return builder.toString().trim();
   }

   @Override
   public int hashCode() {
      int prime = 31;
      // The hash covers the superclass state plus the three criteria, the same fields equals
      // compares; labels and weight are left out.
      int result = super.hashCode();
      result = prime * result + (contrastPresence == null ? 0 : contrastPresence.hashCode());
      result = prime * result + (modifiers == null ? 0 : modifiers.hashCode());
      result = prime * result +
         (orientation == null ? 0 : orientation.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!super.equals(obj)) {
         return false;
      }
      // The exact class check means no subclass instance is ever equal to an MRDatasetType.
      if (getClass() != obj.getClass()) {
         return false;
      }
      MRDatasetType other = (MRDatasetType) obj;
      if (contrastPresence == null) {
         if (other.contrastPresence != null) {
            return false;
         }
      } else if (!contrastPresence.equals(other.contrastPresence)) {
         return false;
      }
      if (modifiers == null) {
         if (other.modifiers != null) {
            return false;
         }
      } else if (!modifiers.equals(other.modifiers)) {
         return false;
      }
      if (orientation == null) {
         if (other.orientation != null) {
            return false;
         }
      } else if (!orientation.equals(other.orientation)) {
         return false;
      }
      return true;
   }
}
