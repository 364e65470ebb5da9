package com.syrobex.datamodels.dicom;

import DataStructures.CollectionUtilities;

import java.util.List;

/**
 * The purpose of this class is to centralize and document calculated
 * R2 CAD values.
 */
public class R2CodeSequences {
    
    /**
     * These codes are kept private and reach callers only through CALCULATED_VALUES.
     */
    private static final CodeSequence R2DistanceToNipple = CodeSequence.lookup("R2cn008", "Distance to nipple", "R2TECH");
    private static final CodeSequence R2DistanceToChestWall = CodeSequence.lookup("R2cn009", "Distance to chest wall", "R2TECH");
    private static final CodeSequence R2Density = CodeSequence.lookup("R2cn010", "Density", "R2TECH");
    private static final CodeSequence R2DegreeOfSpiculation = CodeSequence.lookup("R2cn011", "Degree of spiculation", "R2TECH");
    private static final CodeSequence R2Contrast = CodeSequence.lookup("R2cn012", "Contrast", "R2TECH");
    
    /** This code sequence identifies the recommended operating point label */
    public static final CodeSequence R2XAxisLabel = CodeSequence.lookup("yyy002", "CAD Operating Point X-Axis Label", "DCM");
            
    /** This code sequence identifies the value of the recommended operating point */
    public static final CodeSequence R2XAxisValue = CodeSequence.lookup("yyy003", "CAD Operating Point X-Axis Value", "DCM");
    
    /**
     * List of R2 calculated values.
     */
    public static final List CALCULATED_VALUES;   
    static {
        // The trailing comma inside the array initializer adds no element; the list holds exactly
        // five entries.
        CALCULATED_VALUES = CollectionUtilities.finalList(new CodeSequence[] {
                R2DistanceToNipple,
                R2DistanceToChestWall,
                R2Density,
                R2DegreeOfSpiculation,
                R2Contrast,
        });
        
        // This runs only once the class is loaded, which is why initialize() exists to trigger it.
        CodeSequence.registerAlias(CodeSequences.RecommendedCadOperatingPoint, "yyy012");
    }
    
    // Calling this forces the static initializer above to run, registering the code sequences and aliases.
    public static void initialize() {
    } 
}
