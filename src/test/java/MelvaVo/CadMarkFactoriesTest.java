/*
 * Builds a CAD result tree of findings on two images and checks the mark style the tree resolves
 * to. It then filters the tree to one image and counts the marks that each factory makes from what
 * is left. Findings are made by the finding helper, with or without a polyline outline.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.GraphicType;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A CAD result's marks: the mark style an R2 result has, the tree one image shows, and the marks
 * each style makes of it.
 */
class CadMarkFactoriesTest {
    /**
     * The two images share a SOP class UID and differ only in their instance UIDs.
     */
    private static final ReferencedImageIdentifier IMAGE1 = new ReferencedImageIdentifier("1.2.3.1", "1.2.840.10008.5.1.4.1.1.1.2");
    private static final ReferencedImageIdentifier IMAGE2 = new ReferencedImageIdentifier("1.2.3.2", "1.2.840.10008.5.1.4.1.1.1.2");

    @Test
    void marksOfOneImagePerStyle() {
        // The tree is root, then study, then three children: an outlined finding on IMAGE1, a
        // plain finding on IMAGE2, and a plain IMAGE1 cluster holding an outlined IMAGE1 finding.
        TreeNode root = new TreeNode("RootNode");
        TreeNode study = new TreeNode("study");
        root.addChild(study);
        study.addChild(finding(IMAGE1, true));
        study.addChild(finding(IMAGE2, false));
        TreeNode cluster = finding(IMAGE1, false);
        cluster.addChild(finding(IMAGE1, true));
        study.addChild(cluster);

        // The nested tree resolves to PEER_VIEW; a flat tree with one plain finding resolves to
        // RIGHT_ON.
        assertEquals(MarkStyle.PEER_VIEW, MarkStyleResolver.getMarkStyle(root));
        TreeNode plain = new TreeNode("RootNode");
        plain.addChild(finding(IMAGE1, false));
        assertEquals(MarkStyle.RIGHT_ON, MarkStyleResolver.getMarkStyle(plain));

        // Filtering to IMAGE1 drops the IMAGE2 finding. The study stays as the only child, holding
        // the outlined finding and the cluster.
        TreeNode shown = IdentifierNodeFilter.filterWithIdentifier(root, IMAGE1);
        assertEquals(1, shown.getChildren().size());
        assertEquals(2, shown.getChildren().get(0).getChildren().size());

        List rightOn = new RightOnMarkFactory().findItems(shown);
        assertEquals(2, rightOn.size());
        // The first right-on mark carries no outline.
        assertNull(((OutlineAnchor) rightOn.get(0)).getOutline());
        assertEquals(2, new PeerViewMarkFactory().findItems(shown).size());
        // The generic factory makes three marks: the two study children and the cluster's child.
        assertEquals(3, new GenericMarkFactory().findItems(shown).size());
        // Filtering the flat tree to IMAGE2 leaves no finding, so no marks.
        assertEquals(0, new GenericMarkFactory().findItems(IdentifierNodeFilter.filterWithIdentifier(plain, IMAGE2)).size());
    }

    private static TreeNode finding(ReferencedImageIdentifier image, boolean outlined) {
        // An outlined finding gets an empty polyline set; otherwise the outline is null.
        GraphicTypeSet outline = outlined ? new GraphicTypeSet(GraphicType.POLYLINE, Collections.EMPTY_LIST) : null;
        OutlineAnchor anchor = new OutlineAnchor(new Point2D.Double(10, 20), outline, image);
        return new TreeNode(new CadSingleImageFinding(CodeSequences.Finding, null, null, anchor));
    }
}
