package com.syrobex.datamodels.dicom;

import DataStructures.CollectionUtilities;

import java.util.List;

/**
 * Definition of iCAD CAD-related attributes and values.
 * 
 */
public class ICadCodeSequences {
	   
	private static final CodeSequence ICadAverageCalcificationDistance =
    	CodeSequence.lookup("112200", "Average calcification distance in a calcification cluster", "DCM");
    
    private static final CodeSequence ICadStandardDeviationCalcificationsDistance =
    	CodeSequence.lookup("112201", "Standard deviation distance of calcifications in a cluster", "DCM");
    
    // All measurements of global lengths, such as the distance from nipple or chest wall.
    public static final List LINEAR_MEASUREMENTS = CollectionUtilities.finalList(
    	new CodeSequence[] {CodeSequences.DistanceFromNipple, CodeSequences.DistanceFromChestWall});
    
    // All measurements of distances between CAD marks.
    public static final List CALCULATED_VALUES = CollectionUtilities.finalList(
    	new CodeSequence[] {ICadAverageCalcificationDistance, ICadStandardDeviationCalcificationsDistance});

	
	/**
	 * Calling this forces class loading so the static lists are built.
	 */
	public static void initialize() {
		
	}
	
}
