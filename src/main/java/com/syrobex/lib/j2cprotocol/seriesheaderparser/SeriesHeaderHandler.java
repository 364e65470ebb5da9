package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderKeys;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that tracks the current tag path and hands values and enter/leave events to the root
 * node chosen at depth 2.
 */
public class SeriesHeaderHandler extends DefaultHandler implements XmlSeriesHeaderKeys
{
    /**
     * Elements deeper than this still change mCurrentDepth, but they are not stored in the path
     * and their text is ignored.
     */
    private static final int MAXIMUM_DEPTH = 10;
    private static final int ROOT_NODE_DEPTH = 2;
    
    private XmlSeriesHeader mSeriesHeader;
    private TagNode mCurrentRootNode = null;

    /** Used to avoid re-allocation if possible -- depth of 0
     *  is used for no tag
     */
    private String[] mCurrentTagPath;

    /** depth of the current node in the tag hierarchy.  values start at 1. a value of 0 means no tag has
     *  been seen yet.
     */
    private int mCurrentDepth;
    /**
     * True from a start tag until the next start or end tag, so only elements with no child
     * elements report a value.
     */
    private boolean mIsLeafNode;

    /* Holds the string parsed between an opening and closing tag.
     * If multiple invocations of Characters() is done, we store the
     * first part of the string in currentString, and the subsequent
     * parts in mCurrentBuffer.
     */
    private String mCurrentString = null;
    private StringBuffer mCurrentBuffer = null;

    public SeriesHeaderHandler(final XmlSeriesHeader seriesHeader)
    {
        mSeriesHeader = seriesHeader;
        mCurrentTagPath = new String[MAXIMUM_DEPTH];
        mCurrentDepth = 0;
        mIsLeafNode = false;
    }

    // Called by SAX when the parser encounters an opening tag. It calls the root node
    // depending on the name of the root tag, and is then passed the methods to
    // follow until the closing tag
    @Override
    public void startElement( final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        // The depth is incremented before the limit check so endElement's decrement stays balanced
        // for skipped deep elements.
        mCurrentDepth++;
        if (mCurrentDepth > MAXIMUM_DEPTH) return;

        mCurrentTagPath[ (mCurrentDepth - 1) ] = qName;

        mIsLeafNode = true;
        // Clears text from the previous element so each leaf sees only its own characters.
        mCurrentBuffer = null;
        mCurrentString = null;

        // A new root node is chosen at each depth-2 element; unknown names leave it null and the
        // whole subtree is ignored.
        if (mCurrentDepth == ROOT_NODE_DEPTH)
        {
            setCurrentRootNode();
        }

        if(mCurrentRootNode != null)
        {
            mCurrentRootNode.nodeEntered(mCurrentTagPath, mCurrentDepth);
        }

    }

    // Called by SAX when the parser encounters a closing tag.
    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        // A leaf with no character data passes a null value.
        if (mIsLeafNode && mCurrentDepth <= MAXIMUM_DEPTH) // if processing a tage value.
        {
            // Determine the value of the tag that was just processed.
            String value = mCurrentString;
            if (value == null && mCurrentBuffer != null) value = mCurrentBuffer.toString();

            processTagValue(value);
        }

        if (mCurrentRootNode != null)
        {
            mCurrentRootNode.nodeLeft(mCurrentTagPath, mCurrentDepth);
        }

        // The root node is cleared as its own element closes, after it has seen nodeLeft.
        if (mCurrentDepth == ROOT_NODE_DEPTH)
        {
            mCurrentRootNode = null;
        }

        mCurrentDepth--;
        // Once a child has closed, its parent is no longer treated as a leaf.
        mIsLeafNode = false;
    }

    @Override
    public void characters(final char[] cbuf, final int start, final int len) throws SAXException
    {
        if (mCurrentDepth > MAXIMUM_DEPTH) return;
        // SAX may split one text run over several calls; a single chunk stays a String, and later
        // chunks switch to a buffer.
        if ( (mCurrentBuffer == null) && (mCurrentString == null))
        {
            mCurrentString = new String(cbuf, start, len);
        } else
        {
            if (mCurrentBuffer == null)
            {
                mCurrentBuffer = new StringBuffer(mCurrentString);
                mCurrentString = null;
            }

            mCurrentBuffer.append(cbuf, start, len);
        }

        return;
    }

    private void setCurrentRootNode()
    {
        final String nodeName = mCurrentTagPath[ (mCurrentDepth - 1)];
        if (nodeName.equals("IMAGE"))
        {
            // IMAGE and SOPINSTANCE add a new node each time they occur; the other names reuse a
            // single shared node from the header.
            mCurrentRootNode = mSeriesHeader.addImageNode();
        } else if (nodeName.equals("SYROBEX"))
        {
            mCurrentRootNode = mSeriesHeader.getSyrobexNode();
        } else if (nodeName.equals("PATIENT"))
        {
            mCurrentRootNode = mSeriesHeader.getPatientNode();
        } else if (nodeName.equals("STUDY"))
        {
            mCurrentRootNode = mSeriesHeader.getStudyNode();
        } else if (nodeName.equals("SOPINSTANCE"))
        {
            mCurrentRootNode = mSeriesHeader.addSopInstanceNode();
        } else if (nodeName.equals("SERIES"))
        {
            mCurrentRootNode = mSeriesHeader.getSeriesNode();
        } else if (nodeName.equals("ACQUISITION"))
        {
            mCurrentRootNode = mSeriesHeader.getAcquisitionNode();
        } else if (nodeName.equals("COMMONIMAGE"))
        {
            mCurrentRootNode = mSeriesHeader.getCommonImageNode();
        }
    }

    private void processTagValue(final String value)
    {
        if(mCurrentRootNode != null)
        {
            mCurrentRootNode.processTagValue(mCurrentTagPath, mCurrentDepth, value);
        }
    }
}
