/*
 * Lists body parts as enum constants whose DICOM value is the constant's own name, e.g. CSPINE.
 */
package com.syrobex.datamodels.dicom;

public enum BodyPartExamined {
    SKULL, CSPINE, TSPINE, LSPINE, SSPINE, COCCYX, CHEST, CLAVICLE, BREAST,
    ABDOMEN, PELVIS, HIP, SHOULDER, ELBOW,
    KNEE, ANKLE, HAND, FOOT, EXTREMITY, HEAD, HEART, NECK, LEG, ARM, JAW;

    public String getDicomValue()
    {
        return name();
    }
}
