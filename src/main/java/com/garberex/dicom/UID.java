/*
 * Holds a fixed dictionary of DICOM UIDs. The static initializer registers each UID once as a
 * UIDEntry, under both its int constant and its dotted string value. The sop and add helpers build
 * the entry with either a storage flag or a type code and pass it to put. put stores the same
 * object in both maps, so the two getUIDEntry lookups return the identical instance for one UID.
 * The maps are private and written only from the static initializer, so after class initialization
 * they are only read. A lookup by string first strips NUL and space padding, and a miss in either
 * lookup throws rather than returning null.
 */
package com.garberex.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * The UID dictionary. Each known UID has an int constant: SOP classes from 0x1001, transfer
 * syntaxes from 0x2001, meta SOP classes from 0x3001, well-known SOP instances from 0x4001, the
 * application context name 0x5001 and coding schemes from 0x6001.
 */
public class UID {

   /**
    * Keyed by the Integer boxed from each entry's constant. This declaration must stay above the
    * static block, because static initializers run in textual order. Placed after it, the map
    * would still be null when the first sop call reaches put, and class loading would fail with a
    * NullPointerException.
    */
   private static final Map byConstant = new HashMap();
   /**
    * Keyed by the exact value string as registered, with no padding. Keys are compared by
    * String.equals, so a caller's string must match character for character, which is why the
    * string lookup normalizes its input first.
    */
   private static final Map byValue = new HashMap();

   static {
      // SOP classes; the flag marks storage SOP classes
      sop(0x1001, "1.2.840.10008.1.1", "Verification SOP Class", "VER", false);
      sop(0x1002, "1.2.840.10008.1.3.10", "Media Storage Directory Storage", "DIR", false);
      sop(0x1003, "1.2.840.10008.1.9", "Basic Study Content Notification SOP Class", "BSCN", false);
      sop(0x1004, "1.2.840.10008.1.20.1", "Storage Commitment Push Model SOP Class", "SCPUSH", false);
      sop(0x1005, "1.2.840.10008.3.1.2.1.1", "Detached Patient Management SOP Class", "DPM", false);
      sop(0x1006, "1.2.840.10008.3.1.2.2.1", "Detached Visit Management SOP Class", "DVM", false);
      sop(0x1007, "1.2.840.10008.3.1.2.3.1", "Detached Study Management SOP Class", "DSM", false);
      sop(0x1008, "1.2.840.10008.3.1.2.3.2", "Study Component Management SOP Class", "SCM", false);
      sop(0x1009, "1.2.840.10008.3.1.2.3.3", "Modality Performed Procedure Step SOP Class", "MPPS", false);
      sop(0x100A, "1.2.840.10008.3.1.2.5.1", "Detached Results Management SOP Class", "DRM", false);
      sop(0x100B, "1.2.840.10008.3.1.2.6.1", "Detached Interpretation Management SOP Class", "DIM", false);
      sop(0x100C, "1.2.840.10008.5.1.1.1", "Basic Film Session SOP Class", "BFS", false);
      sop(0x100D, "1.2.840.10008.5.1.1.2", "Basic Film Box SOP Class", "BFB", false);
      sop(0x100E, "1.2.840.10008.5.1.1.4", "Basic Grayscale Image Box SOP Class", "BGIB", false);
      sop(0x100F, "1.2.840.10008.5.1.1.4.1", "Basic Color Image Box SOP Class", "BCIB", false);
      sop(0x1010, "1.2.840.10008.5.1.1.4.2", "Referenced Image Box SOP Class", "RIB", false);
      sop(0x1011, "1.2.840.10008.5.1.1.14", "Print Job SOP Class", "PJ", false);
      sop(0x1012, "1.2.840.10008.5.1.1.15", "Basic Annotation Box SOP Class", "BAB", false);
      sop(0x1013, "1.2.840.10008.5.1.1.16", "Printer SOP Class", "PRT", false);
      sop(0x1014, "1.2.840.10008.5.1.1.22", "VOI LUT Box SOP Class", "VOIB", false);
      sop(0x1015, "1.2.840.10008.5.1.1.24", "Image Overlay Box SOP Class", "IOB", false);
      // The first entry registered with the storage flag set. Every sop call passes its boolean
      // straight through to the UIDEntry constructor, so the flag a caller sees on an entry is
      // exactly the one written in this table.
      sop(0x1016, "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage", "CR", true);
      sop(0x1017, "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage", "CT", true);
      sop(0x1018, "1.2.840.10008.5.1.4.1.1.3.1", "Ultrasound Multi-frame Image Storage", "USMF", true);
      sop(0x1019, "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage", "MR", true);
      sop(0x101A, "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage", "US", true);
      sop(0x101B, "1.2.840.10008.5.1.4.1.1.7.1", "Multi-frame Single Bit Secondary Capture Image Storage", "SCSB", true);
      sop(0x101C, "1.2.840.10008.5.1.4.1.1.8", "Standalone Overlay Storage", "OVL", true);
      sop(0x101D, "1.2.840.10008.5.1.4.1.1.9", "Standalone Curve Storage", "CRV", true);
      sop(0x101E, "1.2.840.10008.5.1.4.1.1.10", "Standalone Modality LUT Storage", "MLUT", true);
      sop(0x101F, "1.2.840.10008.5.1.4.1.1.11", "Standalone VOI LUT Storage", "VLUT", true);
      sop(0x1020, "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage", "XA", true);
      sop(0x1021, "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage", "RF", true);
      sop(0x1022, "1.2.840.10008.5.1.4.1.1.12.3", "X-Ray Angiographic Bi-Plane Image Storage", "XABP", true);
      sop(0x1023, "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage", "NM", true);
      // The FIND, MOVE and GET variants of each query model are separate entries with separate
      // constants and values. Nothing here links them, so code that needs all three must look up
      // each one.
      sop(0x1024, "1.2.840.10008.5.1.4.1.2.1.1", "Patient Root Query/Retrieve Information Model - FIND", "PRF", false);
      sop(0x1025, "1.2.840.10008.5.1.4.1.2.1.2", "Patient Root Query/Retrieve Information Model - MOVE", "PRM", false);
      sop(0x1026, "1.2.840.10008.5.1.4.1.2.1.3", "Patient Root Query/Retrieve Information Model - GET", "PRG", false);
      sop(0x1027, "1.2.840.10008.5.1.4.1.2.2.1", "Study Root Query/Retrieve Information Model - FIND", "SRF", false);
      sop(0x1028, "1.2.840.10008.5.1.4.1.2.2.2", "Study Root Query/Retrieve Information Model - MOVE", "SRM", false);
      sop(0x1029, "1.2.840.10008.5.1.4.1.2.2.3", "Study Root Query/Retrieve Information Model - GET", "SRG", false);
      sop(0x102A, "1.2.840.10008.5.1.4.1.2.3.1", "Patient/Study Only Query/Retrieve Information Model - FIND", "PSF", false);
      sop(0x102B, "1.2.840.10008.5.1.4.1.2.3.2", "Patient/Study Only Query/Retrieve Information Model - MOVE", "PSM", false);
      sop(0x102C, "1.2.840.10008.5.1.4.1.2.3.3", "Patient/Study Only Query/Retrieve Information Model - GET", "PSG", false);
      sop(0x102D, "1.2.840.10008.5.1.4.31", "Modality Worklist Information Model - FIND", "MWL", false);
      sop(0x102E, "1.2.840.10008.5.1.1.23", "Presentation LUT SOP Class", "PLUT", false);
      sop(0x102F, "1.2.840.10008.5.1.1.24.1", "Basic Print Image Overlay Box SOP Class", "BPIO", false);
      sop(0x1030, "1.2.840.10008.5.1.1.26", "Print Queue Management SOP Class", "PQM", false);
      sop(0x1031, "1.2.840.10008.5.1.1.27", "Stored Print Storage SOP Class", "SPS", true);
      sop(0x1032, "1.2.840.10008.5.1.1.29", "Hardcopy Grayscale Image Storage SOP Class", "HCG", true);
      sop(0x1033, "1.2.840.10008.5.1.1.30", "Hardcopy Color Image Storage SOP Class", "HCC", true);
      sop(0x1034, "1.2.840.10008.5.1.1.31", "Pull Print Request SOP Class", "PPR", false);
      sop(0x1035, "1.2.840.10008.3.1.2.3.4", "Modality Performed Procedure Step Retrieve SOP Class", "MPPSR", false);
      sop(0x1036, "1.2.840.10008.3.1.2.3.5", "Modality Performed Procedure Step Notification SOP Class", "MPPSN", false);
      sop(0x1037, "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage", "PT", true);
      sop(0x1038, "1.2.840.10008.5.1.4.1.1.129", "Standalone PET Curve Storage", "PTC", true);
      sop(0x1039, "1.2.840.10008.5.1.4.1.1.481.1", "RT Image Storage", "RTI", true);
      sop(0x103A, "1.2.840.10008.5.1.4.1.1.481.2", "RT Dose Storage", "RTD", true);
      sop(0x103B, "1.2.840.10008.5.1.4.1.1.481.3", "RT Structure Set Storage", "RTS", true);
      sop(0x103C, "1.2.840.10008.5.1.4.1.1.481.5", "RT Plan Storage", "RTP", true);
      sop(0x103D, "1.2.840.10008.5.1.4.1.1.481.4", "RT Beams Treatment Record Storage", "RTBT", true);
      sop(0x103E, "1.2.840.10008.5.1.4.1.1.481.6", "RT Brachy Treatment Record Storage", "RTBR", true);
      sop(0x103F, "1.2.840.10008.5.1.4.1.1.481.7", "RT Treatment Summary Record Storage", "RTTS", true);
      sop(0x1040, "1.2.840.10008.1.20.2", "Storage Commitment Pull Model SOP Class", "SCPULL", false);
      sop(0x1041, "1.2.840.10008.5.1.4.1.1.77.1.1", "VL Endoscopic Image Storage", "ES", true);
      sop(0x1042, "1.2.840.10008.5.1.4.1.1.77.1.2", "VL Microscopic Image Storage", "VLM", true);
      sop(0x1043, "1.2.840.10008.5.1.4.1.1.77.1.3", "VL Slide-Coordinates Microscopic Image Storage", "VLS", true);
      sop(0x1044, "1.2.840.10008.5.1.4.1.1.77.1.4", "VL Photographic Image Storage", "XC", true);
      sop(0x1045, "1.2.840.10008.5.1.4.1.1.11.1", "Grayscale Softcopy Presentation State Storage SOP Class", "PR", true);
      sop(0x1046, "1.2.840.10008.5.1.4.1.1.88.11", "Basic Text SR Storage", "SRT", true);
      sop(0x1047, "1.2.840.10008.5.1.4.1.1.88.22", "Enhanced SR Storage", "SR", true);
      sop(0x1048, "1.2.840.10008.5.1.4.1.1.88.33", "Comprehensive SR Storage", "SRC", true);
      sop(0x1049, "1.2.840.10008.5.1.4.1.1.88.50", "Mammography CAD SR Storage", "SRMC", true);
      sop(0x104A, "1.2.840.10008.5.1.4.1.1.9.1.1", "12-lead ECG Waveform Storage", "ECG12", true);
      sop(0x104B, "1.2.840.10008.5.1.4.1.1.9.1.2", "General ECG Waveform Storage", "ECG", true);
      sop(0x104C, "1.2.840.10008.5.1.4.1.1.9.1.3", "Ambulatory ECG Waveform Storage", "ECGA", true);
      sop(0x104D, "1.2.840.10008.5.1.4.1.1.9.2.1", "Hemodynamic Waveform Storage", "HD", true);
      sop(0x104E, "1.2.840.10008.5.1.4.1.1.9.3.1", "Cardiac Electrophysiology Waveform Storage", "EPS", true);
      sop(0x104F, "1.2.840.10008.5.1.4.1.1.9.4.1", "Basic Voice Audio Waveform Storage", "AU", true);
      sop(0x1050, "1.2.840.10008.5.1.4.1.1.1.2", "Digital Mammography X-Ray Image Storage - For Presentation", "MG", true);
      sop(0x1051, "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage", "SC", true);
      sop(0x1052, "1.2.840.10008.5.1.4.1.1.1.1", "Digital X-Ray Image Storage - For Presentation", "DX", true);
      // Values are matched whole, never by prefix. "1.2.840.10008.5.1.4.1.1.1.1.1" and DX's
      // "1.2.840.10008.5.1.4.1.1.1.1" on the line above are distinct keys, so a lookup of either
      // never returns the other.
      sop(0x1053, "1.2.840.10008.5.1.4.1.1.1.1.1", "Digital X-Ray Image Storage - For Processing", "DXP", true);
      sop(0x1054, "1.2.840.10008.5.1.4.1.1.1.2.1", "Digital Mammography X-Ray Image Storage - For Processing", "MGP", true);
      sop(0x1055, "1.2.840.10008.5.1.4.1.1.1.3", "Digital Intra-oral X-Ray Image Storage - For Presentation", "IO", true);
      sop(0x1056, "1.2.840.10008.5.1.4.1.1.1.3.1", "Digital Intra-oral X-Ray Image Storage - For Processing", "IOP", true);
      sop(0x1057, "1.2.840.10008.5.1.4.1.1.7.2", "Multi-frame Grayscale Byte Secondary Capture Image Storage", "SCGB", true);
      sop(0x1058, "1.2.840.10008.5.1.4.1.1.7.3", "Multi-frame Grayscale Word Secondary Capture Image Storage", "SCGW", true);
      sop(0x1059, "1.2.840.10008.5.1.4.1.1.7.4", "Multi-frame True Color Secondary Capture Image Storage", "SCTC", true);
      sop(0x105A, "1.2.840.10008.5.1.4.1.1.88.65", "Chest CAD SR Storage", "SRCC", true);
      sop(0x105B, "1.2.840.10008.5.1.4.1.1.88.59", "Key Object Selection Document Storage", "KO", true);
      sop(0x105C, "1.2.840.10008.5.1.4.1.1.4.1", "Enhanced MR Image Storage", "EMR", true);
      sop(0x105D, "1.2.840.10008.5.1.4.1.1.4.2", "MR Spectroscopy Storage", "MRS", true);
      sop(0x105E, "1.2.840.10008.5.1.4.1.1.2.1", "Enhanced CT Image Storage", "ECT", true);
      sop(0x105F, "1.2.840.10008.5.1.4.1.1.66", "Raw Data Storage", "RAW", true);
      sop(0x1060, "1.2.840.10008.5.1.4.1.1.66.1", "Spatial Registration Storage", "REG", true);
      sop(0x1061, "1.2.840.10008.5.1.4.1.1.66.2", "Spatial Fiducials Storage", "FID", true);
      sop(0x1062, "1.2.840.10008.5.1.4.1.1.104.1", "Encapsulated PDF Storage", "PDF", true);
      sop(0x1063, "1.2.840.10008.5.1.4.1.1.88.67", "X-Ray Radiation Dose SR Storage", "SRD", true);
      sop(0x1064, "1.2.840.10008.5.1.4.1.1.11.2", "Color Softcopy Presentation State Storage SOP Class", "PRC", true);
      sop(0x1065, "1.2.840.10008.5.1.4.1.1.11.3", "Pseudo-Color Softcopy Presentation State Storage SOP Class", "PRP", true);
      sop(0x1066, "1.2.840.10008.5.1.4.1.1.11.4", "Blending Softcopy Presentation State Storage SOP Class", "PRB", true);
      sop(0x1067, "1.2.840.10008.5.1.4.1.1.12.1.1", "Enhanced XA Image Storage", "EXA", true);
      sop(0x1068, "1.2.840.10008.5.1.4.1.1.12.2.1", "Enhanced XRF Image Storage", "ERF", true);
      sop(0x1069, "1.2.840.10008.5.1.4.1.1.13.1.1", "X-Ray 3D Angiographic Image Storage", "XA3D", true);
      sop(0x106A, "1.2.840.10008.5.1.4.1.1.13.1.2", "X-Ray 3D Craniofacial Image Storage", "CF3D", true);
      sop(0x106B, "1.2.840.10008.5.1.4.1.1.13.1.3", "Breast Tomosynthesis Image Storage", "BT", true);
      sop(0x106C, "1.2.840.10008.5.1.4.1.1.77.1.5.1", "Ophthalmic Photography 8 Bit Image Storage", "OP8", true);
      sop(0x106D, "1.2.840.10008.5.1.4.1.1.77.1.5.2", "Ophthalmic Photography 16 Bit Image Storage", "OP16", true);
      sop(0x106E, "1.2.840.10008.5.1.4.1.1.66.4", "Segmentation Storage", "SEG", true);
      sop(0x106F, "1.2.840.10008.5.1.4.1.1.67", "Real World Value Mapping Storage", "RWV", true);
      // Retired entries keep their own shorter values. "1.2.840.10008.5.1.4.1.1.3" here and
      // "1.2.840.10008.5.1.4.1.1.3.1" under 0x1018 are different keys, so the retired UID resolves
      // to USMFR, never to USMF.
      sop(0x1070, "1.2.840.10008.5.1.4.1.1.3", "Ultrasound Multi-frame Image Storage (Retired)", "USMFR", true);
      sop(0x1071, "1.2.840.10008.5.1.4.1.1.5", "Nuclear Medicine Image Storage (Retired)", "NMR", true);
      sop(0x1072, "1.2.840.10008.5.1.4.1.1.6", "Ultrasound Image Storage (Retired)", "USR", true);
      sop(0x1073, "1.2.840.10008.5.1.4.38.1", "Hanging Protocol Storage", "HP", true);
      sop(0x1074, "1.2.840.10008.5.1.4.38.2", "Hanging Protocol Information Model - FIND", "HPF", false);
      sop(0x1075, "1.2.840.10008.5.1.4.38.3", "Hanging Protocol Information Model - MOVE", "HPM", false);
      sop(0x1076, "1.2.840.10008.5.1.4.33", "Instance Availability Notification SOP Class", "IAN", false);
      sop(0x1077, "1.2.840.10008.5.1.4.1.1.130", "Enhanced PET Image Storage", "EPT", true);
      sop(0x1078, "1.2.840.10008.5.1.4.1.1.6.2", "Enhanced US Volume Storage", "EUS", true);
      sop(0x1079, "1.2.840.10008.5.1.4.1.1.104.2", "Encapsulated CDA Storage", "CDA", true);

      // transfer syntaxes
      add(0x2001, "1.2.840.10008.1.2", "Implicit VR Little Endian", "ILE", UIDEntry.TransferSyntax);
      add(0x2002, "1.2.840.10008.1.2.1", "Explicit VR Little Endian", "ELE", UIDEntry.TransferSyntax);
      add(0x2003, "1.2.840.10008.1.2.2", "Explicit VR Big Endian", "EBE", UIDEntry.TransferSyntax);
      add(0x2004, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)", "JPB", UIDEntry.TransferSyntax);
      add(0x2005, "1.2.840.10008.1.2.4.70", "JPEG Lossless, Non-Hierarchical, First-Order Prediction (Process 14 [Selection Value 1])", "JPLSV1", UIDEntry.TransferSyntax);
      add(0x2006, "1.2.840.10008.1.2.5", "RLE Lossless", "RLE", UIDEntry.TransferSyntax);
      add(0x2007, "1.2.840.10008.1.2.4.51", "JPEG Extended (Process 2 & 4)", "JPE", UIDEntry.TransferSyntax);
      add(0x2008, "1.2.840.10008.1.2.4.52", "JPEG Extended (Process 3 & 5)", "JP35", UIDEntry.TransferSyntax);
      add(0x2009, "1.2.840.10008.1.2.4.53", "JPEG Spectral Selection, Non-Hierarchical (Process 6 & 8)", "JP68", UIDEntry.TransferSyntax);
      add(0x200A, "1.2.840.10008.1.2.4.54", "JPEG Spectral Selection, Non-Hierarchical (Process 7 & 9)", "JP79", UIDEntry.TransferSyntax);
      add(0x200B, "1.2.840.10008.1.2.4.55", "JPEG Full Progression, Non-Hierarchical (Process 10 & 12)", "JP1012", UIDEntry.TransferSyntax);
      add(0x200C, "1.2.840.10008.1.2.4.56", "JPEG Full Progression, Non-Hierarchical (Process 11 & 13)", "JP1113", UIDEntry.TransferSyntax);
      add(0x200D, "1.2.840.10008.1.2.4.57", "JPEG Lossless, Non-Hierarchical (Process 14)", "JPL14", UIDEntry.TransferSyntax);
      add(0x200E, "1.2.840.10008.1.2.4.58", "JPEG Lossless, Non-Hierarchical (Process 15)", "JPL15", UIDEntry.TransferSyntax);
      add(0x200F, "1.2.840.10008.1.2.4.59", "JPEG Extended, Hierarchical (Process 16 & 18)", "JP1618", UIDEntry.TransferSyntax);
      add(0x2010, "1.2.840.10008.1.2.4.60", "JPEG Extended, Hierarchical (Process 17 & 19)", "JP1719", UIDEntry.TransferSyntax);
      add(0x2011, "1.2.840.10008.1.2.4.61", "JPEG Spectral Selection, Hierarchical (Process 20 & 22)", "JP2022", UIDEntry.TransferSyntax);
      add(0x2012, "1.2.840.10008.1.2.4.62", "JPEG Spectral Selection, Hierarchical (Process 21 & 23)", "JP2123", UIDEntry.TransferSyntax);
      add(0x2013, "1.2.840.10008.1.2.4.63", "JPEG Full Progression, Hierarchical (Process 24 & 26)", "JP2426", UIDEntry.TransferSyntax);
      add(0x2014, "1.2.840.10008.1.2.4.64", "JPEG Full Progression, Hierarchical (Process 25 & 27)", "JP2527", UIDEntry.TransferSyntax);
      add(0x2015, "1.2.840.10008.1.2.4.65", "JPEG Lossless, Hierarchical (Process 28)", "JPL28", UIDEntry.TransferSyntax);
      add(0x2016, "1.2.840.10008.1.2.4.66", "JPEG Lossless, Hierarchical (Process 29)", "JPL29", UIDEntry.TransferSyntax);
      add(0x2017, "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian", "DEF", UIDEntry.TransferSyntax);
      add(0x2018, "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless Image Compression", "JLSL", UIDEntry.TransferSyntax);
      add(0x2019, "1.2.840.10008.1.2.4.81", "JPEG-LS Lossy (Near-Lossless) Image Compression", "JLSN", UIDEntry.TransferSyntax);
      add(0x201A, "1.2.840.10008.1.2.4.90", "JPEG 2000 Image Compression (Lossless Only)", "J2KL", UIDEntry.TransferSyntax);
      add(0x201B, "1.2.840.10008.1.2.4.91", "JPEG 2000 Image Compression", "J2K", UIDEntry.TransferSyntax);
      add(0x201C, "1.2.840.10008.1.2.4.92", "JPEG 2000 Part 2 Multi-component Image Compression (Lossless Only)", "J2KML", UIDEntry.TransferSyntax);
      add(0x201D, "1.2.840.10008.1.2.4.93", "JPEG 2000 Part 2 Multi-component Image Compression", "J2KM", UIDEntry.TransferSyntax);
      add(0x201E, "1.2.840.10008.1.2.4.94", "JPIP Referenced", "JPIP", UIDEntry.TransferSyntax);
      add(0x201F, "1.2.840.10008.1.2.4.95", "JPIP Referenced Deflate", "JPIPD", UIDEntry.TransferSyntax);
      add(0x2020, "1.2.840.10008.1.2.4.100", "MPEG2 Main Profile @ Main Level", "MPEG2", UIDEntry.TransferSyntax);
      add(0x2021, "1.2.840.10008.1.2.4.101", "MPEG2 Main Profile @ High Level", "MPEG2H", UIDEntry.TransferSyntax);
      add(0x2022, "1.2.840.10008.1.2.4.102", "MPEG-4 AVC/H.264 High Profile / Level 4.1", "MPEG4", UIDEntry.TransferSyntax);
      // implicit VR with big endian pixel data, written by GE equipment
      add(0x2023, "1.2.840.113619.5.2", "Implicit VR Big Endian (GE Private)", "IBE", UIDEntry.TransferSyntax);

      // meta SOP classes
      add(0x3001, "1.2.840.10008.3.1.2.1.4", "Detached Patient Management Meta SOP Class", "DPMM", UIDEntry.MetaSOPClass);
      add(0x3002, "1.2.840.10008.3.1.2.5.4", "Detached Results Management Meta SOP Class", "DRMM", UIDEntry.MetaSOPClass);
      add(0x3003, "1.2.840.10008.3.1.2.5.5", "Detached Study Management Meta SOP Class", "DSMM", UIDEntry.MetaSOPClass);
      add(0x3004, "1.2.840.10008.5.1.1.9", "Basic Grayscale Print Management Meta SOP Class", "BGPM", UIDEntry.MetaSOPClass);
      add(0x3005, "1.2.840.10008.5.1.1.9.1", "Referenced Grayscale Print Management Meta SOP Class", "RGPM", UIDEntry.MetaSOPClass);
      add(0x3006, "1.2.840.10008.5.1.1.18", "Basic Color Print Management Meta SOP Class", "BCPM", UIDEntry.MetaSOPClass);
      add(0x3007, "1.2.840.10008.5.1.1.18.1", "Referenced Color Print Management Meta SOP Class", "RCPM", UIDEntry.MetaSOPClass);
      add(0x3008, "1.2.840.10008.5.1.1.32", "Pull Stored Print Management Meta SOP Class", "PSPM", UIDEntry.MetaSOPClass);
      add(0x3009, "1.2.840.10008.5.1.4.32", "General Purpose Worklist Management Meta SOP Class", "GPWM", UIDEntry.MetaSOPClass);

      // well-known SOP instances
      add(0x4001, "1.2.840.10008.1.20.1.1", "Storage Commitment Push Model SOP Instance", "SCPUSHI", UIDEntry.WellknownSOPInstance);
      add(0x4002, "1.2.840.10008.1.20.2.1", "Storage Commitment Pull Model SOP Instance", "SCPULLI", UIDEntry.WellknownSOPInstance);
      add(0x4003, "1.2.840.10008.5.1.1.17", "Printer SOP Instance", "PRTI", UIDEntry.WellknownSOPInstance);
      add(0x4004, "1.2.840.10008.5.1.1.25", "Print Queue SOP Instance", "PQI", UIDEntry.WellknownSOPInstance);
      add(0x4005, "1.2.840.10008.5.1.1.17.376", "Printer Configuration Retrieval SOP Instance", "PCRI", UIDEntry.WellknownSOPInstance);

      // The application context name and the coding scheme each hold a single entry at the start
      // of their documented ranges. A further entry of either kind would follow the same pattern
      // at 0x5002 or 0x6002.
      add(0x5001, "1.2.840.10008.3.1.1.1", "DICOM Application Context Name", "ACN", UIDEntry.ApplicationContextName);
      add(0x6001, "1.2.840.10008.2.16.4", "DICOM Controlled Terminology", "DCM", UIDEntry.CodingScheme);
   }

   /**
    * The constructor is protected and empty, and all state and lookups are static. Outside this
    * package and its subclasses, no instance can be created, and none is needed to use the
    * dictionary.
    */
   protected UID() {
   }

   /**
    * Used for every kind except SOP classes. The int type code is handed to the UIDEntry
    * constructor unchanged, and the resulting entry is registered in both maps through put.
    */
   private static void add(int constant, String value, String name, String shortName, int type) {
      put(new UIDEntry(constant, value, name, shortName, type));
   }

   /**
    * Used only for SOP classes. It picks the UIDEntry constructor that takes the storage boolean
    * instead of a type code, and then registers through the same put as add, so both kinds end up
    * in the same two maps.
    */
   private static void sop(int constant, String value, String name, String shortName, boolean storage) {
      put(new UIDEntry(constant, value, name, shortName, storage));
   }

   /**
    * The single place where the maps are written. Both puts store the same object, so a UID found
    * by constant and by value is the same instance. A duplicate key silently replaces the earlier
    * mapping, and nothing here detects or reports it.
    */
   private static void put(UIDEntry entry) {
      // Boxing the constant gives a key that equals any Integer of the same value. That is why
      // getUIDEntry(int) can look it up with a freshly boxed Integer rather than this instance.
      byConstant.put(new Integer(entry.getConstant()), entry);
      // The value goes in exactly as the table spells it. All padding handling therefore lives in
      // getUIDEntry(String), and a table value written with trailing spaces could never be found.
      byValue.put(entry.getValue(), entry);
   }

   /**
    * @param constant the constant of a UID, e.g. 0x2001 for Implicit VR Little Endian
    * @return its entry
    * @throws IllegalValueException if no UID has this constant
    */
   public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
      // Boxes the argument the same way put did, so equal ints give equal keys. For example,
      // 0x2001 finds the Implicit VR Little Endian entry. An unregistered constant such as 0x2100
      // gets null back, and the message then shows it in decimal as "Unknown UID constant: 8448".
      UIDEntry entry = (UIDEntry) byConstant.get(new Integer(constant));
      if (entry == null)
         throw new IllegalValueException("Unknown UID constant: " + constant);
      // Only a registered entry reaches this point. The method never returns null, so callers need
      // not check for it.
      return entry;
   }

   /**
    * @param uid a UID value; trailing zero or space padding is ignored
    * @return its entry
    * @throws UnknownUIDException if the UID is not in the dictionary
    */
   public static UIDEntry getUIDEntry(String uid) throws UnknownUIDException {
      // Turns every NUL into a space before trim, because trim drops leading and trailing
      // characters up to and including space. Example: "1.2.840.10008.1.2\0" becomes
      // "1.2.840.10008.1.2 " and then "1.2.840.10008.1.2", which matches Implicit VR Little
      // Endian. A NUL inside the string becomes an inner space that trim keeps, so that lookup
      // misses.
      String value = (uid == null) ? null : uid.replace('\0', ' ').trim();
      // A null input skips the map lookup entirely, so it takes the same failure path as an
      // unknown UID. The exception then reports "Unknown UID: null" instead of a
      // NullPointerException.
      UIDEntry entry = (value == null) ? null : (UIDEntry) byValue.get(value);
      if (entry == null)
         throw new UnknownUIDException(uid, "Unknown UID: " + uid);
      // On success the caller gets the shared entry. On failure the exception carries the caller's
      // original, unnormalized string, padding and NULs included, not the trimmed value that was
      // looked up.
      return entry;
   }
}
