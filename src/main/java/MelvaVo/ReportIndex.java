/*
 * Builds lookup tables for one CadResult. The constructor builds and filters a result tree, maps
 * each finding's image identifier to a subtree filtered for that image, picks a mark factory from
 * the manufacturer and mark style, and indexes the context's first and second code lists by
 * referenced image. Lookups for unknown images return an empty set or a shared root node rather
 * than null. Each map passes through CollectionUtilities.finalMap once filled, and this class
 * never changes it afterwards.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.viewer.mammocad.model.DeviceManufacturer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ReportIndex
{
    /**
     * Static, so one fallback node is shared by every instance.
     */
    private static final TreeNode rootNode = new TreeNode("root");

    private final Map nodeByImage;
    private final Map referencingByImage;
    private final Map referencedByImage;
    private final CadMarkFactory markFactory;
    private final DeviceManufacturer manufacturer;

    public ReportIndex(final CadResult mResult)
    {
        // The tree is built first because both the node map and the mark factory read it.
        final TreeNode mRootNode = buildTree(mResult);

        nodeByImage = buildNodeMap(mResult, mRootNode);
        markFactory = createMarkFactory(mResult, mRootNode);

        final FindingContext mScreening = mResult.getContext();
        referencingByImage = indexByImage(mScreening.getFirstCodes());
        referencedByImage = indexByImage(mScreening.getSecondCodes());

        manufacturer = mResult.getManufacturer();
    }

    /**
     * Example: finding A references images 1 and 2 and finding B references image 2, giving {1:
     * {A's code}, 2: {A's code, B's code}}. Repeated codes for one image collapse in the HashSet.
     */
    private static Map indexByImage(final List findings)
    {
        final Map index = new HashMap();

        for (final Iterator i = findings.iterator(); i.hasNext();)
        {
            final CadDetection finding = (CadDetection)i.next();

            for (final Iterator j = finding.getReferencedImages().iterator(); j.hasNext();)
            {
                final ReferencedImageIdentifier image = (ReferencedImageIdentifier)j.next();

                Set s = (Set)index.get(image);
                if (s == null)
                {
                    s = new HashSet();
                    index.put(image, s);
                }

                s.add(finding.getCode());
            }
        }

        return CollectionUtilities.finalMap(index);
    }

    public Set getReferencing(final ReferencedImageIdentifier image)
    {
        final Set found = (Set)referencingByImage.get(image);
        // The empty-set fallback cannot be modified, so callers must not add to the result.
        return (found == null) ? Collections.EMPTY_SET : found;
    }

    public Set getReferenced(final ReferencedImageIdentifier image)
    {
        final Set found = (Set)referencedByImage.get(image);
        return (found == null) ? Collections.EMPTY_SET : found;
    }

    public TreeNode getNode(final ReferencedImageIdentifier image)
    {
        final TreeNode result = (TreeNode)nodeByImage.get(image);
        return (result == null) ? rootNode : result;
    }

    public CadMarkFactory getMarkFactory()
    {
        return markFactory;
    }

    public DeviceManufacturer getManufacturer()
    {
        return manufacturer;
    }

    private static TreeNode buildTree(final CadResult mResult)
    {
        final TreeNode mRootNode = ResultTreeBuilder.build(mResult);

        // Both filters work on the same tree in place: the referenced-image filter with the second
        // codes runs first, then the recommendations with the first codes.
        ReferencedImageFilter.filter(mResult.getContext().getSecondCodes(), mRootNode);
        OperationPointsFilter.applyRecommendations(mResult.getContext().getFirstCodes(), mRootNode);

        return mRootNode;
    }

    private static Map buildNodeMap(final CadResult mResult, final TreeNode mRootNode)
    {
        final Map nodeByImage = new HashMap();

        for (final Iterator i = mResult.getFindings().iterator(); i.hasNext();)
        {
            final ImageReference reference = (ImageReference)i.next();

            // When two findings share an image identifier, the later one's subtree replaces the
            // earlier one's.
            nodeByImage.put(reference.getImageIdentifier(), IdentifierNodeFilter.filterWithIdentifier(mRootNode, reference.getImageIdentifier()));
        }

        return CollectionUtilities.finalMap(nodeByImage);
    }

    private static CadMarkFactory createMarkFactory(final CadResult mResult, final TreeNode mRootNode)
    {
        // R2_Technology picks a factory by mark style; iCAD and Siemens share GenericMarkFactory;
        // any other manufacturer is logged.
        switch (mResult.getManufacturer())
        {
            case R2_Technology:
                switch (MarkStyleResolver.getMarkStyle(mRootNode))
                {
                    case RIGHT_ON:
                        return new RightOnMarkFactory();

                    case PEER_VIEW:
                        return new PeerViewMarkFactory();
                }

                break;
            case iCAD:
                return new GenericMarkFactory();

            case Siemens:
                return new GenericMarkFactory();
            default:
                Log.warning("Cannot detect Cad Mark Factory of manufacturer " + mResult.getManufacturer().getIdString() + " for report " + mResult.getSopInstanceUid());
        }
        // Reached for unhandled manufacturers, so getMarkFactory can return null.
        return null;
    }
}
