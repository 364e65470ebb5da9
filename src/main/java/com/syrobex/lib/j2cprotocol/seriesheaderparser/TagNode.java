package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import java.util.HashMap;
import java.util.Map;

/**
 * Base node that stores leaf values sitting exactly at its own depth, keyed by the leaf tag name.
 */
public class TagNode
{
    /**
     * Stays null until the first value is saved; subclasses read it directly and must allow for
     * null.
     */
    public Map mSimpleTagMap;
    /**
     * Depth 3 is the first level below a root node at depth 2 under the document element.
     */
    public static final int BASE_DEPTH = 3;
    public final int mDepth;

    public TagNode(final int depth)
    {
        mDepth = depth;
    }

    public TagNode()
    {
        this(BASE_DEPTH);
    }

    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        saveSimpleTag(tagPath, depth, value);
    }

    /**
     * Called to indicate that this node has been encountered in the XML
     * 
     * @param tagPath
     *            an array of tags. Element 0 is the document's root tag, Element 1 is assumed to be the tag
     *            corresponding to the root node (e.g. SOPINSTANCE/IMAGE), and higher elements
     *            are child tags.
     * @param depth
     *            the depth of the newly entered node; tagPath[depth - 1] is its last tag
     */
    public void nodeEntered(final String tagPath[], final int depth)
    {

    }

    /**
     * Called to indicate that the last tag in the tag node has been encountered in the XML
     * 
     * @param tagPath
     *            an array of tags. Element 0 is the document's root tag, Element 1 is assumed to be the tag
     *            corresponding to the root node (e.g. SOPINSTANCE/IMAGE), and higher elements
     *            are child tags.
     * @param depth
     *            the depth of the node being left; tagPath[depth - 1] is its last tag
     */
    public void nodeLeft(final String tagPath[], final int depth)
    {

    }

    public void saveSimpleTag(final String tagPath[], final int depth, final String value)
    {
        // Values at any other depth are silently dropped; a repeated tag name overwrites the
        // earlier value.
        if (depth == mDepth)
        {
            if (mSimpleTagMap == null)
            {
                mSimpleTagMap = new HashMap();
            }
            mSimpleTagMap.put(tagPath[depth - 1], value);
        }
    }

    /**
     * Returns null both when the tag is absent and when it was saved with a null value.
     */
    public String getSimpleTag(final String tagName)
    {
        if (mSimpleTagMap == null) return null;
        return (String) mSimpleTagMap.get(tagName);
    }

}
