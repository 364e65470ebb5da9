/*
 * Collects ultrasound region entries and turns them into UltrasoundRegion objects. Each REGION tag
 * that is entered starts a fresh TagNode at depth 5 and makes it current; the values that follow
 * are saved into that node, and getUltrasoundRegions later converts every collected node, leaving
 * out any that cannot be parsed.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.dicomtools.UltrasoundRegion;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SequenceOfUltrasoundRegionsNode
{

    /**
     * TagNode entries in the order their REGION tags were entered.
     */
    private final List mRegionTagNodes;
    private TagNode mCurrentTag;

    public SequenceOfUltrasoundRegionsNode()
    {
        mRegionTagNodes = new ArrayList();
    }
    
    public void nodeEntered(final String tagPath[], final int depth)
    {
        final String tag = tagPath[depth - 1];
        if (tag.equals("REGION"))
        {
            mCurrentTag = addRegionTagNode();
        }
    }

    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        // saveSimpleTag keeps the value only when depth is 5, the depth each region node is built
        // with; deeper or shallower values are dropped.
        mCurrentTag.saveSimpleTag(tagPath, depth, value);
    }


    private TagNode addRegionTagNode()
    {
        final TagNode tag = new TagNode(5);
        mRegionTagNodes.add(tag);
        return tag;
    }

    
    public List getUltrasoundRegions()
    {
        final List result = new ArrayList();
        for (final Iterator iterator = mRegionTagNodes.iterator(); iterator.hasNext();)
        {
            final UltrasoundRegion r = createUltrasoundRegion((TagNode) iterator.next());
            if (r != null)
            {
                result.add(r);
            }
        }
        // Regions that failed to parse are left out, so the list can be shorter than the number of
        // REGION tags; callers cannot modify it.
        return Collections.unmodifiableList(result);
    }

    public static UltrasoundRegion createUltrasoundRegion(final TagNode tagNode)
    {
        final String formatString = (String) tagNode.mSimpleTagMap.get("REGIONSPATIALFORMAT");
        final String xUnits = (String) tagNode.mSimpleTagMap.get("PHYSICALUNITSXDIRECTION");
        final String yUnits = (String) tagNode.mSimpleTagMap.get("PHYSICALUNITSYDIRECTION");
        final String xDelta = (String) tagNode.mSimpleTagMap.get("PHYSICALDELTAX");
        final String yDelta = (String) tagNode.mSimpleTagMap.get("PHYSICALDELTAY");
        final String minx = (String) tagNode.mSimpleTagMap.get("REGIONLOCATIONMINX0");
        final String miny = (String) tagNode.mSimpleTagMap.get("REGIONLOCATIONMINY0");
        final String maxx = (String) tagNode.mSimpleTagMap.get("REGIONLOCATIONMAXX1");
        final String maxy = (String) tagNode.mSimpleTagMap.get("REGIONLOCATIONMAXY1");
        UltrasoundRegion r = null;
        try
        {
            // Arguments are parsed left to right and the first failure abandons the rest. A value
            // missing from the map reaches Integer.parseInt or Long.parseLong as null and throws
            // NumberFormatException, or reaches Double.parseDouble and throws
            // NullPointerException; both cases are logged and give null.
            r = new UltrasoundRegion(Integer.parseInt(formatString), Integer.parseInt(xUnits),
                   Integer.parseInt(yUnits), Double.parseDouble(xDelta), Double.parseDouble(yDelta),
                   Long.parseLong(minx), Long.parseLong(miny), Long.parseLong(maxx), Long.parseLong(maxy));
        } catch (final NumberFormatException e)
        {
            DebugManager.getDefault().printException("The ultrasound region node contains a bad value", e);
            r = null;
        } catch (final NullPointerException e)
        {
            DebugManager.getDefault().printException("The ultrasound region node is missing a value", e);
            r = null;
        }
        return r;
    }
}
