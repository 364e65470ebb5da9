/*
 * Lays out the extra mammography views of the current study as rows of four images and runs them
 * as protocol steps. The standard right and left MLO and CC views are removed first. The rest are
 * split into a lateral family and a craniocaudal family of view codes, and each family is ordered
 * as laterality pairs, with a blank placeholder for a view that has no partner. Each row takes the
 * next pair from each family and becomes a 4x2 step definition, and ProtocolStepRunner runs all
 * steps on a 1x1 grid. findMatches() is the ViewResultProvider entry point into this chain.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import DataStructures.Pair;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MammographyLayoutProtocol implements ViewResultProvider
{
    public MammographyLayoutProtocol()
    {
    }

    public List layoutMammoImages(List displaySets, LayoutStepKey orientation,
            StudyMatchResult ranker, KvCollectionAccess provider, SeriesInfo options)
    {
        // Only the current study is passed to collectViews, as a one-element list.
        final SessionStudy study = StudyComparisonUtil.requireCurrentStudy(ranker);
        final Collection notCurrentStudy = MammographyViewUtil.collectViews(CollectionUtilities.finalList(study), provider);
        // These four views are taken out, so only views beyond the standard set reach the layout.
        final Set standardCodes = CollectionUtilities.finalSet(MammographyViewKeys.rightMlo,
                MammographyViewKeys.leftMlo, MammographyViewKeys.rightCc, MammographyViewKeys.leftCc);
        final Collection notStandardOrExpectedViews = CollectionUtilities.removeAll(notCurrentStudy,
                standardCodes);
        List steps = ProtocolStepRunner.runAllSteps(buildDisplayItems(orientation,
                        MammographyLayoutProtocol.pairMammographyViews(notStandardOrExpectedViews,
                                orientation.getOrientation())), ranker, provider, options,
                new Grid(1, 1));
        return steps;
    }

    /**
     * Each row becomes one step through a planner created for the key's orientation, using the
     * key's count.
     */
    protected List buildDisplayItems(LayoutStepKey key, List layoutRows)
    {
        ProtocolStepBuilder planner = ProtocolStepBuilder.create(key.getOrientation());
        List entriesList = new ArrayList();
        for (Iterator rowItr = layoutRows.iterator(); rowItr.hasNext(); )
        {
            KeyedSet views = (KeyedSet) rowItr.next();
            IntPoint displaySet = planner.createStep(views, key.getCount());
            entriesList.add(displaySet);
        }
        return CollectionUtilities.filterOut(entriesList, null);
    }

    /**
     * Views with codes in neither family list are dropped. The loop steps by two, and each row
     * takes indexes i and i+1 from both lists, filling gaps with blankUnpaired. For example, 4
     * lateral views and 2 CC-family views give two rows: (lat0, lat1, cc0, cc1) and (lat2, lat3,
     * blank, blank).
     */
    public static List pairMammographyViews(Collection allViews,
            AnatomicalOrientation orientation)
    {
        List rowEntries = new ArrayList();
        allViews = CollectionUtilities.sort(allViews,
                MammographyLayoutPlanner.viewComparator());
        List lateralViews = orderViewsByCode(orientation, allViews, MammographyViewCode.MLO,
                MammographyViewCode.ML, MammographyViewCode.LM, MammographyViewCode.LMO,
                MammographyViewCode.SIO);
        List cephMlViews = orderViewsByCode(orientation, allViews, MammographyViewCode.CC,
                MammographyViewCode.FB, MammographyViewCode.XCC, MammographyViewCode.XCCL,
                MammographyViewCode.XCCM, MammographyViewCode.CV);
        // The loop runs while either list still has an element at i, so the longer list sets the
        // number of rows.
        for (int i = 0; i < lateralViews.size() || i < cephMlViews.size(); i += 2)
        {
            MammographyViewChronologyKey a = i < lateralViews.size() ? (MammographyViewChronologyKey) lateralViews
                    .get(i) : MammographyViewKeys.blankUnpaired;
            MammographyViewChronologyKey b = i + 1 < lateralViews.size() ? (MammographyViewChronologyKey) lateralViews
                    .get(i + 1) : MammographyViewKeys.blankUnpaired;
            MammographyViewChronologyKey c = i < cephMlViews.size() ? (MammographyViewChronologyKey) cephMlViews
                    .get(i) : MammographyViewKeys.blankUnpaired;
            MammographyViewChronologyKey d = i + 1 < cephMlViews.size() ? (MammographyViewChronologyKey) cephMlViews
                    .get(i + 1) : MammographyViewKeys.blankUnpaired;
            KeyedSet row = combineFourViews(a, b, c, d);
            rowEntries.add(row);
        }
        return rowEntries;
    }

    /**
     * Codes are handled in the given order, each adding its own laterality pairs. Views left
     * unpaired by every code are then paired again across codes. Only views still without a
     * partner become orphans, each placed next to a blank.
     */
    private static List orderViewsByCode(AnatomicalOrientation orientation, Collection sortedViews,
            MammographyViewCode... viewCodeList)
    {
        Pair p = getLateralityPair(orientation);
        List answer = new ArrayList();
        List unmatched = new ArrayList();
        for (MammographyViewCode code : viewCodeList)
        {
            Set sortedOfType = filterByView(sortedViews, code);
            List sortedPairs = pairByLaterality((ImageLaterality) p.getFirst(),
                    (ImageLaterality) p.getSecond(), sortedOfType);
            answer.addAll(sortedPairs);
            unmatched.addAll(CollectionUtilities.removeAll(sortedOfType, sortedPairs));
        }
        answer.addAll(pairByLaterality((ImageLaterality) p.getFirst(),
                (ImageLaterality) p.getSecond(), unmatched));
        Collection orphans = CollectionUtilities.removeAll(unmatched, answer);
        // Views left without a partner get a blank on the side of the missing laterality
        boolean orphansStartsWithSecond = !orphans.isEmpty()
                && ((MammographyViewChronologyKey) orphans.iterator().next()).getView().getLaterality() != p
                        .getFirst();
        for (Iterator orphanItr = orphans.iterator(); orphanItr.hasNext(); )
        {
            MammographyViewChronologyKey image = (MammographyViewChronologyKey) orphanItr.next();
            if (orphansStartsWithSecond)
                answer.add(MammographyViewKeys.blankUnpaired);
            answer.add(image);
            if (!orphansStartsWithSecond)
                answer.add(MammographyViewKeys.blankUnpaired);
        }
        return answer;
    }

    /**
     * Returns an alternating primary/secondary list. First, each primary view is matched with the
     * same view in the secondary laterality when the collection contains it. The leftover primary
     * and secondary views are then paired by index. Example: primary Right, input {R1, L1, R2, L3}
     * gives [R1, L1, R2, L3], where R1/L1 match exactly and R2/L3 are paired by position; any
     * extra leftovers are omitted.
     */
    private static List pairByLaterality(ImageLaterality primary, ImageLaterality secondary,
            Collection sortedOfType)
    {
        List result = new ArrayList();
        for (Iterator primaryItr = filterByLaterality(sortedOfType, primary).iterator(); primaryItr.hasNext();)
        {
            MammographyViewChronologyKey a = (MammographyViewChronologyKey) primaryItr.next();
            MammographyViewChronologyKey b = MammographyViewKeys.withLaterality(a, secondary);
            if (sortedOfType.contains(b))
            {
                result.add(a);
                result.add(b);
            }
        }
        Collection unmatched = CollectionUtilities.removeAll(sortedOfType, result);
        List orphansA = new ArrayList(filterByLaterality(unmatched, primary));
        List orphansB = new ArrayList(filterByLaterality(unmatched, secondary));
        for (int i = 0; i < orphansA.size() && i < orphansB.size(); ++i)
        {
            result.add(orphansA.get(i));
            result.add(orphansB.get(i));
        }
        return result;
    }

    private static Pair getLateralityPair(AnatomicalOrientation orientation)
    {
        // The first laterality fills the first slot of every pair: Right for VENTRAL, Left for any
        // other orientation.
        return orientation == AnatomicalOrientation.VENTRAL ? new Pair(ImageLaterality.Right,
                ImageLaterality.Left) : new Pair(ImageLaterality.Left, ImageLaterality.Right);
    }

    private static Set filterByView(Collection entries, MammographyViewCode view)
    {
        // LinkedHashSet keeps the sorted input order and drops duplicate keys.
        Set result = new LinkedHashSet();
        for (Iterator entryItr = entries.iterator(); entryItr.hasNext();)
        {
            MammographyViewChronologyKey viewEntry = (MammographyViewChronologyKey) entryItr.next();
            if (viewEntry.getView().getView() == view)
                result.add(viewEntry);
        }
        return result;
    }

    private static Set filterByLaterality(Collection entries, ImageLaterality laterality)
    {
        Set result = new LinkedHashSet();
        for (Iterator entryItr = entries.iterator(); entryItr.hasNext();)
        {
            MammographyViewChronologyKey viewEntry = (MammographyViewChronologyKey) entryItr.next();
            if (viewEntry.getView().getLaterality() == laterality)
                result.add(viewEntry);
        }
        return result;
    }

    private static KeyedSet combineFourViews(MammographyViewChronologyKey a, MammographyViewChronologyKey b,
            MammographyViewChronologyKey c, MammographyViewChronologyKey d)
    {
        // The four Alt standard keys come before the four row views, so every row step carries the
        // same standard slots.
        return StepDefinitionBuilder.withViews4x2(MammographyViewKeys.rightMloAlt,
                MammographyViewKeys.leftMloAlt, MammographyViewKeys.rightCcAlt,
                MammographyViewKeys.leftCcAlt, a, b, c, d).buildProtocol();
    }

    @Override
    public List findMatches(List displaySets, IntPoint orientation,
            StudyMatchResult ranker, KvCollectionAccess provider, SeriesInfo options)
    {
        // The orientation argument must be a LayoutStepKey; anything else throws
        // ClassCastException.
        return layoutMammoImages(displaySets, (LayoutStepKey) orientation, ranker, provider,
                options);
    }
}
