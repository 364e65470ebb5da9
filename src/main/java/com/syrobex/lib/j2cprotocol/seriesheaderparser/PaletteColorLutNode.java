/*
 * Routes the XML of a palette color lookup table to one ColorLutNode per color. nodeEntered makes
 * a new node for each RED, GREEN or BLUE tag and marks it current, then hands that tag and every
 * deeper tag and value to the current node, so children land in the color last opened; the getters
 * read the finished tables back, or null for a color that never appeared.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class PaletteColorLutNode extends TagNode
{
    
    private ColorLutNode mRedLutNode;
    private ColorLutNode mGreenLutNode;
    private ColorLutNode mBlueLutNode;
    private ColorLutNode mCurrentTag;
    
    public PaletteColorLutNode()
    {
        super(4);
    }

    public void nodeEntered(String[] tagPath, int depth)
    {
        // The enclosing PALETTECOLORLUT tag has no node of its own and is not forwarded.
        if (tagPath[depth - 1].equals("PALETTECOLORLUT"))
        {
            return;
        } else if (tagPath[depth - 1].equals("RED"))
        {
            // A repeated RED tag replaces the earlier red node; the same holds for GREEN and BLUE.
            mRedLutNode = new ColorLutNode("RED");
            mCurrentTag =  mRedLutNode;
        } else if (tagPath[depth - 1].equals("GREEN"))
        {
            mGreenLutNode = new ColorLutNode("GREEN");
            mCurrentTag =  mGreenLutNode;
        }  else if (tagPath[depth - 1].equals("BLUE"))
        {
            mBlueLutNode = new ColorLutNode("BLUE");
            mCurrentTag =  mBlueLutNode;
        } 
        
        // A tag entered before any color tag finds no current node, so a color tag must come
        // first.
        mCurrentTag.nodeEntered(tagPath, depth);
    }
    
    public void processTagValue(String tagPath[], int depth, String value)
    {
        
        // Every value goes to the color last entered, whatever its depth.
        mCurrentTag.processTagValue(tagPath, depth, value);
    }

    /**
     * @return the red lut descriptor, or null if no red lut was parsed
     */
    public int[] getRedPaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException
    {
        if(mRedLutNode == null) return null;
        return mRedLutNode.getLutDescriptor();
    }

    
    /**
     * @return the green lut descriptor, or null if no green lut was parsed
     */
    public int[] getGreenPaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException
    {
        if(mGreenLutNode == null) return null;
        return mGreenLutNode.getLutDescriptor();
    }
   
    /**
     * @return the blue lut descriptor, or null if no blue lut was parsed
     */
    public int[] getBluePaletteColorLookupTableDescriptor() throws SeriesHeaderMissingValueException
    {
        if(mBlueLutNode == null) return null;
        return mBlueLutNode.getLutDescriptor();
    }
    
   
    
    public int[] getRedPaletteColorLookupTableData()
    {
        if(mRedLutNode == null) return null;
        return mRedLutNode.getLutData();
    }
    
    public int[] getGreenPaletteColorLookupTableData()
    {
        if(mGreenLutNode == null) return null;
        return mGreenLutNode.getLutData();
    }
    
    public int[] getBluePaletteColorLookupTableData()
    {
        if(mBlueLutNode == null) return null;
        return mBlueLutNode.getLutData();
    }
}
