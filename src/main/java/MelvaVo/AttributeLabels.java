/*
 * Builds the set of text overlays a DICOM image viewer can draw over an image and keeps them
 * findable by name. It makes one generic element for each data-dictionary entry, plus hand-written
 * elements that derive strings such as dates, image counts, compression, angles and mammography or
 * layout position. Class initialization does all the work in textual order: the two maps are
 * created, the static block fills the label table and builds the dictionary-driven elements, each
 * constant below is constructed, and ALL_ELEMENTS finally gathers constants and name lookups.
 * register and lookup share one name-keyed map. Each element's formatValue gets the attributes,
 * the last and current series contexts and image ids, and returns the text; some also return an
 * icon name from formatForState or text from formatAtPoint, or pass those calls to OverlayManager.
 */
package MelvaVo;

import DataStructures.Pair;

import DateUtilities.DateUtilities;

import StringUtilities.PrintfFormat;
import StringUtilities.StringCheck;

import Viewer.Imaging.SliceDisplay.DicomOverlayElementDisplayProperties;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DDictEntry;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.ImageLateralityInspector;
import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.imaging.ImageAcquisitionMatrix;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.awt.Point;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not instantiable and made only of static members, so all state lives in the two maps below and
 * is built once, when the class is first initialized.
 */
public final class AttributeLabels
{
    /**
     * Matches one capitalized word: an uppercase letter followed by at least one lowercase letter.
     * A lone capital or a run of capitals never matches by itself, which is what lets
     * splitCamelCase keep such runs together as one word.
     */
    private final static Pattern CAMEL_CASE_WORD = Pattern.compile("[A-Z][a-z][a-z]*");

    /**
     * Icon name that PROJECTION and LAYOUT_VIEW return from formatForState whenever their own
     * isApplicable check passes.
     */
    private final static String DOUBLE_ARROW_ICON = "doubleArrow.png";
    /**
     * Name registry filled only by register and read by lookup and getAll. It has to be declared
     * above the static block and the constants, because static fields initialize in textual order
     * and anything that used it earlier would find it null.
     */
    private static final Map OVERLAYS_BY_NAME = new HashMap();
    /**
     * Maps a description string to a fixed display label; splitCamelCase returns the mapped label
     * instead of splitting the description.
     */
    private static final Map TAG_DESCRIPTIONS = new HashMap();

    static {
        // These entries are put first in the block, before any overlay is constructed below, so
        // any use of splitCamelCase during that construction already sees them.
        TAG_DESCRIPTIONS.put(DDict.getDescription(88), "Referring Physician's Name");
        TAG_DESCRIPTIONS.put(DDict.getDescription(464), "Number of Frames");
        TAG_DESCRIPTIONS.put(DDict.getDescription(206), "KVP");
        TAG_DESCRIPTIONS.put(DDict.getDescription(299), "X-Ray Tube Current");
        TAG_DESCRIPTIONS.put(DDict.getDescription(341), "Relative X-Ray Exposure");
        TAG_DESCRIPTIONS.put(DDict.getDescription(148), "Patient ID");
        TAG_DESCRIPTIONS.put(DDict.getDescription(154), "Other Patient IDs");
        // Keyed by the private element's own description, the same string ALL_ELEMENTS later
        // passes to lookup for this element.
        TAG_DESCRIPTIONS.put(PrivateElement.IMS_INSTITUTION.getDescription(), "Institution Code");
        TAG_DESCRIPTIONS.put(DDict.getDescription(1278), "Date of Last Detector Calibration");
        TAG_DESCRIPTIONS.put(DDict.getDescription(1279), "Time of Last Detector Calibration");

        // Builds one generic overlay per dictionary entry, named by the entry's description and
        // given the index DDict.lookupDDict returns for its group and element. The objects are not
        // kept here; the name map is filled only through register, so ALL_ELEMENTS can find them
        // only if building them registers them.
        Enumeration element = DDict.ddictEntries();
        while (element.hasMoreElements()) {
            DDictEntry tmp = (DDictEntry) element.nextElement();
            new DicomOverlayText(tmp.getDescription(), DDict.lookupDDict(tmp.getGroup(), tmp.getElement()));
        }

        // The two private elements get negative indexes; formatTag returns an empty string for any
        // negative index rather than a hex pair.
        new DicomOverlayText(PrivateElement.IMS_SOURCE_AE_TITLE.getDescription(), -1);
        new DicomOverlayText(PrivateElement.IMS_INSTITUTION.getDescription(), -2);

        // Built after the loop with a description the loop already used; register keeps the last
        // element put under a label, so ordering decides which one a lookup by that name returns.
        // This one adds a warning icon and point text when the prior-study match result is
        // DIFFERENT_PATIENT_STUDY, and both methods return null otherwise.
        new DicomOverlayText(DDict.getDescription(147),
                             DDict.lookupDDict(DDict.getGroup(147), DDict.getElement(147))) {
            @Override
            public String formatForState(Attributes dicomAttributes,
                                         boolean highlightState) {
                return isDifferentPatient(dicomAttributes) ? "warningOverlay64trans.png" : null;
            }

            @Override
            public String formatAtPoint(Attributes dicomAttributes,
                                        Point point) {
                return isDifferentPatient(dicomAttributes) ? "Patient ID differs from the current order" : null;
            }

            // The match result is read through getPriorStatus on every call, so icon and text
            // follow the current status with nothing cached here.
            private boolean isDifferentPatient(Attributes dicomAttributes) {
                return dicomAttributes.getPriorStatus().getMatchResult() ==
                       OrderMatchResult.DIFFERENT_PATIENT_STUDY;
            }
        };

        // Keeps the normal value, but when that value is empty and the dataset reports a patient
        // ID mismatch it returns the placeholder text configured for its tag, so the row is not
        // left blank next to the warning icon.
        new DicomOverlayText(DDict.getDescription(148),
                             DDict.lookupDDict(DDict.getGroup(148), DDict.getElement(148))) {
            @Override
            public String formatValue(Attributes dicomAttributes,
                                      ImageSeries lastImageContext,
                                      ImageId lastImageId, ImageSeries imageContext,
                                      ImageId imageId) {
                // The inherited formatting runs first, and the placeholder is used only when it
                // yields an empty string, so a present value always wins.
                String valueStr = super.formatValue(dicomAttributes, lastImageContext,
                                                    lastImageId, imageContext, imageId);
                if (StringCheck.isStringEmpty(valueStr) &&
                    hasPatientIdMismatch(dicomAttributes)) {
                    // Display properties are found by this element's tag and give the configured
                    // placeholder text.
                    DicomOverlayElementDisplayProperties attributs =
                            DicomOverlayElementDisplayProperties.lookup(getElementTag());
                    return attributs.getPlaceholderText();
                }
                return valueStr;
            }

            @Override
            public String formatForState(Attributes dicomAttributes,
                                         boolean highlightState) {
                return hasPatientIdMismatch(dicomAttributes) ? "warningOverlay64trans.png" : null;
            }

            @Override
            public String formatAtPoint(Attributes dicomAttributes,
                                        Point point) {
                // hasPatientIdMismatch has already ruled out a null dataset here; passing true
                // selects the patient ID wording of the message.
                if (hasPatientIdMismatch(dicomAttributes)) {
                    SessionSeries dataset = dicomAttributes.getViewport().getImageModel().getDataset();
                    return getMismatchMessage(dataset, true);
                }
                return null;
            }

            // A viewport with no dataset counts as no mismatch, so the value, icon and point text
            // all fall back to their plain results.
            private boolean hasPatientIdMismatch(Attributes dicomAttributes) {
                SessionSeries dataset = dicomAttributes.getViewport().getImageModel().getDataset();
                if (dataset == null) {
                    return false;
                }
                return dataset.isPatientIdMismatched();
            }
        };

        // Same three hooks as the element above, but driven by isAccessionMismatched, and it
        // passes false so the message speaks of the accession number.
        new DicomOverlayText(DDict.getDescription(77),
                             DDict.lookupDDict(DDict.getGroup(77), DDict.getElement(77))) {
            @Override
            public String formatValue(Attributes dicomAttributes,
                                      ImageSeries lastImageContext,
                                      ImageId lastImageId, ImageSeries imageContext,
                                      ImageId imageId) {
                String valueStr = super.formatValue(dicomAttributes, lastImageContext,
                                                    lastImageId, imageContext, imageId);
                if (StringCheck.isStringEmpty(valueStr) &&
                    hasAccessionMismatch(dicomAttributes)) {
                    DicomOverlayElementDisplayProperties attributs =
                            DicomOverlayElementDisplayProperties.lookup(getElementTag());
                    return attributs.getPlaceholderText();
                }
                return valueStr;
            }

            @Override
            public String formatForState(Attributes dicomAttributes,
                                         boolean highlightState) {
                return hasAccessionMismatch(dicomAttributes) ? "warningOverlay64trans.png" : null;
            }

            @Override
            public String formatAtPoint(Attributes dicomAttributes,
                                        Point point) {
                if (hasAccessionMismatch(dicomAttributes)) {
                    SessionSeries dataset = dicomAttributes.getViewport().getImageModel().getDataset();
                    return getMismatchMessage(dataset, false);
                }
                return null;
            }

            private boolean hasAccessionMismatch(Attributes dicomAttributes) {
                SessionSeries dataset = dicomAttributes.getViewport().getImageModel().getDataset();
                if (dataset == null) {
                    return false;
                }
                return dataset.isAccessionMismatched();
            }
        };
    }

    /**
     * Builds an HTML message that sets the series header's value against the study's. With patient
     * true it compares the header's patient ID with the patient ID from the study's listener,
     * otherwise the header's accession number with the study's. Example: patient true, header ID
     * A, study ID B gives "...Patient ID A is incorrect and does not match<br>the study patient ID
     * of B</html>".
     */
    private static String buildMismatchMessage(SessionSeries dataset,
                                               boolean patient) {
        StringBuffer message = new StringBuffer(
                "<html>This series contains mismatched information.").append("<br><br>");
        // Receives the study-side phrase for whichever field patient selected, then is appended
        // after the shared middle text.
        String orderPatientId = null;
        if (patient) {
            message.append("Patient ID " + dataset.getSeriesHeader().getPatientId());
            orderPatientId = "patient ID of " + dataset.getStudy().getListener().getPatientId();
        } else {
            message.append("Accession number " + dataset.getSeriesHeader().getStudyAccessionNumber());
            orderPatientId = "accession number of " + dataset.getStudy().getAccessionNumber();
        }
        // The <br> tags split the message into lines, and </html> is appended last so the whole
        // text stays inside the one html element opened at the start.
        message.append(" is incorrect and does not match<br>" + "the study ");
        message.append(orderPatientId + "</html>");

        return message.toString();
    }

    /**
     * Public entry used by the mismatch overlays' point text; it adds no checks, so dataset must
     * be non-null and have a series header and a study.
     */
    public static String getMismatchMessage(SessionSeries dataset,
                                            boolean patient) {
        return buildMismatchMessage(dataset, patient);
    }

    /**
     * Names the orientation derived from this image's slice normal in the series header. With no
     * normal it shows "-", or an empty string when the attributes are quiet.
     */
    public final static ViewerTextOverlay VIEW_ORIENTATION =
            new ViewerTextOverlay("ViewOrientation", "View Orientation") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    Coordinate4D normal = SeriesHeaderUtils.getNormalVector(imageContext.getSeriesHeader(),
                                                                            imageId);
                    if (normal == null) {
                        return dicomAttributes.isQuiet() ? "" : "-";
                    } else {
                        return ViewOrientation.getViewOrientationFromSliceNormal(normal).getOrientationName();
                    }
                }

            };

    public final static ViewerTextOverlay TRUE_SIZE_ZOOM_FACTOR =
            new UnitConverter("TrueSizeZoomFactor");

    /**
     * Shows "Im: n/total" for the last image within the displayed dataset's sorted stack. When the
     * current context is a different object from the last one, it adds that image's place in the
     * context's series info: zero-based positions 4 of 20 and 1 of 3 give "Im: 5/20 [2/3]".
     */
    public final static ViewerTextOverlay IMAGE_COUNTS =
            new ViewerTextOverlay("ImageCounts", "Image Number/Number of Images") {
                private String formatIndex(ImageIndexer indexer,
                                           ImageId id) {
                    // Positions are zero-based, so one is added: position 0 in a stack of 20 shows
                    // as "1/20".
                    int i = 1 + indexer.getPosition(id).getPosition();
                    return i + "/" + indexer.size();
                }

                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    String s = "Im: " +
                        formatIndex(dicomAttributes.getViewport().getDisplayedDataset().getSortedStack(),
                                    lastImageId);
                    // Compared by reference, not equals, so only a distinct context object adds
                    // the bracketed part.
                    if (lastImageContext != imageContext) {
                        s += " [" + formatIndex(imageContext.getSeriesInfo(), imageId) +
                             "]";
                    }
                    return s;
                }
            };

    /**
     * Label listing the tags this element stands for as hex pairs, built by formatTag during class
     * initialization before DATASET_DESCRIPTION uses it.
     */
    private final static String DATASET_DESCRIPTION_LABEL =
            "Modality " + formatTag(81) + ", Series # " +
            formatTag(428) + ", Dataset Index";
    /**
     * Identity-only key for Attributes.getContext; storing a snapshot of true under this exact
     * object turns on the " Super" suffix of DATASET_DESCRIPTION.
     */
    public static final Object SUPER_KEY = new Object();
    /**
     * Builds "Se: modality #number", adding " - n" when the dataset header holds more than one SOP
     * instance and " Super" when the SUPER_KEY context is true. Example: modality MR, number 5,
     * series index 1 of a multi-instance header, super on, gives "Se: MR #5 - 2 Super".
     */
    public final static ViewerTextOverlay DATASET_DESCRIPTION =
            new ViewerTextOverlay("DatasetDescription", DATASET_DESCRIPTION_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries previousContext, ImageId lastImageId,
                                          ImageSeries imageContext, ImageId imageId) {
                    // No series header gives an empty string rather than a placeholder.
                    SeriesHeader header = dicomAttributes.getSeriesHeader();
                    if (header == null) {
                        return "";
                    }

                    // Modality and number come from the attributes' header, while the instance
                    // count below is read from the image context's dataset header.
                    String modality = header.getSeriesModality();
                    String number = header.getSeriesNumber();
                    String multiformat = "";
                    if (imageContext.getDataset().getSeriesHeader().getSopInstances().size() > 1) {
                        // The series index is zero-based; the suffix shows it one-based, so index
                        // 0 gives " - 1".
                        int index1 = 1 + imageContext.getSeriesIndex();
                        multiformat = " - " + index1;
                    }
                    String superSuffix = isSuper(dicomAttributes) ? " Super" : "";
                    return "Se: " + modality + " #" + number + multiformat + superSuffix;
                }

                private boolean isSuper(Attributes dicomAttributes) {
                    // A missing context means not super; a present snapshot is unboxed as a
                    // Boolean.
                    ValueSnapshot context = dicomAttributes.getContext(SUPER_KEY);
                    return context != null && (Boolean) context.snapshot();
                }
            };

    private final static String PATIENT_INFO_LABEL =
            "Patient Sex " + formatTag(152) + ", Age " + formatTag(157);
    /**
     * Shows sex and age in brackets with a trailing space, for example sex F and age 045Y give "[
     * F ] [ 045Y ] ". With no series header it gives an empty string.
     */
    public final static ViewerTextOverlay PATIENT_INFO =
            new ViewerTextOverlay("PatientInfo", PATIENT_INFO_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SeriesHeader header = dicomAttributes.getSeriesHeader();
                    if (header == null) {
                        return "";
                    }

                    String age = header.getPatientAge();
                    String sex = header.getPatientSex();
                    return "[ " + sex + " ] [ " + age + " ] ";
                }
            };

    private final static String IMAGE_SIZE_LABEL = "Width  " + formatTag(467) +
                                                   ", Height " +
                                                   formatTag(466);
    /**
     * Pixel width and height of this image's parameters, joined as "512x512".
     */
    public final static ViewerTextOverlay IMAGE_SIZE = new ViewerTextOverlay("ImageSize", IMAGE_SIZE_LABEL) {
        @Override
        public String formatValue(Attributes dicomAttributes,
                                  ImageSeries lastImageContext,
                                  ImageId lastImageId, ImageSeries imageContext,
                                  ImageId imageId) {
            ImageParameters params = imageContext.getImageParameters(imageId);
            return params.getWidth() + "x" + params.getHeight();
        }
    };

    /**
     * Shows the attributes' zoom as a whole percentage: zoom 1.5 gives "Zoom: 150 %".
     */
    public final static ViewerTextOverlay ZOOM_FACTOR =
            new ViewerTextOverlay("ZoomFactor") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    // "%.0f" rounds to no decimals, so zoom 0.333 gives "33". A new formatter is
                    // made on every call.
                    PrintfFormat zoomFormat = new PrintfFormat("%.0f");
                    return "Zoom: " +
                           zoomFormat.sprintf(dicomAttributes.getZoom() * 100.0) + " %";
                }
            };

    /**
     * Reports "lossy", an inverted compression ratio, or "-", and adds " (lossless)" in one case.
     * The outcome turns on whether a lossy image is present and whether the viewport's reference
     * zoom is at least 1.0.
     */
    public final static ViewerTextOverlay COMPRESSION =
            new ViewerTextOverlay("Compression") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    String compression = "-";
                    String lastly = "";
                    ImageViewport viewport = dicomAttributes.getViewport();
                    // "lossy" needs both a lossy image from QualityIndicator and a reference zoom
                    // of at least 1.0; a lossy image viewed below that zoom falls into the ratio
                    // branch instead.
                    if (QualityIndicator.hasLossyImage(dicomAttributes) &&
                        viewport.getReferenceZoom() >= 1.0) {
                        compression = "lossy";
                    } else {
                        PrintfFormat ratioFormat = new PrintfFormat("%.0f");
                        // The ratio is inverted for display: 0.25 gives "4:1" and 0.1 gives
                        // "10:1". A ratio of zero or less leaves "-".
                        double ratio = dicomAttributes.getCompressionRatio();
                        if (ratio > 0.0) {
                            compression = ratioFormat.sprintf(1.0 / ratio) + ":1";
                        }
                        // This branch runs at zoom 1.0 or more only when no lossy image was found,
                        // so " (lossless)" is never appended after a lossy result.
                        if (viewport.getReferenceZoom() >= 1.0) {
                            lastly = " (lossless)";
                        }
                    }
                    return "Compression: " + compression + lastly;
                }
            };

    public final static ViewerTextOverlay WINDOW_LEVEL =
            new ViewerTextOverlay("WindowLevel") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    // Shows the window level's own UI string.
                    return dicomAttributes.getWindowLevel().getUiString();
                }
            };

    private final static String SLICE_THICKNESS_LABEL =
            "Slice Thickness " + formatTag(205) + "/Spacing " +
            formatTag(221);
    /**
     * Joins the registered overlays for two dictionary descriptions, found by name each time
     * rather than held as fields, with " / ". A blank side is dropped: thickness T with blank
     * spacing gives "T", and both blank give an empty string.
     */
    public final static ViewerTextOverlay SLICE_THICKNESS_SPACING =
            new ViewerTextOverlay("SliceThicknessSpacing", SLICE_THICKNESS_LABEL) {

                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    // lookup runs on every call, so both named elements must be registered by the
                    // time this overlay is formatted.
                    String thickness =
                            AttributeLabels.lookup(DDict.getDescription(205)).formatValue(dicomAttributes,
                                                                                          lastImageContext,
                                                                                          lastImageId,
                                                                                          imageContext,
                                                                                          imageId);
                    String spacing =
                            AttributeLabels.lookup(DDict.getDescription(221)).formatValue(dicomAttributes,
                                                                                          lastImageContext,
                                                                                          lastImageId,
                                                                                          imageContext,
                                                                                          imageId);
                    if (StringCheck.isStringBlank(thickness) &&
                        StringCheck.isStringBlank(spacing)) {
                        return "";
                    } else if (StringCheck.isStringBlank(thickness)) {
                        return spacing;
                    } else if (StringCheck.isStringBlank(spacing)) {
                        return thickness;
                    } else {
                        return thickness + " / " + spacing;
                    }
                }

            };

    private final static String SERIES_DATE_TIME_LABEL =
            "Series Date " + formatTag(65) + "/Time " +
            formatTag(71);

    /**
     * Shows the dataset's series date and time, both taken from one Date value, or "Se: -" when
     * there is no dataset or no date. Applicability, state icon, activation and point text all go
     * to OverlayManager with this element as the argument.
     */
    public final static ViewerTextOverlay SERIES_DATE_TIME =
            new ViewerTextOverlay("SeriesDataTime", SERIES_DATE_TIME_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return dataset == null || dataset.getSeriesDate() == null ? "Se: -" :
                           ("Se: " + dicomAttributes.formatDate(dataset.getSeriesDate()) + " " +
                            dicomAttributes.formatTime(dataset.getSeriesDate()));
                }

                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    return OverlayManager.isApplicable(dicomAttributes, this);
                }

                @Override
                public String formatForState(Attributes attributes,
                                             boolean highlightOnly) {
                    // OverlayManager is asked for state only when isApplicable passes; otherwise
                    // null is returned.
                    return isApplicable(attributes) ?
                           OverlayManager.formatForState(attributes, this, highlightOnly) :
                           null;
                }

                @Override
                public void onActivated(Attributes dicomAttributes) {
                    OverlayManager.onActivated(dicomAttributes, this);
                }

                @Override
                public String formatAtPoint(Attributes dicomAttributes,
                                            Point point) {
                    return OverlayManager.formatAtPoint(dicomAttributes, this);
                }

            };

    /**
     * Date part of the series date only. Unlike SERIES_DATE_TIME it does not test the dataset for
     * null, so imageContext must have a dataset.
     */
    public final static DicomOverlayText SERIES_DATE =
            new DicomOverlayText("SeriesDate", 65) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return (dataset.getSeriesDate() != null ?
                            "Se: " + dicomAttributes.formatDate(dataset.getSeriesDate()) : "Se: -");
                }

                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    return OverlayManager.isApplicable(dicomAttributes, this);
                }

                @Override
                public String formatForState(Attributes attributes,
                                             boolean highlightOnly) {
                    return isApplicable(attributes) ?
                           OverlayManager.formatForState(attributes, this, highlightOnly) :
                           null;
                }

                @Override
                public void onActivated(Attributes dicomAttributes) {
                    OverlayManager.onActivated(dicomAttributes, this);
                }

                @Override
                public String formatAtPoint(Attributes dicomAttributes,
                                            Point point) {
                    return OverlayManager.formatAtPoint(dicomAttributes, this);
                }

            };

    /**
     * Time part of the same series Date. It overrides none of the OverlayManager hooks, so it
     * keeps the base class behaviour for applicability, state and point text.
     */
    public final static DicomOverlayText SERIES_TIME =
            new DicomOverlayText("SeriesTime", 71) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return (dataset.getSeriesDate() != null ?
                            "Se: " + dicomAttributes.formatTime(dataset.getSeriesDate()) : "Se: -");
                }
            };


    private final static String STUDY_DATE_TIME_LABEL =
            "Study Date " + formatTag(64) + "/Time " +
            formatTag(70);
    /**
     * Date and time both come from the study's single study Date; the dataset and its study must
     * be non-null, and a missing date gives "St: -".
     */
    public final static ViewerTextOverlay STUDY_DATE_TIME =
            new ViewerTextOverlay("StudyDateTime", STUDY_DATE_TIME_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return (dataset.getStudy().getStudyDate() != null ?
                            "St: " + dicomAttributes.formatDate(dataset.getStudy().getStudyDate()) +
                            " " +
                            dicomAttributes.formatTime(dataset.getStudy().getStudyDate()) :
                            "St: -");
                }

                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    return OverlayManager.isApplicable(dicomAttributes, this);
                }

                @Override
                public String formatForState(Attributes attributes,
                                             boolean highlightOnly) {
                    return isApplicable(attributes) ?
                           OverlayManager.formatForState(attributes, this, highlightOnly) :
                           null;
                }

                @Override
                public void onActivated(Attributes dicomAttributes) {
                    OverlayManager.onActivated(dicomAttributes, this);
                }

                @Override
                public String formatAtPoint(Attributes dicomAttributes,
                                            Point point) {
                    return OverlayManager.formatAtPoint(dicomAttributes, this);
                }
            };
    /**
     * Date part of the study Date, with the same OverlayManager delegation as STUDY_DATE_TIME.
     */
    public final static DicomOverlayText STUDY_DATE =
            new DicomOverlayText("StudyDate", 64) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return (dataset.getStudy().getStudyDate() != null ?
                            "St: " + dicomAttributes.formatDate(dataset.getStudy().getStudyDate()) :
                            "St: -");
                }

                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    return OverlayManager.isApplicable(dicomAttributes, this);
                }

                @Override
                public String formatForState(Attributes attributes,
                                             boolean highlightOnly) {
                    return isApplicable(attributes) ?
                           OverlayManager.formatForState(attributes, this, highlightOnly) :
                           null;
                }

                @Override
                public void onActivated(Attributes dicomAttributes) {
                    OverlayManager.onActivated(dicomAttributes, this);
                }

                @Override
                public String formatAtPoint(Attributes dicomAttributes,
                                            Point point) {
                    return OverlayManager.formatAtPoint(dicomAttributes, this);
                }
            };
    /**
     * Time part of the study Date; like SERIES_TIME it keeps the base class hooks.
     */
    public final static DicomOverlayText STUDY_TIME =
            new DicomOverlayText("StudyTime", 70) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    return (dataset.getStudy().getStudyDate() != null ?
                            "St: " + dicomAttributes.formatTime(dataset.getStudy().getStudyDate()) :
                            "St: -");
                }
            };

    private final static String ACQUISITION_DATE_TIME_LABEL =
            "Acquisition Date " + formatTag(66) + "/Time " +
            formatTag(72);
    /**
     * Reads the acquisition date-time for this image id from the series header, so it can differ
     * from image to image within a series. In quiet mode a missing value gives an empty string
     * instead of "Acq: -".
     */
    public final static ViewerTextOverlay ACQUISITION_DATE_TIME =
            new ViewerTextOverlay("AcquisitionDateTime", ACQUISITION_DATE_TIME_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    Date date = SeriesHeaderUtils.getAcquisitionDateTime(imageContext.getSeriesHeader(),
                                                                         imageId);
                    return date != null ?
                           "Acq: " + dicomAttributes.formatDate(date) + " " +
                           dicomAttributes.formatTime(date) :
                           (dicomAttributes.isQuiet() ? "" : "Acq: -");
                }
            };
    /**
     * Date part of the per-image acquisition date-time, with the same quiet rule.
     */
    public final static DicomOverlayText ACQUISITION_DATE =
            new DicomOverlayText("AcquisitionDate", 66) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    Date date = SeriesHeaderUtils.getAcquisitionDateTime(imageContext.getSeriesHeader(),
                                                                         imageId);
                    return (date != null ? "Acq: " +
                                           dicomAttributes.formatDate(date) : dicomAttributes.isQuiet() ? "" : "Acq: -");
                }
            };

    /**
     * Time part of the per-image acquisition date-time, with the same quiet rule.
     */
    public final static DicomOverlayText ACQUISITION_TIME =
            new DicomOverlayText("AcquisitionTime", 72) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    Date date = SeriesHeaderUtils.getAcquisitionDateTime(imageContext.getSeriesHeader(),
                                                                         imageId);
                    return date != null ?
                           "Acq: " + dicomAttributes.formatTime(date) :
                           (dicomAttributes.isQuiet() ? "" : "Acq: -");
                }
            };

    /**
     * Parses the series header's birth date string with DateUtilities.getDate and shows it in
     * brackets. No dataset or a null parse result gives "[ - ]", and quiet mode is not checked.
     */
    public final static DicomOverlayText PATIENT_BIRTHDATE =
            new DicomOverlayText("PatientBirthdate", 150) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SessionSeries dataset = imageContext.getDataset();
                    Date date = dataset == null ? null :
                                DateUtilities.getDate(dataset.getSeriesHeader().getPatientBirthDate());
                    return (date == null ? "[ - ]" :
                            "[ " + dicomAttributes.formatDate(date) + " ]");
                }
            };

    /**
     * Per-image acquisition matrix from the series header, shown through its UI string; a missing
     * matrix gives "Acq Matrix: -", or an empty string when quiet.
     */
    public final static DicomOverlayText ACQUISITION_MATRIX =
            new DicomOverlayText("AcquisitionMatrix", 330) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    ImageAcquisitionMatrix imageAcquisitionMatrix =
                        imageContext.getSeriesHeader().getImageAcquisitionMatrix(imageId);
                    if (imageAcquisitionMatrix == null) {
                        return dicomAttributes.isQuiet() ? "" : "Acq Matrix: -";
                    }
                    return "Acq Matrix: " + imageAcquisitionMatrix.getUiString();
                }
            };

    private final static String POSITIONER_ANGLES_LABEL =
            "PositionAngles " + formatTag(346) + " " +
            formatTag(347);
    /**
     * Reads two angle strings for this image and labels each by its sign. Primary uses LAO for
     * zero and above and RAO below zero; secondary uses CRAN and CAUD the same way. Values "-30"
     * and "15" give "RAO:30.0 CRAN:15.0".
     */
    public final static ViewerTextOverlay POSITIONER_ANGLES =
            new ViewerTextOverlay("PositionerAngles", POSITIONER_ANGLES_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SeriesHeader header = imageContext.getSeriesHeader();
                    String primary =
                        header.getElementUiString(imageId, 346);
                    String secondary =
                        header.getElementUiString(imageId, 347);
                    String angles =
                        formatAngle(primary, "LAO", "RAO") + " " + formatAngle(secondary,
                                                                               "CRAN", "CAUD");
                    // A blank result, as when neither angle parses, is shown as "-" unless the
                    // attributes are quiet.
                    return StringCheck.isStringBlank(angles) && !dicomAttributes.isQuiet() ?
                           "-" : angles;
                }

                // Returns "" for blank or non-numeric text. Values below zero take leftHemisphere,
                // zero and above take rightHemisphere, and the magnitude prints as a double, so
                // "-12" gives leftHemisphere + ":12.0".
                public String formatAngle(String theoretical,
                                          String rightHemisphere, String leftHemisphere) {
                    double angle;
                    if (StringCheck.isStringBlank(theoretical)) {
                        return "";
                    }
                    try {
                        angle = Double.parseDouble(theoretical);
                    } catch (NumberFormatException e) {
                        return "";
                    }
                    String description = angle < 0 ? leftHemisphere : rightHemisphere;
                    return description + ":" + Math.abs(angle);
                }
            };

    private final static String LATERALITY_LABEL =
            "Laterality " + formatTag(1308) + " or " +
            formatTag(443) + " or " +
            formatTag(1847);
    /**
     * Asks ImageLateralityInspector for this image's laterality from its header and shows its
     * DICOM value. No result gives "Laterality: -", or an empty string when quiet.
     */
    public final static ViewerTextOverlay LATERALITY =
            new ViewerTextOverlay("Laterality", LATERALITY_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    ImageDicomValueAccessor dicomHeader =
                        imageContext.getSeriesHeader().getValueAccessor(imageId);
                    ImageLaterality laterality = ImageLateralityInspector.lookup(dicomHeader);
                    return laterality == null ?
                           (dicomAttributes.isQuiet() ? "" : "Laterality: -") :
                           "Laterality: " + laterality.getDicomValue();
                }
            };


    /**
     * Built as a DicomOverlayText for its description and index, but reads the value through the
     * accessor DicomValueAccessorUtilities returns for the header, not from the header passed in.
     */
    public final static ViewerTextOverlay IMAGE_ORIENTATION_PATIENT =
            new DicomOverlayText(DDict.getDescription(441), 441) {
                @Override
                public Object getElementValue(
                        ImageDicomValueAccessor header) {
                    return DicomValueAccessorUtilities.getImageOrientationPatientAccessor(
                            header).getElementValue(441);
                }
            };

    /**
     * Same pattern as the orientation element, using the position accessor.
     */
    public final static ViewerTextOverlay IMAGE_POSITION_PATIENT =
            new DicomOverlayText(DDict.getDescription(440), 440) {

                @Override
                public Object getElementValue(ImageDicomValueAccessor header) {
                    return DicomValueAccessorUtilities.getImagePositionPatientAccessor(header).getElementValue(440);
                }

            };


    /**
     * Same pattern, reading the value through the pixel value measures accessor.
     */
    public final static ViewerTextOverlay SLICE_THICKNESS =
            new DicomOverlayText(DDict.getDescription(205), 205) {
                @Override
                public Object getElementValue(
                        ImageDicomValueAccessor header) {
                    return DicomValueAccessorUtilities.getPixelValueMeasuresAccessor(
                            header).getElementValue(205);
                }
            };


    /**
     * Field of view overlay
     */
    public final static ViewerTextOverlay FIELD_OF_VIEW =
            new ViewerTextOverlay("FieldOfView") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    PrintfFormat fovFormat = new PrintfFormat("%.0f");
                    ImageParameters params = imageContext.getImageParameters(imageId);
                    // Field of view is pixel count times pixel size on each axis, rounded: 512
                    // pixels at 0.5 gives "FOV: 256 mm x 256 mm".
                    String x = fovFormat.sprintf(params.getWidth() * params.getPixelWidth());
                    String y = fovFormat.sprintf(params.getHeight() * params.getPixelHeight());
                    return "FOV: " + x + " mm" + " x " + y + " mm";
                }
            };

    /**
     * Shows the mammography view code and, when there is more than one image of that view, its
     * position among them. The icon and isApplicable let the viewport offer a next image of the
     * same view.
     */
    public final static ViewerTextOverlay PROJECTION =
            new ViewerTextOverlay("Projection") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    // Uses the ModalityRegistry formatter for the context's modality; only the MG
                    // and XRAY formatters produce text, and every other one gives an empty string.
                    NameFormatter modality = ModalityRegistry.forModality(imageContext.getModality());
                    if (!ImmutableSet.of(NameFormatter.MG,
                                         NameFormatter.XRAY).contains(modality)) {
                        return "";
                    }
                    // The view is built from a ViewContext of the current context; an UNKNOWN view
                    // code shows "-", or nothing when quiet.
                    MammographyView view =
                        MammographyUtil.getMammographyView(new ViewContext(imageContext));
                    if (view.getView() == MammographyViewCode.UNKNOWN) {
                        return dicomAttributes.isQuiet() ? "" : "-";
                    }
                    // Position is taken from lastImageContext, not imageContext, and is added
                    // after " : " only when it is not blank.
                    String position = formatPosition(lastImageContext);
                    String code = MammographyViewUtils.getUiString(view);
                    if (StringCheck.isStringBlank(position)) {
                        return code;
                    }
                    return code + " : " + position;
                }

                @Override
                public String formatForState(Attributes dicomAttributes,
                                             boolean highlightOnly) {
                    return isApplicable(dicomAttributes) ? DOUBLE_ARROW_ICON : null;
                }

                // Uses the viewport's series model, not the formatting contexts; only Modality.MG
                // with a next image of the same view from MammographyViews counts.
                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    ImageSeries imageContext =
                        dicomAttributes.getViewport().getSeriesModel();
                    if (imageContext.getModality() != Modality.MG) {
                        return false;
                    }
                    return MammographyViews.nextSameView(imageContext) != null;
                }

                private String formatPosition(ImageSeries imageContext) {
                    Pair position = MammographyViews.viewPosition(imageContext);
                    // Prints first/second only when second is at least 2, so (1,1) gives "" and
                    // (2,3) gives "2/3".
                    return !((Integer) position.getSecond() >= 2) ? "" :
                           position.getFirst() + "/" + position.getSecond();
                }
            };

    /**
     * For non-MG images, shows the dataset type label from the context stored under this element,
     * plus the place of lastImageContext among that context's datasets. The snapshot must be a
     * Pair of a DatasetType and a List of series contexts.
     */
    public final static ViewerTextOverlay LAYOUT_VIEW =
            new ViewerTextOverlay("LayoutView") {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    // MG gives an empty string here, and isApplicable below also excludes MG;
                    // PROJECTION is the element that handles MG views.
                    if ((lastImageContext.getModality() == Modality.MG)) {
                        return "";
                    }
                    // The context is keyed by this element itself; none stored gives "-", or
                    // nothing when quiet.
                    ValueSnapshot layoutContext = dicomAttributes.getContext(this);
                    if (layoutContext == null) {
                        return dicomAttributes.isQuiet() ? "" :
                               "-";
                    }
                    DatasetType type =
                            (DatasetType) ((Pair) layoutContext.snapshot()).getFirst();
                    List datasets =
                            (List) ((Pair) layoutContext.snapshot()).getSecond();
                    String typeLabel = type.getLabel();
                    String position = formatPosition(lastImageContext, datasets);
                    if (StringCheck.isStringBlank(position)) {
                        return typeLabel;
                    }
                    return typeLabel + " : " + position;
                }

                private String formatPosition(ImageSeries imageContext,
                                              List datasets) {
                    // Fewer than two datasets, or a context not found by indexOf, gives an empty
                    // string.
                    if (datasets.size() < 2) {
                        return "";
                    }
                    int index = datasets.indexOf(imageContext);
                    if (index == -1) {
                        return "";
                    }
                    // 1 + index is worked out as an int before the string is joined, so index 2 of
                    // 3 gives "3/3", not "12/3".
                    return 1 + index + "/" + datasets.size();
                }

                // Applicable only for a non-MG viewport series whose stored context lists more
                // than one dataset, the same threshold formatPosition uses.
                @Override
                public boolean isApplicable(Attributes dicomAttributes) {
                    ImageSeries imageContext =
                        dicomAttributes.getViewport().getSeriesModel();
                    if (imageContext.getModality() == Modality.MG) {
                        return false;
                    }
                    ValueSnapshot context = dicomAttributes.getContext(this);
                    return context != null &&
                           ((List) ((Pair) context.snapshot()).getSecond()).size() > 1;
                }

                @Override
                public String formatForState(Attributes dicomAttributes,
                                             boolean highlightOnly) {
                    return isApplicable(dicomAttributes) ? DOUBLE_ARROW_ICON : null;
                }
            };

    private final static String DETECTOR_CALIBRATION_LABEL = "Date of Last Detector Calibration " +
                                                             formatTag(1278) + "/Time " +
                                                             formatTag(1279);
    /**
     * Shows the last detector calibration date for this image, adding the time only when the
     * header holds a time value; a missing date gives the placeholder, or an empty string when
     * quiet.
     */
    public final static ViewerTextOverlay DETECTOR_CALIBRATION_DATE_TIME =
            new ViewerTextOverlay("DateTimeofLastDetectorCalibration", DETECTOR_CALIBRATION_LABEL) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SeriesHeader header = imageContext.getSeriesHeader();
                    Date date = SeriesHeaderUtils.getDetectorLastCalibrationDateTime(header,
                                                                                     imageId);
                    if (date != null) {
                        String dateString =
                                "Last Detector Calibration: " + dicomAttributes.formatDate(date);
                        // The Date may carry a time of day the header never stored, so the time is
                        // appended only when the time element itself is not blank.
                        if (AttributeLabels.hasDetectorCalibrationTime(imageId,
                                                                       header)) {
                            dateString += " " + dicomAttributes.formatTime(date);
                        }
                        return dateString;
                    } else {
                        return dicomAttributes.isQuiet() ? "" :
                               "Last Detector Calibration: -";
                    }
                }

            };

    /**
     * Date part of the calibration date-time, with the same quiet rule.
     */
    public final static DicomOverlayText DETECTOR_CALIBRATION_DATE =
            new DicomOverlayText("DateofLastDetectorCalibration", 1278) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    Date date = SeriesHeaderUtils.getDetectorLastCalibrationDateTime(imageContext.getSeriesHeader(),
                                                                                     imageId);
                    return date != null ?
                           "Date of Last Detector Calibration: " +
                           dicomAttributes.formatDate(date) :
                           (dicomAttributes.isQuiet() ? "" :
                            "Date of Last Detector Calibration: -");
                }
            };

    /**
     * Time part of the calibration date-time, shown only when the time element holds a value.
     */
    public final static DicomOverlayText DETECTOR_CALIBRATION_TIME =
            new DicomOverlayText("TimeofLastDetectorCalibration", 1279) {
                @Override
                public String formatValue(Attributes dicomAttributes,
                                          ImageSeries lastImageContext,
                                          ImageId lastImageId, ImageSeries imageContext,
                                          ImageId imageId) {
                    SeriesHeader header = imageContext.getSeriesHeader();
                    Date date = SeriesHeaderUtils.getDetectorLastCalibrationDateTime(header,
                                                                                     imageId);
                    // Reads as: (no time value or no date) ? (quiet ? "" : placeholder) :
                    // formatted time. Because the time check comes first, a header with a date but
                    // no time element still shows the placeholder.
                    return !AttributeLabels.hasDetectorCalibrationTime(imageId, header) ||
                           date == null ? dicomAttributes.isQuiet() ? "" :
                                          "Time of Last Detector Calibration: -" :
                           "Time of Last Detector Calibration: " +
                           dicomAttributes.formatTime(date);
                }
            };

    /**
     * Public wrapper used by the calibration overlays above; it delegates to
     * hasDetectorCalibrationTimeValue.
     */
    public static boolean hasDetectorCalibrationTime(ImageId imageId,
                                                     SeriesHeader header) {
        return hasDetectorCalibrationTimeValue(imageId, header);
    }

    public final static ViewerTextOverlay CINE_ACTUAL_FRAME_RATE =
            new FrameRateAnnotation("CineActualFrameRate");

    /**
     * Reads this image's raw value of the time element as a String and returns true only when it
     * is not blank.
     */
    private static boolean hasDetectorCalibrationTimeValue(ImageId imageId,
                                                           SeriesHeader header) {
        String value =
            (String) header.getElementValue(imageId, 1279);
        return !StringCheck.isStringBlank(value);
    }


    /**
     * Turns a dictionary index into "(gggg,eeee)" with group and element as four-digit lowercase
     * hex, for example group 16 and element 32 give "(0010,0020)". A negative index gives an empty
     * string.
     */
    public static String formatTag(int tag) {
        if (tag < 0) {
            return "";
        }
        int group = DDict.getGroup(tag);
        int element = DDict.getElement(tag);
        // "%4.4x" pads to at least four hex digits with zeros and does not cut wider values.
        PrintfFormat hexFormat = new PrintfFormat("%4.4x");
        return "(" + hexFormat.sprintf(group) + "," + hexFormat.sprintf(element) + ")";
    }


    /**
     * Register an element by its label name
     */
    public static void register(ViewerTextOverlay element) {
        // A duplicate label only logs a debug message; the put below still replaces the earlier
        // element, so the last registration for a label wins.
        if (OVERLAYS_BY_NAME.containsKey(element.getLabel())) {
            DebugUtilities.printDebug("Re-registering overlay element by name " +
                                      element.getLabel());
        }
        OVERLAYS_BY_NAME.put(element.getLabel(), element);
    }

    /**
     * Lookup a registered overlay element by its label name
     *
     * @param name String name
     * @return overlay element, or null if not found
     */
    public static ViewerTextOverlay lookup(String name) {
        // Returns null for a name that is unknown or not yet registered, which during class
        // initialization depends on how far construction has got.
        return (ViewerTextOverlay) OVERLAYS_BY_NAME.get(name);
    }

    /**
     * Return a copy of all registered overlay elements
     */
    public static ImmutableCollection getAll() {
        // Copies the values as they are now, so later registrations do not show up in the list;
        // its order is the HashMap's iteration order, not registration order.
        return ImmutableList.copyOf(OVERLAYS_BY_NAME.values());
    }

    /**
     * Declared after every constant and after the static block, so each named constant already
     * exists when these initializers run and the lookups see everything registered so far. Placed
     * earlier, the constants would still be null and lookups could miss elements.
     */
    public final static ViewerTextOverlay[] ALL_ELEMENTS = {
            ACQUISITION_DATE_TIME,
            ACQUISITION_DATE,
            ACQUISITION_TIME,
            STUDY_DATE_TIME,
            STUDY_DATE,
            STUDY_TIME,
            SLICE_THICKNESS_SPACING,
            ACQUISITION_MATRIX,
            lookup(DDict.getDescription(88)),
            lookup(DDict.getDescription(219)),
            lookup(DDict.getDescription(464)),
            lookup(DDict.getDescription(214)),
            lookup(DDict.getDescription(215)),
            lookup(DDict.getDescription(332)),
            lookup(DDict.getDescription(206)),
            lookup(DDict.getDescription(299)),
            lookup(DDict.getDescription(298)),
            lookup(DDict.getDescription(300)),
            lookup(CustomDDictEntries.SPIRAL_PITCH_FACTOR.getDescription()),
            lookup(DDict.getDescription(280)),
            lookup(DDict.getDescription(224)),
            lookup(DDict.getDescription(276)),
            lookup(DDict.getDescription(451)),
            lookup(DDict.getDescription(179)),
            lookup(DDict.getDescription(241)),
            lookup(DDict.getDescription(182)),
            lookup(DDict.getDescription(380)),
            lookup(DDict.getDescription(213)),
            lookup(DDict.getDescription(459)),
            lookup(DDict.getDescription(195)),
            lookup(DDict.getDescription(320)),
            lookup(DDict.getDescription(207)),
            lookup(DDict.getDescription(321)),
            lookup(DDict.getDescription(95)),
            lookup(DDict.getDescription(97)),
            SERIES_DATE_TIME,
            SERIES_DATE,
            SERIES_TIME,
            lookup(DDict.getDescription(100)),
            lookup(DDict.getDescription(77)),
            DATASET_DESCRIPTION,
            IMAGE_COUNTS,
            lookup(DDict.getDescription(85)),
            lookup(DDict.getDescription(147)),
            PATIENT_BIRTHDATE,
            PATIENT_INFO,
            lookup(DDict.getDescription(148)),
            IMAGE_SIZE,
            ZOOM_FACTOR,
            COMPRESSION,
            WINDOW_LEVEL,
            lookup(DDict.getDescription(84)),
            lookup(DDict.getDescription(102)),
            lookup(DDict.getDescription(122)),
            lookup(DDict.getDescription(154)),
            lookup(DDict.getDescription(159)),
            lookup(DDict.getDescription(220)),
            lookup(DDict.getDescription(239)),
            lookup(DDict.getDescription(277)),
            lookup(DDict.getDescription(278)),
            POSITIONER_ANGLES,
            lookup(DDict.getDescription(381)),
            lookup(DDict.getDescription(440)),
            lookup(DDict.getDescription(441)),
            lookup(DDict.getDescription(1207)),
            lookup(DDict.getDescription(341)),
            lookup(DDict.getDescription(384)),
            lookup(DDict.getDescription(323)),
            lookup(DDict.getDescription(185)),
            lookup(DDict.getDescription(216)),
            lookup(DDict.getDescription(225)),
            lookup(DDict.getDescription(226)),
            lookup(DDict.getDescription(445)),
            lookup(DDict.getDescription(444)),
            lookup(DDict.getDescription(1419)),
            lookup(DDict.getDescription(227)),
            lookup(DDict.getDescription(173)),
            lookup(DDict.getDescription(101)),
            lookup(DDict.getDescription(442)),
            LATERALITY,
            PROJECTION,
            LAYOUT_VIEW,
            lookup(DDict.getDescription(450)),
            lookup(DDict.getDescription(1263)),
            lookup(DDict.getDescription(1264)),
            lookup(DDict.getDescription(1265)),
            lookup(DDict.getDescription(319)),
            lookup(DDict.getDescription(1301)),
            lookup(DDict.getDescription(430)),
            lookup(DDict.getDescription(429)),
            lookup(DDict.getDescription(177)),
            lookup(DDict.getDescription(187)),
            lookup(DDict.getDescription(134)),
            lookup(DDict.getDescription(204)),
            lookup(DDict.getDescription(229)),
            lookup(DDict.getDescription(254)),
            lookup(DDict.getDescription(541)),
            lookup(PrivateElement.IMS_SOURCE_AE_TITLE.getDescription()),
            lookup(PrivateElement.IMS_INSTITUTION.getDescription()),
            FIELD_OF_VIEW,
            CINE_ACTUAL_FRAME_RATE,
            TRUE_SIZE_ZOOM_FACTOR,
            VIEW_ORIENTATION,
            lookup(DDict.getDescription(86)),
            lookup(DDict.getDescription(105)),
            lookup(DDict.getDescription(228)),
            lookup(DDict.getDescription(1277)),
            DETECTOR_CALIBRATION_DATE,
            DETECTOR_CALIBRATION_TIME,
            DETECTOR_CALIBRATION_DATE_TIME,
            lookup(DDict.getDescription(94)),
            lookup(DDict.getDescription(236)),
            lookup(DDict.getDescription(973)),
            lookup(DDict.getDescription(1219)),
            lookup(DDict.getDescription(1564)),
            lookup(DDict.getDescription(1317)),
            lookup(DDict.getDescription(346)),
            lookup(DDict.getDescription(461)),
            lookup(DDict.getDescription(475)),
            lookup(DDict.getDescription(476)),
            lookup(DDict.getDescription(477)),
            lookup(DDict.getDescription(478)),
            lookup(DDict.getDescription(98)),
            lookup(DDict.getDescription(331)),
            lookup(DDict.getDescription(337))
    };

    /**
     * Private so the class is never instantiated; everything is reached through its static
     * members.
     */
    private AttributeLabels() {
        // static
    }

    /**
     * Returns the known label for a tag description, or else the description
     * with its capitalized words separated by spaces.
     */
    public static String splitCamelCase(String str) {
        // An exact key in TAG_DESCRIPTIONS returns its fixed label and skips splitting, which
        // covers descriptions such as all-capital ones that the pattern cannot split.
        if (TAG_DESCRIPTIONS.containsKey(str)) {
            return (String) TAG_DESCRIPTIONS.get(str);
        }
        // Walks the capitalized words in order; last marks the end of the text already copied into
        // finalLabel.
        Matcher matcher = CAMEL_CASE_WORD.matcher(str);
        int last = 0;
        StringBuffer finalLabel = new StringBuffer();
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Text between two matched words is kept as its own word, so "PatientIDNumber" gives
            // "Patient ID Number". Because last starts at 0, text before the first match is kept
            // the same way: "XRayTubeCurrent" gives "X Ray Tube Current".
            if (start > last)
                finalLabel.append(str.substring(last, start)).append(" ");
            finalLabel.append(str.substring(start, end)).append(" ");
            last = end;
        }
        // Any tail after the last match is kept, so "Series3" gives "Series 3". If nothing
        // matched, last is still 0 and the whole string is kept as it is.
        if (last < str.length())
            finalLabel.append(str.substring(last));
        // Every appended piece ends with a space, so trim drops the final one: "SeriesDate"
        // becomes "Series Date".
        return finalLabel.toString().trim();
    }
}
