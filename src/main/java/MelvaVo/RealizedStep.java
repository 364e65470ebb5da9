/*
 * A protocol step whose views all name a concrete study chronology. The constructor rejects
 * MOST_RECENT tags, then wraps the steps, options and count in a ProtocolTemplate. match first
 * gathers, for each view, the datasets it accepts, keyed by dataset; matchDatasets tries strict
 * options first, then fallbacks. resolveAmbiguous then inverts this into a view-to-datasets
 * multimap. For a dataset matched by several views, it leaves out index-0 views unless all of them
 * are index 0.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealizedStep {
  private final ProtocolTemplate stepBuilder;
  private final Map priorities;

  public RealizedStep(List steps, Set options, int x, Map priorities) {
    // Validation runs first, so a MOST_RECENT tag fails with IllegalArgumentException before any
    // field is set.
    validateChronology(steps);

    this.stepBuilder = new ProtocolTemplate(steps, options, x);
    this.priorities = CollectionUtilities.finalMap(priorities);
  }

  @SuppressWarnings("unchecked")
  public List getSteps() {
    // With SINGLE_MONITOR among the options, only the first layout is returned, as a one-element
    // list, so the step list must not be empty in that case.
    if (getMatchedSets().contains(StepOption.SINGLE_MONITOR)) {
      return CollectionUtilities.finalList(new MonitorLayout[] { (MonitorLayout) stepBuilder.getSteps().get(0) });
    }
    return stepBuilder.getSteps();
  }

  public Set getMatchedSets() {
    return stepBuilder.getSupportedOptions();
  }

  public int getCount() {
    return stepBuilder.getX();
  }

  public int getPriority(StudyContext view) {
    // A view with no entry in the map has priority 0.
    if (!this.priorities.containsKey(view)) {
      return 0;
    }
    return (Integer) this.priorities.get(view);
  }

  public ListMultimap match(StudyMatchResult matchResult,
      KvCollectionAccess store,
      SeriesInfo viewOptions) {
    // matchAll keys by dataset so each dataset's candidate views can be counted before they are
    // inverted to view keys.
    final ImmutableListMultimap all = matchAll(matchResult, store, viewOptions);
    return resolveAmbiguous(all);
  }

  private ImmutableListMultimap matchAll(
      StudyMatchResult matchResult,
      KvCollectionAccess store,
      SeriesInfo viewOptions) {
    ImmutableListMultimap.Builder builder = ImmutableListMultimap.builder();

    // The hash set drops duplicate views, so a dataset is never put twice under the same view.
    Set<StudyContext> views = Sets.newHashSet(MammographyViews.getAllImages(this));
    for (final StudyContext view : views) {
      final ImmutableList<ImageSeries> datasets = matchDatasets(view, matchResult, store, viewOptions);
      for (final ImageSeries dataset : datasets) {
        builder.put(dataset, view);
      }
    }

    return builder.build();
  }

  private static ImmutableListMultimap resolveAmbiguous(ImmutableListMultimap multimap) {
    ImmutableListMultimap.Builder builder = ImmutableListMultimap.builder();

    for (final ImageSeries dataset : (Set<ImageSeries>) multimap.keySet()) {
      final ImmutableList list = multimap.get(dataset);
      if (list.size() == 1) {
        // this dataset can be assigned to only one view description
        final StudyContext view = (StudyContext) list.get(0);
        Log.trace(MessageFormat.format("Assigning dataset {0} to only matching view description {1}", dataset, view));
        builder.put(view, dataset);
      } else {
        Log.trace(MessageFormat.format("Dataset {0} matches view descriptions: ", dataset));
        // hasOnlyAnyViews also logs each candidate view, continuing the trace line above.
        final boolean allAnyViews = hasOnlyAnyViews(list);
        assignAll(dataset, list, builder, allAnyViews);
      }
    }

    return builder.build();
  }

  private static boolean hasOnlyAnyViews(ImmutableList list) {
    int maxIndex = 0;
    for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
      StudyContext view = (StudyContext) iterator.next();
      Log.trace("   " + view);

      if (view.getIndex() > maxIndex) {
        maxIndex = view.getIndex();
      }
    }

    // The largest index stays 0 only when no listed view has an index above 0; for example,
    // indices [0, 0] give true and [0, 2] give false.
    final boolean allAnyViews = (maxIndex == 0);
    return allAnyViews;
  }

  private static void assignAll(
      ImageSeries dataset,
      ImmutableList list,
      ImmutableListMultimap.Builder builder,
      boolean allViewsAreAny) {
    for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
      StudyContext view = (StudyContext) iterator.next();
      // A dataset matching views with indices 0, 1 and 2 goes to views 1 and 2 only; if all three
      // had index 0, it would go to each of them.
      if (view.getIndex() != 0 || allViewsAreAny) {
        builder.put(view, dataset);
      }
    }

    if (allViewsAreAny) {
      Log.trace("> assigning it to all matched views.");
    } else {
      Log.trace("> assigning it to all matched views, except 'Any' views.");
    }
  }

  private static ImmutableList matchDatasets(
      final StudyContext view,
      StudyMatchResult matchResult,
      KvCollectionAccess store,
      SeriesInfo viewOptions) {
    assert !(store instanceof GeneralSeriesLoader);
    ChronologyTag chronology = view.getSource();
    // Throws IllegalStateException rather than resolving MOST_RECENT to a study.
    if (chronology == PriorKeys.MOST_RECENT) {
      throw new IllegalStateException("Cannot have MOST_RECENT chronology in realized steps");
    }

    final SessionStudy study = matchResult.getStudyFor(chronology);
    // With no study for this chronology, the view matches nothing.
    if (study == null) {
      return ImmutableList.of();
    }

    final Collection series = store.getEntriesForItem(study);
    final ImmutableList images = MammographyViews.imagesOf(study);

    ImmutableList matches = filterMatches(view, images, series, viewOptions, false);
    // Fallback options are tried only when strict matching finds nothing, so the two kinds of
    // match are never mixed.
    if (matches.isEmpty()) {
      matches = filterMatches(view, images, series, viewOptions, true);
      if (!matches.isEmpty()) {
        Log.trace("Matched datasets to view " + view + " using fallback options.");
      }
    }

    return matches;
  }

  private static ImmutableList filterMatches(
      final StudyContext view,
      Collection images,
      final Collection series,
      SeriesInfo viewOptions,
      boolean useFallbacks) {
    final ImmutableList.Builder builder = ImmutableList.builder();

    for (final ImageSeries dataset : (Collection<ImageSeries>) images) {
      // Reslice series are never matched to a view.
      if (!MprUtils.isReslice(dataset)
          && view.accepts(new ViewContext(dataset), series, viewOptions, useFallbacks)) {
        builder.add(dataset);
      }
    }

    return builder.build();
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder();
    // Output looks like "RealizedStep 1b6d3586: 2x1 S1 T1, S2 T2; 1x1 S3 T3". It gives the
    // identity hash, then each layout's grid rows x columns, then each view's source and dataset
    // type.
    out.append("RealizedStep ").append(Integer.toHexString(System.identityHashCode(this))).append(": ");

    for (final Iterator iterator = getSteps().iterator(); iterator.hasNext();) {
      MonitorLayout step = (MonitorLayout) iterator.next();
      out
          .append(step.getGrid().getRowCount())
          .append("x")
          .append(step.getGrid().getColumnCount());

      for (final Iterator datasetIterator = step.getDatasets().iterator(); datasetIterator.hasNext();) {
        StudyContext view = (StudyContext) datasetIterator.next();
        out.append(" ").append(view.getSource());
        out.append(" ").append(view.getDatasetType());
        if (datasetIterator.hasNext()) {
          out.append(",");
        }
      }

      if (iterator.hasNext()) {
        out.append("; ");
      }
    }

    return out.toString();
  }

  /**
   * Checks every view of every layout and throws IllegalArgumentException at the first MOST_RECENT
   * tag.
   */
  private static void validateChronology(List list) {
    for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
      MonitorLayout step = (MonitorLayout) iterator.next();
      for (final Iterator datasetIterator = step.getDatasets().iterator(); datasetIterator.hasNext();) {
        StudyContext view = (StudyContext) datasetIterator.next();
        if (view.getSource() == PriorKeys.MOST_RECENT) {
          throw new IllegalArgumentException("Invalid chronology tag for a RealizedStep: " + view);
        }
      }
    }
  }
}
