/*
 * Splits a full turn among the top-level, non-primary menu elements and records each one's angular
 * range in radians, counted from 0. computePieMenuSlices first gets one step per segment from
 * calculateStepRadian. It then walks the same elements in order, giving each a slice of step times
 * its sub-slice count. A pie-menu element also gets one sub-slice per primary item, one step wide
 * each, laid side by side from the parent's start angle.
 */
package GuiUtilities.Util.RadialMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PieMenuSlice
{

    private final double mSliceStart;
    private final double mSliceAngleExtent;
    private final PieMenuElement mElement;
    /**
     * Stored as given, not copied; leaf sub-slices get Collections.EMPTY_LIST, which is immutable.
     */
    private final List mSubSLices;

    public PieMenuSlice(double sliceStart, double sliceRadian, PieMenuElement element, List subSlices)
    {
        mSliceStart = sliceStart;
        mSliceAngleExtent = sliceRadian;
        mElement = element;
        mSubSLices = subSlices;
    }

    public double getSliceStartAngle()
    {
        return mSliceStart;
    }

    public double getSliceAngleExtent()
    {
        return mSliceAngleExtent;
    }

    public List getSubSlices()
    {
        return mSubSLices;
    }

    public PieMenuElement getElement()
    {
        return mElement;
    }

    /**
     * Example: element A with count 1 and pie menu B with count 3 give 4 segments and a step of
     * π/2. A spans 0 to π/2, and B starts at π/2 with extent 3π/2, its items starting at π/2, π
     * and 3π/2. Primary elements are skipped here exactly as in calculateStepRadian, so the
     * top-level extents add up to 2π.
     */
    public static List computePieMenuSlices(List pieMenuElements)
    {
        double stepFornt = calculateStepRadian(pieMenuElements);
        double curFront = 0.0;

        List slices = new ArrayList();

        for (Iterator iter = pieMenuElements.iterator(); iter.hasNext(); )
        {
            PieMenuElement element = (PieMenuElement)iter.next();

            if (element.isPrimary())
            {
                continue;
            }

            List subSlices = new ArrayList();

            if (element.isPieMenu())
            {
                double subCurFornt = curFront;
                // The number of sub-slices follows getPrimaryItems, while the parent's width
                // follows getSubSliceCount.
                for (Iterator iterator = element.getPrimaryItems().iterator(); iterator.hasNext(); )
                {
                    PieMenuElement subSubElement = (PieMenuElement)iterator.next();
                    subSlices.add(new PieMenuSlice(subCurFornt, stepFornt, subSubElement, Collections.EMPTY_LIST));
                    subCurFornt = subCurFornt + stepFornt;

                }
            }

            slices.add(new PieMenuSlice(curFront, stepFornt * element.getSubSliceCount(), element, subSlices));
            curFront = curFront + stepFornt * element.getSubSliceCount();
        }

        return slices;
    }

    private static double calculateStepRadian(List pieMenuElements)
    {
        int segmentCount = 0;
        for (Iterator iter = pieMenuElements.iterator(); iter.hasNext(); )
        {
            PieMenuElement element = (PieMenuElement)iter.next();
            if (element.isPrimary())
            {
                continue;
            }

            segmentCount += element.getSubSliceCount();
        }
        return 2 * Math.PI / segmentCount;
    }
}
