/*
 * Forwards nested tag events to one child node at a time, which the subclass builds in
 * createTagNode from the entered tag name. Later entries, values and deeper leaves go to that
 * child, and a leave at this node's depth or above drops it.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderKeys;

public abstract class AbstractTagNode extends TagNode implements XmlSeriesHeaderKeys {

    private TagNode mCurrentNode = null;

    public AbstractTagNode(int depth) {
        super(depth);
    }

    public Object getElementValue() throws SeriesHeaderMissingValueException {
        // By default there is no value; subclasses override this when required.
        return null;
    }

    public abstract TagNode createTagNode(String tagName);

    @Override
    public void processTagValue(String[] tagPath, int depth, String value) {
        // Values that arrive while no child is active are ignored.
        if (mCurrentNode != null) {
            mCurrentNode.processTagValue(tagPath, depth, value);
        }
    }

    @Override
    public void nodeEntered(String[] tagPath, int depth) {
        if (mCurrentNode == null) {
            mCurrentNode = createTagNode(tagPath[depth - 1]);
        } else {
            mCurrentNode.nodeEntered(tagPath, depth);
        }
    }

    @Override
    public void nodeLeft(String[] tagPath, int depth) {
        // A leave at depth <= mDepth closes the child's element, so the next entry builds a new
        // child.
        if (mCurrentNode != null && depth > mDepth) {
            mCurrentNode.nodeLeft(tagPath, depth);
        } else if (mCurrentNode != null) {
            mCurrentNode = null;
        }
    }
}
