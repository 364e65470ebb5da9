/*
 * Builds a display tree from a CAD result. A "RootNode" root holds one node per referenced study.
 * Each study node lists its single-image findings and then one node per composite-feature group.
 * Calcification clusters are expanded recursively into their member groups.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.Iterator;
import java.util.List;

public class ResultTreeBuilder
{
	public static TreeNode build(CadResult result)
	{
		TreeNode root = new TreeNode("RootNode");
		List references = result.getReferences();
		for( Iterator i = references.iterator(); i.hasNext();)
		{
			PresentationData pd = (PresentationData)i.next();
			TreeNode studyNode = buildStudyNode(pd);
			root.addChild(studyNode);
		}
		return root;
	}

	private static TreeNode buildStudyNode(PresentationData studyData)
	{
		// Children are added in a fixed order: all image findings first, then the
		// composite-feature groups.
		TreeNode studyNode = new TreeNode(studyData);
		List imageFindings = studyData.getImageFindings();
		for( Iterator iterator = imageFindings.iterator(); iterator.hasNext();)
		{
			CadSingleImageFinding item = (CadSingleImageFinding)iterator.next();
			TreeNode itemNode = buildItemNode(item);
			studyNode.addChild(itemNode);
		}
		List compositeFeatures = studyData.getCompositeFeatures();
		for( Iterator i = compositeFeatures.iterator(); i.hasNext();)
		{
			RenderingIntentSequence sequence = (RenderingIntentSequence)i.next();
			studyNode.addChild(buildGroupNode(sequence));
		}
		return studyNode;
	}

	private static TreeNode buildItemNode(CadSingleImageFinding item)
	{
		TreeNode itemNode = new TreeNode(item);
		// The code sequence is compared by identity with the shared constant. Only a match is cast
		// to CalcificationClusterFinding and given child nodes.
		if( item.getCodeSequence() == CodeSequences.CalcificationCluster)
		{
			CalcificationClusterFinding group = (CalcificationClusterFinding)item;
			List subItems = group.getMembers();
			for( Iterator i = subItems.iterator(); i.hasNext();)
			{
		        CalcificationGroup subItem = (CalcificationGroup)i.next();
				// Members go through the same method, so a member carrying the cluster code is
				// expanded a further level.
				TreeNode subItemNode = buildItemNode(subItem);
				itemNode.addChild(subItemNode);
			}
		}
		return itemNode;
	}

	private static TreeNode buildGroupNode(RenderingIntentSequence group)
	{
		TreeNode groupNode = new TreeNode(group);
		List groupItems = group.getFindings();
		for(Iterator i = groupItems.iterator(); i.hasNext();)
		{
			// Group findings are built like top-level findings, so clusters inside a group are
			// expanded as well.
			groupNode.addChild(buildItemNode((CadSingleImageFinding)i.next()));			
		}
		return groupNode;
	}
}
