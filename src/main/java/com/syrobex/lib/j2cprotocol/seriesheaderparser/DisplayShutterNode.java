/*
 * Builds a DisplayShutter from a shutter element rooted at depth 4. Depth-4 values are saved as
 * simple tags on this node. The SHAPE, CENTEROFCIRCULARSHUTTER and VERTICESOFPOLYGONALSHUTTER
 * lists each get their own ListNode, which is created when that element is entered and fed the
 * values found one level deeper. After parsing, getImageShutter reads the shape list and then
 * fills in rectangular, circular and polygonal parameters only for the shapes that list names.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

import java.util.List;

public class DisplayShutterNode extends TagNode {

    private static final int SHUTTER_NODE_DEPTH = 4;
    private ListNode mShapeNode;
    private ListNode mCircleCentre;
    private ListNode mPolygonalVertices;

    public DisplayShutterNode() {
        super(SHUTTER_NODE_DEPTH);
    }

    @Override
    public void processTagValue(String[] tagPath, int depth, String value) {
        // This is the parent of the current tag. For a depth-5 value whose tagPath ends in
        // CENTEROFCIRCULARSHUTTER, COORD, tagKey is CENTEROFCIRCULARSHUTTER, so the value goes to
        // mCircleCentre.
        String tagKey = tagPath[depth - 2];
        switch (depth) {
        case 4:
            // Direct children such as the edges, the radius and PRESENTATIONVALUE become simple
            // tags that the setters read later.
            saveSimpleTag(tagPath, depth, value);
            break;
        case 5:
            if (tagKey.equals("SHAPE")) {
                mShapeNode.processTagValue(tagPath, depth, value);
            } else if (tagKey.equals("CENTEROFCIRCULARSHUTTER")) {
                mCircleCentre.processTagValue(tagPath, depth, value);
            } else if (tagKey.equals("VERTICESOFPOLYGONALSHUTTER")) {
                mPolygonalVertices.processTagValue(tagPath, depth, value);
            }
            break;
        default:
            // Values shallower than 4 or deeper than 5 are dropped.
            break;
        }
    }

    @Override
    public void nodeEntered(String[] tagPath, int depth) {
        // Only entries directly under the shutter create lists, so entering a depth-5 COORD item
        // does nothing here.
        if (SHUTTER_NODE_DEPTH != depth) {
            return;
        }
        if (tagPath[depth - 1].equals("SHAPE")) {
            mShapeNode = new ListNode("SHAPE");
        } else if (tagPath[depth - 1].equals("CENTEROFCIRCULARSHUTTER")) {
            mCircleCentre = new ListNode("COORD");
        } else if (tagPath[depth - 1].equals("VERTICESOFPOLYGONALSHUTTER")) {
            mPolygonalVertices = new ListNode("COORD");
        }
    }

    public DisplayShutter getImageShutter() throws SeriesHeaderMissingValueException {
        // With no shape list or no shape items there is no shutter, and null is returned instead
        // of throwing.
        if (mShapeNode == null || mShapeNode.getItems() == null) {
            return null;
        } else {
            DisplayShutter shutter = new DisplayShutter(mShapeNode.getItems(), getPresentationValue());
            // Each setter checks the shape list itself, so shapes that are not listed are left
            // untouched.
            setRectangularShutter(shutter);
            setCircularShutter(shutter);
            setPolygonalShutter(shutter);
            return shutter;
        }
    }

    private Integer getPresentationValue() {
        String strPresentValue = getSimpleTag("PRESENTATIONVALUE");
        Integer presentectationValue = null;
        if (strPresentValue != null) {
            // A non-numeric PRESENTATIONVALUE throws NumberFormatException here, and
            // getImageShutter does not convert it.
            presentectationValue = new Integer(strPresentValue);
        }
        return presentectationValue;
    }

    private void setRectangularShutter(DisplayShutter shutter) throws SeriesHeaderMissingValueException {
        if (!shutter.getShutterShapes().contains("RECTANGULAR")) {
            return;
        }
        try {
            shutter.setRectangularShutter(Integer.parseInt(getSimpleTag("LEFTVERTICALEDGE")),
                    Integer.parseInt(getSimpleTag("RIGHTVERTICALEDGE")),
                    Integer.parseInt(getSimpleTag("UPPERHORIZONTALEDGE")),
                    Integer.parseInt(getSimpleTag("LOWERHORIZONTALEDGE")));
        } catch (NumberFormatException nfx) {
            throw new SeriesHeaderMissingValueException("Could not parse rectangular shutter parameters"
                    + nfx.toString());
            // Any missing value will throw a NumberFormatException
        }
    }

    private void setCircularShutter(DisplayShutter shutter) throws SeriesHeaderMissingValueException {
        if (!shutter.getShutterShapes().contains("CIRCULAR")) {
            return;
        }
        try {
            List shutterItems = getCircleCentreItems();
            // The first centre item is taken as x and the second as y, and setCircularShutter
            // receives y before x, then the radius.
            int xCentre = Integer.parseInt((String) shutterItems.get(0));
            int yCentre = Integer.parseInt((String) shutterItems.get(1));
            shutter.setCircularShutter(yCentre, xCentre,
                    Integer.parseInt(getSimpleTag("RADIUSOFCIRCULARSHUTTER")));
        } catch (NumberFormatException nfx) {
            throw new SeriesHeaderMissingValueException("Could not parse circular shutter parameters"
                    + nfx.toString());
            // Any missing value will throw a NumberFormatException
        }
    }

    private List getCircleCentreItems() throws SeriesHeaderMissingValueException {
        if (mCircleCentre == null) {
            throw new SeriesHeaderMissingValueException("Could not parse circular centre");
        } else {
            List centres = mCircleCentre.getItems();
            // A centre must hold exactly two coordinates, for example ["120", "80"], and any other
            // count is reported as missing.
            if (centres == null || centres.size() != 2) {
                throw new SeriesHeaderMissingValueException("Could not parse circular centre");
            }
            return centres;
        }
    }

    private void setPolygonalShutter(DisplayShutter shutter) throws SeriesHeaderMissingValueException {
        if (!shutter.getShutterShapes().contains("POLYGONAL")) {
            return;
        }
        // XmlSeriesHeaderUtils.getIntVector converts the vertex strings to ints, and a missing
        // list throws before any conversion.
        shutter.setPolygonalShutter(XmlSeriesHeaderUtils.getIntVector(getPolygonalVerticeItems()));
    }

    private List getPolygonalVerticeItems() throws SeriesHeaderMissingValueException {
        if (mPolygonalVertices == null || mPolygonalVertices.getItems() == null) {
            throw new SeriesHeaderMissingValueException("Could not parse polygon vertices, not vertices found");
        } else {
            return mPolygonalVertices.getItems();
        }
    }
}
