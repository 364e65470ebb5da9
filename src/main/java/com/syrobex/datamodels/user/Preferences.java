package com.syrobex.datamodels.user;

import java.io.Serializable;

/**
 * The {@code Preferences} class consists exclusively of static names
 * of user preferences. User preferences are bit of information that are stored
 * in a {@code Map} for each user.
 * <p>
 * The actual values of the preferences are accessed by using these pre-defined static
 * constants.
 */

public class Preferences implements Serializable {

    /**
     * Holds only constants, so serialization carries no instance state.
     */
    private static final long serialVersionUID = -7272595168085774035L;

    /** Preference key for {@link Locale} information */
    public static final String LOCALE = "locale";

    /** Preference key for Home page */
    public static final String HOMEPAGE = "homepage";

    /** Preference key for Search field 1 */
    public static final String SEARCHFIELD_1 = "search-field-1";

    /** Preference key for Search field 2 */
    public static final String SEARCHFIELD_2 = "search-field-2";

    /** Preference key for Search field prefix */
    public static final String SEARCHFIELD_PREFIX = "search-field-";

    /** Preference key for Search Operator prefix */
    public static final String SEARCH_OPERATOR_PREFIX = "search-operator-";

    /** Preference key for Study Search Sort prefix */
    public static final String SEARCH_SORT_STUDY_PREFIX = "search-sort-study-";

    /** Preference key for Series Search Sort prefix */
    public static final String SEARCH_SORT_SERIES_PREFIX = "search-sort-series-";

    /** Preference key for Study Search column prefix */
    public static final String SEARCH_COLUMN_STUDY_PREFIX = "search-column-study-";

    /** Preference key for Series Search column prefix */
    public static final String SEARCH_COLUMN_SERIES_PREFIX = "search-column-series-";

    /** Preference key for Study Search column width prefix */
    public static final String SEARCH_COL_WIDTH_STUDY_PREFIX = "search-col-width-study-";

    /** Preference key for Series Search column width prefix */
    public static final String SEARCH_COL_WIDTH_SERIES_PREFIX = "search-col-width-series-";

    /** Preference key for Search number of studies per page */
    public static final String SEARCH_STUDIES_PER_PAGE = "search-studies-per-page";

    /** Preference key for Search number of series per page */
    public static final String SEARCH_SERIES_PER_PAGE = "search-series-per-page";

    /** Preference key for DICOM configuration application entity column width prefix */
    public static final String DICOMCONF_COL_WIDTH_AE_PREFIX = "dicomconf-col-width-ae-";

    /** Preference key for DICOM configuration profile column width prefix */
    public static final String DICOMCONF_COL_WIDTH_PROFILE_PREFIX = "dicomconf-col-width-profile-";

    /** Preference key for DICOM configuration application entity column prefix */
    public static final String DICOMCONF_COLUMN_AE_PREFIX = "dicomconf-column-ae-";

    /** Preference key for DICOM configuration profile column prefix */
    public static final String DICOMCONF_COLUMN_PROFILE_PREFIX = "dicomconf-column-profile-";

    /** Preference key for DICOM configuration application entity sort prefix */
    public static final String DICOMCONF_SORT_AE_PREFIX = "dicomconf-sort-ae-";

    /** Preference key for DICOM configuration profile sort prefix */
    public static final String DICOMCONF_SORT_PROFILE_PREFIX = "dicomconf-sort-profile-";

    /** Preference key for Manual Study Validation menu item */
    public static final String MENU_MANUAL_STUDY_VALIDATION = "menu-validation";

    /** Preference key for PACS Status menu item */
    public static final String MENU_PACS_STATUS = "menu-status";

    /** Preference key for PACS Configuration menu item */
    public static final String MENU_PACS_CONFIGURATION = "menu-configuration";

    /** Preference key for Reporting menu item */
    public static final String MENU_REPORTING = "menu-reporting";

    /** Preference key for Teaching File menu item */
    public static final String MENU_TEACHING_FILE = "menu-teaching-files";

    /** Preference key for RDE Delivery Mode */
    public static final String RDE_DELIVERY_MODE = "rde-delivery-mode";

    /** Preference key for RDE Header Template */
    public static final String RDE_HEADER_TEMPLATE = "rde-header-template";

    /** Preference key for RDE Body Template */
    public static final String RDE_BODY_TEMPLATE = "rde-body-template";

    /** Preference key for RDE Report Template */
    public static final String RDE_REPORT_TEMPLATE = "rde-report-template";

    /** Preference key for RDE Recipient Address */
    public static final String RDE_RECIPIENT_ADDRESS = "rde-recipient-address";

    /** Preference key for RDE Report Copies */
    public static final String RDE_REPORT_COPIES = "rde-report-copies";

    /** Preference key for 'Portal' cleaning interval */
    public static final String PORTAL_CLEANING_INTERVAL = "portal-cleaning-interval";

    /** Preference key for 'Portal' final report available notification */
    public static final String PORTAL_FINAL_REPORT_AVAIL_NOTIFY = "portal-final-avail-notify";

    /** Preference key for 'Portal' critical result notification */
    public static final String PORTAL_CRITICAL_RESULT_NOTIFY = "portal-critical-notify";

    /** Preference key for 'Portal' image available notification */
    public static final String PORTAL_IMAGE_AVAIL_NOTIFY = "portal-image-avail-notify";

    /** Preference key for 'Portal' dictation available notification */
    public static final String PORTAL_DICT_AVAIL_NOTIFY = "portal-dict-avail-notify";

    /** Preference key for 'Portal' impression added notification */
    public static final String PORTAL_IMPRESSION_ADDED_NOTIFY = "portal-imp-added-notify";

    /** Preference key for 'Portal' transcription available notification */
    public static final String PORTAL_TRANSCRIPTION_AVAIL_NOTIFY = "portal-trans-avail-notify";

    /** Preference key for 'Portal' delivery by email */
    public static final String PORTAL_EMAIL_DELIVERY = "portal-email-delivery";

    /** Preference key for 'Portal' patient activity list */
    public static final String PORTAL_PATIENT_ACTIVITY_LIST = "portal-patient-activity-list";

    /** Portal Preference key for Referred Patients sorting option */
    public static final String PORTAL_REFERRER_SORT_OPTION = "portal-referrer-sort-option";

    /** Portal Preference key for Referred Patients date option */
    public static final String PORTAL_REFERRER_DATE_OPTION = "portal-referrer-date-option";

    /** Portal Preference key for Referred Patients is referrer patient option */
    public static final String PORTAL_REFERRER_IS_REFERRER = "portal-referrer-is-referrer";

    /** Portal Preference key for Referred Patients site id */
    public static final String PORTAL_REFERRER_SITE = "portal-referrer-site";

    /** Portal Preference key for Referred Patients location id */
    public static final String PORTAL_REFERRER_LOCATION = "portal-referrer-location";

    /** Portal Preference key for Emergency Patients sorting option */
    public static final String PORTAL_EMERGENCY_SORT_OPTION = "portal-emergency-sort-option";

    /** Portal Preference key for Emergency Patients date option */
    public static final String PORTAL_EMERGENCY_DATE_OPTION = "portal-emergency-date-option";

    /** Portal Preference key for Emergency Patients is referrer patient option */
    public static final String PORTAL_EMERGENCY_IS_REFERRER = "portal-emergency-is-referrer";

    /** Portal Preference key for Emergency Patients site id */
    public static final String PORTAL_EMERGENCY_SITE = "portal-emergency-site";

    /** Portal Preference key for Emergency Patients location id */
    public static final String PORTAL_EMERGENCY_LOCATION = "portal-emergency-location";

    /** Preference key for 'Portal' landing page */
    public static final String PORTAL_LANDING_PAGE = "portal-landing-page";

    /** Preference key for recent move organization prefix */
    public static final String MOVE_RECENT_MOVE_PREFIX = "move-recent-move-";

    /** Preference key for default move organization */
    public static final String MOVE_DEFAULT_ORGANIZATION = "move-default-organization";

    /** Preference key prefix for peer review search column sort descending property */
    public static final String PEER_REVIEW_SEARCH_COL_SORT_DESC = "prv-search-col-sort-desc-";

    /** Preference key prefix for peer review search column visible property */
    public static final String PEER_REVIEW_SEARCH_COL_VISIBLE = "prv-search-col-visible-";

    /** Preference key for displaying all entries in the signing worklist */
    public static final String SIGNING_WORKLIST_DISPLAY_ALL = "signing-worklist-display-all";

}
