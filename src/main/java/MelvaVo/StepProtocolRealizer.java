/*
 * Turns a protocol template into at most one realized step by mapping each dataset predicate of
 * each monitor layout onto a study. It first picks the study that satisfies the most MOST_RECENT
 * predicates. Then, for each predicate, it tries the predicate and its fallback items in order,
 * keeps the first that matches at least one image and records that match count. If any predicate
 * is linked but none of the linked ones maps, or if none is linked and no CURRENT predicate maps,
 * the result is an empty list; otherwise it is a one-element list holding a RealizedStep.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import DataStructures.Pair;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StepProtocolRealizer
  implements ViewResultProvider
{

  public List realizeSteps(List candidates, ProtocolTemplate proto, StudyMatchResult studies, KvCollectionAccess veneer, SeriesInfo info)
  {
    long t1 = System.currentTimeMillis();
    StudyComparisonUtil.requireCurrentStudy(studies);
    List steps = new ArrayList();
    // When any predicate is linked, success depends only on a linked predicate being mapped;
    // otherwise it depends on a non-linked CURRENT predicate being mapped.
    boolean canLinkStudies = false;
    boolean linkStudyMapped = false;
    boolean currentStudyMapped = false;
    ChronologyTag best = findBestSource(proto, studies, veneer, info);
    Map scores = Maps.newHashMap();
    for (Iterator layoutItr = proto.getSteps().iterator(); layoutItr.hasNext();)
    {
      MonitorLayout layout = (MonitorLayout)layoutItr.next();
      List list = new ArrayList();
      for (Iterator predicateItr = layout.getDatasets().iterator(); predicateItr.hasNext();)
      {
        StudyContext predicate = (StudyContext)predicateItr.next();
        Pair match = matchFirstCandidate(predicate, proto.getItems(predicate), best, studies, veneer, info);
        StudyContext mapped = match != null ? (StudyContext)match.getFirst() : null;
        int score = match != null ? ((Integer)match.getSecond()).intValue() : 0;
        if (predicate.isLinked())
        {
          canLinkStudies = true;
          linkStudyMapped |= mapped != null;
        } else
        if (mapped != null && predicate.getSource() == PriorKeys.CURRENT)
          currentStudyMapped = true;
        // Unmatched predicates still stay in the layout with score 0: a MOST_RECENT one is bound
        // to the best study, and any other is kept as given.
        if (mapped == null)
        {
          if (predicate.getSource() == PriorKeys.MOST_RECENT)
            mapped = applySource(predicate, best);
          else
            mapped = predicate;
        }
        list.add(mapped);
        // Scores are keyed by the mapped context, so if two mapped contexts are equal as keys, the
        // later score overwrites the earlier.
        scores.put(mapped, Integer.valueOf(score));
      }
      steps.add(new GridLayoutDescriptor(layout.getGrid(), list));
    }

    if (canLinkStudies)
    {
      if (!linkStudyMapped)
        return ImmutableList.of();
    } else
    if (!currentStudyMapped)
      return ImmutableList.of();
    DebugUtilities.printDebug((new StringBuilder()).append("BasicStepProtocolRealizer ").append(" takes ").append(System.currentTimeMillis() - t1).append(" ms ").append("to realise step ").append(proto.getX()).toString());
    return CollectionUtilities.finalList(new RealizedStep[] {
      new RealizedStep(steps, proto.getSupportedOptions(), proto.getX(), scores)
    });
  }

  private static ChronologyTag findBestSource(ProtocolTemplate proto, StudyMatchResult studies, KvCollectionAccess veneer, SeriesInfo info)
  {
    // Stays CURRENT when no study scores above zero. Only a strictly higher count replaces best,
    // so ties keep the earlier study, e.g. counts 2, 2, 1 pick the first.
    ChronologyTag best = PriorKeys.CURRENT;
    int bestCount = 0;
    for (Iterator studyItr = studies.getStudies().iterator(); studyItr.hasNext();)
    {
      ChronologyTag study = (ChronologyTag)studyItr.next();
      int count = 0;
      for (Iterator layoutItr = proto.getSteps().iterator(); layoutItr.hasNext();)
      {
        MonitorLayout layout = (MonitorLayout)layoutItr.next();
        Iterator predicateItr = layout.getDatasets().iterator();
        do
        {
          if (!predicateItr.hasNext())
            break;
          StudyContext predicate = (StudyContext)predicateItr.next();
          if (predicate.getSource() == PriorKeys.MOST_RECENT && matches(predicate, studies.getStudyFor(study), veneer, info))
            count++;
        } while (true);
      }

      if (count > bestCount)
      {
        best = study;
        bestCount = count;
      }
    }

    return best;
  }

  private static Pair matchFirstCandidate(StudyContext predicate, List fallbacks, ChronologyTag best, StudyMatchResult studies, KvCollectionAccess veneer, SeriesInfo info)
  {
    // The predicate itself is tried first, then the fallbacks in the given order; the first with a
    // positive count wins.
    List priorities = Lists.newArrayList(new StudyContext[] {
      predicate
    });
    priorities.addAll(fallbacks);
    for (Iterator priorityItr = priorities.iterator(); priorityItr.hasNext();)
    {
      StudyContext candidate = (StudyContext)priorityItr.next();
      ChronologyTag priority = candidate.getSource();
      // MOST_RECENT is resolved to the best study before matching, and the returned context is
      // rebound to that study.
      if (priority == PriorKeys.MOST_RECENT)
        priority = best;
      int count = countMatchesWithFallback(candidate, studies.getStudyFor(priority), veneer, info);
      if (count > 0)
        return Pair.newPair(applySource(candidate, priority), Integer.valueOf(count));
    }

    return null;
  }

  private static StudyContext applySource(StudyContext predicate, ChronologyTag source)
  {
    return OverrideViewDescription.withDataSource(predicate, source);
  }

  private static boolean matches(StudyContext predicate, SessionStudy study, KvCollectionAccess veneer, SeriesInfo info)
  {
    return countMatchesWithFallback(predicate, study, veneer, info) > 0;
  }

  private static int countMatchesWithFallback(StudyContext predicate, SessionStudy study, KvCollectionAccess veneer, SeriesInfo info)
  {
    // A source with no study gives 0, so such candidates are skipped by the callers.
    if (study == null)
      return 0;
    Collection tokens = veneer.getEntriesForItem(study);
    List targets = MammographyUtil.collectImages(veneer, study);
    // First counts with strict set to false and only retries with strict set to true when that
    // finds nothing; e.g. 0 on the first pass and 2 on the second return 2.
    int dry = countMatches(predicate, tokens, targets, info, false);
    if (dry != 0)
    {
      return dry;
    } else
    {
      int hydrated = countMatches(predicate, tokens, targets, info, true);
      return hydrated;
    }
  }

  private static int countMatches(StudyContext predicate, Collection tokens, Collection targets, SeriesInfo info, boolean strict)
  {
    int count = 0;
    Iterator targetItr = targets.iterator();
    do
    {
      if (!targetItr.hasNext())
        break;
      ViewContext target = (ViewContext)targetItr.next();
      if (predicate.accepts(target, tokens, info, strict))
        count++;
    } while (true);
    return count;
  }

  @Override
  public List findMatches(List candidates, IntPoint proto, StudyMatchResult studies, KvCollectionAccess veneer, SeriesInfo info)
  {
    return realizeSteps(candidates, (ProtocolTemplate)proto, studies, veneer, info);
  }
}
