package com.syrobex.lib.dicomtools;

import StringUtilities.StringStrip;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This is intended to be an enumeration of DICOM defined modalities.
 * Note that this class does not provide a complete list of the DICOM defined modalities.
 */
public class Modality
{
    /**
     * Filled by the constructor while the static fields below are initialised, so the lookup order
     * follows declaration order.
     */
    private static final List<Modality> mInstanceList = new ArrayList<Modality>();

    private static final int NO_SOP_CLASS = -1;

    private static final ModalityBuilderType PROJECTION = ModalityBuilderType.PROJECTION;
    private static final ModalityBuilderType IMAGE = ModalityBuilderType.IMAGE;
    private static final ModalityBuilderType NON_IMAGE = ModalityBuilderType.NON_IMAGE;

    /////////// This block of Modality creation should remain at the top of the class///////////
    /////////// The static initializers should be in order of creation,////////////////////////
    /////////// so that the instance list is in the same order ////////////////////////////////

    /**
     * Used to represent a modality other that the supported set. Sort of a dummy modality.
     */
    public static final Modality UNKNOWN = create(NON_IMAGE, "Unknown", NO_SOP_CLASS);

    /**
     * Computed Radiography
     */

    public static final Modality CR = create(PROJECTION, "CR", 4118);

    /**
     * Computed Tomography
     */
    public static final Modality CT = create(IMAGE, "CT", 4119);

    /**
     * Digital X-Ray
     */
    public static final Modality DX = create(PROJECTION, "DX", 4178);

    /**
     * Endoscopic
     */
    public static final Modality ES = create(IMAGE, "ES", 4161);

    /**
     * Key Object Selection
     */
    public static final Modality KO = create(NON_IMAGE, "KO", 4187);

    /**
     * Mammography
     */
    public static final Modality MG = create(PROJECTION, "MG", 4176);

    /**
     * Magnetic Resonance
     */
    public static final Modality MR = create(IMAGE, "MR", 4121);
    
    /**
     * Nuclear Medicine
     */
    public static final Modality NM = create(IMAGE, "NM", 4131);

    /**
     * Other
     */
    public static final Modality OT = create(IMAGE, "OT", NO_SOP_CLASS);

    /**
     * Presentation State
     */
    public static final Modality PR = create(NON_IMAGE, "PR", 4165);

    /**
     * Positron Emission Tomography
     */
    public static final Modality PT = create(IMAGE, "PT", 4151);

    /**
     * Radiofluoroscopy
     */
    public static final Modality RF = create(PROJECTION, "RF", 4129);

    /**
     * RT Structure Set
     */
    public static final Modality RTSTRUCT = create(NON_IMAGE, "RTSTRUCT", 4155);

    /**
     * RT Plan
     */
    public static final Modality RTPLAN = create(NON_IMAGE, "RTPLAN", 4156);

    /**
     * Structured Report
     */
    public static final Modality SR = create(NON_IMAGE, "SR", 4167);

    /**
     * Ultrasound
     */
    public static final Modality US = create(IMAGE, "US", 4122);

    /**
     * X-Ray Angiographic
     */
    public static final Modality XA = create(PROJECTION, "XA", 4128);

    /**
     * Weak modalities are matched case-sensitively here, unlike getInstance, so "pr" counts as
     * strong.
     */
    private static final Set WEAK_MODALITIES = Sets.newHashSet("PR", "SR", "OT");

    /**
     * Determine whether a given modality string is a weak modality
     *
     * @param modalityString String representation of the queried modality
     * @return boolean true if queried modality is weak, false otherwise
     */
    public static final boolean isModalityWeak(String modalityString)
    {
        return WEAK_MODALITIES.contains(modalityString);
    }

    /**
     * Determine whether a given modality string is a strong modality
     *
     * @param modalityString String representation of the queried modality
     * @return boolean true if queried modality is strong, false otherwise
     */
    public static final boolean isModalityStrong(String modalityString)
    {
        // Any string not in the weak set counts as strong, including null and unknown codes.
        return !isModalityWeak(modalityString);
    }

    private final String mModalityString;

    private final String mDefaultSopClassUid;

    private final boolean mProjectionRadiography;

    private final boolean mModalityWithImages;

    /**
     * Private constructor, should not be called outside of static initialization.
     *
     * @param modalityString String modality string representation.
     * @param isProjectionRadiography True if modality is projection radiography.
     * @param isModalityWithImages True if modality has images.
     * @param sopClassConstant UID constant that identifies the default SOP class, or NO_SOP_CLASS.
     */
    private Modality(String modalityString, boolean isProjectionRadiography, boolean isModalityWithImages, int sopClassConstant)
    {
        // Projection implies images; create() only ever passes combinations that satisfy this.
        assert (!isProjectionRadiography || isModalityWithImages) : "If its projection radiography, it better have images";

        mModalityString = modalityString;
        // Null when the constant is NO_SOP_CLASS or unknown to the UID table.
        mDefaultSopClassUid = lookupSopClassUid(sopClassConstant);
        mProjectionRadiography = isProjectionRadiography;
        mModalityWithImages = isModalityWithImages;

        mInstanceList.add(this);
    }

    /**
     * Maps the builder type to its two flags; every modality is built through here.
     */
    private static Modality create(ModalityBuilderType type, String modalityString, int sopClassConstant)
    {
        boolean isProjection;
        boolean isModalityWithImages;
        switch (type)
        {
            case PROJECTION:
                isProjection = true;
                isModalityWithImages = true;
                break;
            case IMAGE:
                isProjection = false;
                isModalityWithImages = true;
                break;
            case NON_IMAGE:
                isProjection = false;
                isModalityWithImages = false;
                break;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
        return new Modality(modalityString, isProjection, isModalityWithImages, sopClassConstant);
    }

    /**
     * @return the SOP class UID for the given UID constant, or null if there is none.
     */
    private static String lookupSopClassUid(int sopClassConstant)
    {
        try
        {
            // An unknown constant may return null or throw; both cases give null.
            UIDEntry uid = UID.getUIDEntry(sopClassConstant);
            if (uid == null)
            {
                return null;
            }

            return uid.getValue();
        }
        catch (IllegalValueException ive)
        {
            return null;
        }
    }

    /**
     * @return the modality string representation.
     */
    public String getModalityString()
    {
        return mModalityString;
    }

    /**
     * @return the SOP class UID that provides the default encoding for this modality.
     */
    public String getDefaultSopClassUid()
    {
        return mDefaultSopClassUid;
    }

    /**
     * Returns whether or not this Modality represents Projection Radiography.
     *
     * @return mProjectionRadiography
     */
    public boolean isProjectionRadiography()
    {
        return mProjectionRadiography;
    }

    /**
     * Returns whether or not this Modality has images.
     *
     * @return mModalityWithImages
     */
    public boolean isModalityWithImages()
    {
        return mModalityWithImages;
    }

    @Override
    public String toString()
    {
        return getModalityString();
    }

    /**
     * Returns the modality instance corresponding to the given modality string, or
     * UNKNOWN if the modality string is not a currently supported modality.
     *
     * @param modalityCode the code for the queried modality
     * @return the modality class for the given modality code
     */
    public static Modality getInstance(final String modalityCode)
    {
        // Trimming first lets codes padded with spaces still match.
        final String sanitizedCode = StringStrip.trim(modalityCode);

        for (Modality modality : mInstanceList)
        {
            // Matching ignores case, so "ct" gives CT.
            if (modality.getModalityString().equalsIgnoreCase(sanitizedCode))
            {
                return modality;
            }
        }

        return UNKNOWN;
    }

    /**
     * @return a list of all modalities
     */
    public static List<Modality> getAllModalities()
    {
        // A copy, so callers cannot change the shared list.
        return new ArrayList<Modality>(mInstanceList);
    }

    /**
     * Returns whether or not the given modality wants single image datasets.
     *
     * @return split policy
     */
    public static boolean wantsSingleImageDatasets(Modality modality, SeriesSplittingPolicy policy)
    {
        // RF and XA follow the splitting policy; other modalities split only when they are
        // projection radiography.
        if (Modality.RF == modality)
        {
            return policy.isSplitRfDatasets();
        }
        else if (Modality.XA == modality)
        {
            return policy.isSplitXaDatasets();
        }
        return modality.isProjectionRadiography();
    }

    /**
     * Returns whether the given modality is secondary capture.
     *
     * @return true for OT or UNKNOWN
     */
    public static boolean isSecondaryModality(Modality modality)
    {
        // Compared by identity, which works because every instance is created once in this class.
        return ((modality == OT) || (modality == UNKNOWN));
    }

    public static Comparator<Modality> compareByModalityString()
    {
        return new Comparator<Modality>()
        {
            public int compare(Modality mod1, Modality mod2)
            {
                // Sorts by code alphabetically, not by declaration order.
                return mod1.getModalityString().compareTo(mod2.getModalityString());
            }
        };
    }

    public enum ModalityBuilderType
    {
        PROJECTION,
        IMAGE,
        NON_IMAGE;
    }
}
