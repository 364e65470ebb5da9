/*
 * Gathers one overlay's header tags and turns them into a BitmapOverlayDescriptor. Plain tags one
 * level below the base depth are kept through the inherited simple tag map, while the X and Y
 * children of an ORIGIN tag go into a two-slot array; getBitmapOverlayDescriptor then parses all
 * of them, plus the optional ROI statistics, once the XML has been read.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.BitmapOverlayDescriptor;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.awt.Dimension;
import java.awt.Point;

public class OverlayNode extends TagNode
{
    /**
     * Slot 0 holds the X text and slot 1 the Y text; both stay null until their tags arrive.
     */
    private String[] mOverlayOrigin = new String[2];
    
    
    
    public OverlayNode()
    {
        // Depth 4 equals BASE_DEPTH + 1, so saveSimpleTag keeps only the values handled by the
        // first case below.
        super(4);
    }
    
    public void processTagValue(String tagPath[], int depth, String value)
    {
        String tag = tagPath[depth - 1];
        // Read before the switch, so depth must be at least 2.
        String parent = tagPath[depth - 2];
        switch(depth)
        {
            case BASE_DEPTH + 1:
                saveSimpleTag(tagPath, depth, value);
                break;
            case BASE_DEPTH + 2:
                if(parent.equals("ORIGIN"))
                    saveVectorValue(mOverlayOrigin, tag, value);
                break;            
        }
    }
    
    
    private void saveVectorValue(String vector[], String parent, String value)
    {
        if(parent.equals("X"))
            vector[0] = value;
        else if(parent.equals("Y"))
            vector[1] = value;
    }
    
    public BitmapOverlayDescriptor getBitmapOverlayDescriptor() throws SeriesHeaderMissingValueException
    {
        try
        {
            // Integer.parseInt throws NumberFormatException on null as well as on bad text, so a
            // missing required number or origin coordinate also ends in the catch below.
            BitmapOverlayDescriptor descriptor = new BitmapOverlayDescriptor(Integer.parseInt(getSimpleTag("OVERLAYNUMBER")),
                                                                             Integer.parseInt(getSimpleTag("BOZFRAMEINDEX")),
                                                                             getSimpleTag("TYPE"),
                                                                             getOverlayDimension(),
                                                                             getOverlayOrigin());

            descriptor.initGeneralInfo(getSimpleTag("DESCRIPTION"), getSimpleTag("SUBTYPE"), getSimpleTag("LABEL"));
            // The ROI values are optional: each helper returns null when its tag is absent, but a
            // present value that fails to parse is still caught below.
            descriptor.initStatisticalRoiParameters(getOverlayRoiArea(),
                                                    getOverlayRoiMean(),
                                                    getOverlayRoiStandardDeviation());
            return descriptor;
        }
        catch(NumberFormatException exc)
        {
            throw new SeriesHeaderMissingValueException("Could not parse overlay parameters: " + exc.toString());
        }

    }
   
    private Integer getOverlayRoiArea()
    {
        String roiArea = getSimpleTag("ROIAREA");
        return (roiArea != null)? Integer.valueOf(roiArea): null;
    }
    
    private Double getOverlayRoiMean()
    {
        String roiMean = getSimpleTag("ROIMEAN");
        return (roiMean != null)? Double.parseDouble(roiMean): null;
    }
    
    private Double getOverlayRoiStandardDeviation()
    {
        String roiStandardDeviation = getSimpleTag("ROISTANDARDDEVIATION");
        return (roiStandardDeviation != null)? Double.parseDouble(roiStandardDeviation): null;        
    }
    
    private Point getOverlayOrigin()
    {
        return new Point(Integer.parseInt(mOverlayOrigin[0]), Integer.parseInt(mOverlayOrigin[1]));
    }
    
    private Dimension getOverlayDimension()
    {
        // Width comes from COLUMNS and height from ROWS; e.g. COLUMNS 512 and ROWS 256 give
        // Dimension(512, 256).
        return new Dimension(Integer.parseInt(getSimpleTag("COLUMNS")), Integer.parseInt(getSimpleTag("ROWS")));
    }
    
}
