/*
 * Prunes a tree of CAD findings during a walk. Axes and leaves marked not for presentation are
 * removed. Single-image finding groups are removed when their operating point is above the
 * recommended point for their code. applyRecommendations builds the code-to-point map from CAD
 * detections and starts the walk, and each exited node is walked again by a SeriesProcessor.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OperationPointsFilter extends ElementTreeWalker
{
	public static void applyRecommendations(List cadResults, TreeNode node)
    {
        Map map = new HashMap();
        for(Iterator iterator = cadResults.iterator(); iterator.hasNext();)
        {
            CadDetection result = (CadDetection)iterator.next();
            // A later detection with the same code overwrites the earlier entry.
            map.put(result.getCode(), result.getOperatingPoint().getValue());
        }

        OperationPointsFilter filter = new OperationPointsFilter(map);
        filter.walk(node);
    }

    public OperationPointsFilter(Map recommendedOperationPointsByType)
    {
        if(recommendedOperationPointsByType == null)
        {
            throw new IllegalArgumentException("recommendedOperationPointsByType cannot be null.");
        } else
        {
            operationPointsByType = CollectionUtilities.finalMap(recommendedOperationPointsByType);
            return;
        }
    }

    @Override
    public void onNodeExit(TreeNode node)
    {
        (new SeriesProcessor()).walk(node);
    }

    @Override
    public boolean shouldDescendAxis(RenderingIntentSequence axis)
    {
        if(axis.getModifier().isNotForPresentation())
        {
            currentNode.removeFromParent();
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public boolean shouldDescendGroup(CadSingleImageFinding group)
    {
        // A removed group is not descended. Surviving calcification cluster groups are not
        // descended either, so their children are never filtered.
        if(isOperationPointAllowed(group.getModifier(), group.getCodeSequence()))
        {
            currentNode.removeFromParent();
            return false;
        } else
        {
            return !(group instanceof CalcificationClusterFinding);
        }
    }

    @Override
    public boolean shouldDescendLeaf(PresentationData leaf)
    {
        if(leaf.getRenderingIntent().isNotForPresentation())
        {
            currentNode.removeFromParent();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returns true when the group should be removed. Required presentation keeps the group and
     * not-for-presentation removes it. Otherwise the group is removed only if its code has a
     * recommendation and its own operating point exceeds it; e.g. with a recommendation of 50, a
     * group at 60 is removed and a group at 50 stays.
     */
    private boolean isOperationPointAllowed(PresentationCode code, CodeSequence type)
    {
        if(code.isPresentationRequired())
            return false;
        if(code.isNotForPresentation())
            return true;
        Integer operationPoint = (Integer)operationPointsByType.get(type);
        if(operationPoint == null)
            return false;
        if(code.getOperatingPoint() == null)
            return false;
        else
            return code.getOperatingPoint().intValue() > operationPoint.intValue();
    }

    private final Map operationPointsByType;
}
