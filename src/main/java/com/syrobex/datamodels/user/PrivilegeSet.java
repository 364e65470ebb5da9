/*
 * Defines every built-in user privilege as a named constant, grouped into named categories, some
 * with a numeric bitmask and some without. Each constant is made by a category's add call, and
 * then one builtin PrivilegeSet is built from the default category list, so that set maps every
 * category name and privilege name to its object. getInstance() instead builds the set from a
 * control file when that file exists, and keeps the result for later calls. The instance methods
 * look up categories and privileges by name, or fold the masks of a group of privileges into one
 * int per category. A static table records which privileges need another privilege to be granted
 * too.
 */
package com.syrobex.datamodels.user;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static fields run top to bottom, so everything that fills a category must come before
 * mBuiltinInstance is built further down.
 */
public class PrivilegeSet {
    /**
     * Every category made through addCategory is appended here, in order. The builtin PrivilegeSet
     * later reads this list when it is built.
     */
    private static List mDefaultCategories = new ArrayList();

    /**
     * Makes a category and appends it to the default list. Each call adds a new entry, even if a
     * category with the same name already exists.
     */
    static PrivilegeCategory addCategory(String categoryName) {
        PrivilegeCategory newCategory = new PrivilegeCategory(categoryName);
        mDefaultCategories.add(newCategory);
        return newCategory;
    }

    /**
     * The two-argument form also gives the privilege a bitmask; in these constants each mask
     * within a category is a distinct power of two, so they can be ORed together without overlap.
     */
    public static final Privilege SEARCH_BY_PATIENT_NAME = Categories.GLOBAL.add("search_by_patient_name",
            4);
    public static final Privilege VIEW_PATIENT_NAME = Categories.GLOBAL.add("view_patient_name",
            8);
    /**
     * The one-argument form gives no explicit mask; getPrivilegeBitmap only counts privileges for
     * which isOldPrivilege() is true.
     */
    public static final Privilege MULTIPLE_SESSIONS = Categories.GLOBAL.add("multiple_sessions");
    public static final Privilege EXTERNAL_ACCESS = Categories.GLOBAL.add("external_access");
    public static final Privilege INSTANT_MESSAGING = Categories.GLOBAL.add("instant_messaging");

    public static final Privilege VIEW_IMAGE = Categories.IMAGE.add("view_image",
            1);
    public static final Privilege MOVE_IMAGE = Categories.IMAGE.add("move_image",
            4);
    public static final Privilege FIX_PATIENT_INFO = Categories.IMAGE.add("fix_patient_info",
            16);
    public static final Privilege DELETE_PATIENT_INFO = Categories.IMAGE.add("delete_patient_info",
            32);
    public static final Privilege VIEW_TF = Categories.IMAGE.add("view_tf", 64);
    public static final Privilege CREATE_TF = Categories.IMAGE.add("create_tf",
            128);
    public static final Privilege SEND_TO_PACS = Categories.IMAGE.add("send_to_pacs");
    public static final Privilege MOVE_TO_RESTRICTED_AE = Categories.IMAGE.add("move_to_restricted_ae");
    public static final Privilege MOVE_TO_ANY_AE = Categories.IMAGE.add("move_to_any_ae");
    public static final Privilege STUDY_ASSIGNER = Categories.IMAGE.add("study_assigner");
    public static final Privilege EDIT_SERIES = Categories.IMAGE.add("edit_series");

    public static final Privilege VIEW_REPORT = Categories.REPORT.add("view_report",
            2);
    public static final Privilege MODIFY_REPORT = Categories.REPORT.add("modify_report",
            4);
    public static final Privilege MODIFY_FINAL_REPORT = Categories.REPORT.add("modify_final_report",
            8);
    public static final Privilege VIEW_ER_REPORTS = Categories.REPORT.add("view_er_reports",
            16);
    public static final Privilege CREATE_ER_REPORTS = Categories.REPORT.add("create_er_reports",
            32);
    public static final Privilege VALIDATE_STUDY = Categories.REPORT.add("validate_study",
            64);
    public static final Privilege VALIDATE_OVERRIDE = Categories.REPORT.add("validate_override",
            128);
    public static final Privilege VIEW_EIT_IMPRESSIONS = Categories.REPORT.add("view_eit_impressions",
            256);
    public static final Privilege MODIFY_EIT_IMPRESSIONS = Categories.REPORT.add("modify_eit_impressions",
            512);
    public static final Privilege TRANSCRIBE_REPORT = Categories.REPORT.add("transcribe_report",
            1024);
    public static final Privilege DICTATE_REPORT = Categories.REPORT.add("dictate_report",
            2048);
    public static final Privilege CREATE_ORDER = Categories.REPORT.add("create_order",
            4096);
    public static final Privilege MODIFY_ORDER_STATUS = Categories.REPORT.add("modify_order_status");
    public static final Privilege REMOVE_FROM_VALIDATION = Categories.REPORT.add("remove_from_validation");
    public static final Privilege MANAGE_WORKLISTS = Categories.REPORT.add("manage_worklists");
    public static final Privilege RESERVE_WORKLIST_ITEM = Categories.REPORT.add("reserve_worklist_item");
    public static final Privilege CRITICAL_RESULTS_WORKLIST = Categories.REPORT.add("critical_results_worklist");
    public static final Privilege COMPLETE_AND_ASSIGN_ORDER = Categories.REPORT.add("complete_and_assign_order");
    public static final Privilege PROXY_SIGN = Categories.REPORT.add("proxy_sign");
    public static final Privilege MANAGE_MMODAL_DICTIONARY = Categories.REPORT.add("manage_mmodal_dictionary");
    public static final Privilege VIEW_SCANNED_DOCUMENTS = Categories.REPORT.add("view_scanned_documents");
    public static final Privilege MANAGE_TRANSCRIPTIONIST_WORKLISTS =
            Categories.REPORT.add("manage_transcriptionist_worklists");
    public static final Privilege RESERVE_TRANSCRIPTIONIST_WORKLIST_ITEM =
            Categories.REPORT.add("reserve_transcriptionist_worklist_item");
    public static final Privilege VIEW_NOTES = Categories.REPORT.add("view_notes");
    public static final Privilege MODIFY_NOTES = Categories.REPORT.add("modify_notes");

    public static final Privilege MANAGE_IPMON = Categories.ADMIN.add("manage_ipmon");
    public static final Privilege VIEW_STATISTICS = Categories.ADMIN.add("view_statistics");
    public static final Privilege MANAGE_QUEUES = Categories.ADMIN.add("manage_queues");
    public static final Privilege VIEW_TRANSFER_REPORTS = Categories.ADMIN.add("view_transfer_reports");
    public static final Privilege MANAGE_MODALITY_WORKLISTS = Categories.ADMIN.add("manage_modality_worklists");
    public static final Privilege MANAGE_REPORTS = Categories.ADMIN.add("manage_reports");
    public static final Privilege MANAGE_REPORT_TEMPLATES = Categories.ADMIN.add("manage_report_templates");
    /**
     * Lookups by name must use the string, not the constant's name; here the string is the shorter
     * "manage_report_distrib".
     */
    public static final Privilege MANAGE_REPORT_DISTRIBUTION = Categories.ADMIN.add("manage_report_distrib");
    public static final Privilege CRITICAL_RESULTS_ACTIVITY = Categories.ADMIN.add("critical_results_activity");
    public static final Privilege PATIENT_MERGE = Categories.ADMIN.add("patient_merge");
    public static final Privilege EDIT_JASPER_REPORTS = Categories.ADMIN.add("edit_jasper_reports");
    public static final Privilege VIEW_JASPER_REPORTS = Categories.ADMIN.add("view_jasper_reports");

    public static final Privilege MANAGE_DICOM_ENTITIES = Categories.ADMIN.add("manage_dicom_entities");
    public static final Privilege ADVANCED_DICOM_CONFIG = Categories.ADMIN.add("advanced_dicom_config");
    public static final Privilege MANAGE_AUTOROUTING = Categories.ADMIN.add("manage_autorouting");
    public static final Privilege MANAGE_DICOM_PREFETCH = Categories.ADMIN.add("manage_dicom_prefetch");
    public static final Privilege MANAGE_RIS_PREFETCH = Categories.ADMIN.add("manage_ris_prefetch");
    public static final Privilege MANAGE_JPEG_PRESETS = Categories.ADMIN.add("manage_jpeg_presets");

    public static final Privilege MANAGE_PEER_REVIEWS = Categories.ADMIN.add("manage_peer_reviews");
    public static final Privilege MANAGE_IMAGE_QUALITY_REVIEWS = Categories.ADMIN.add("manage_image_quality_reviews");
    public static final Privilege MANAGE_STUDY_CLASSIFIER = Categories.ADMIN.add("manage_study_classifier");
    public static final Privilege MANAGE_REGIONAL_ARCHIVE = Categories.ADMIN.add("manage_regional_archive");
    public static final Privilege CUSTOMIZE_CRITICAL_RESULTS = Categories.ADMIN.add("customize_critical_results");
    public static final Privilege MANAGE_PACS_ANALYTICS = Categories.ADMIN.add("manage_pacs_analytics");

    public static final Privilege MANAGE_USERS = Categories.ADMIN.add("manage_users");
    public static final Privilege AUDIT_USERS = Categories.ADMIN.add("audit_users");
    public static final Privilege CUSTOMIZE_USER_FORMS = Categories.ADMIN.add("customize_user_forms");

    public static final Privilege GRANT_STUDY_ACCESS = Categories.PRIVACY.add("grant_study_access");
    public static final Privilege SELF_SERVE_ACCESS = Categories.PRIVACY.add("self_serve_access");
    public static final Privilege SELF_SERVE_AUGMENTED_ACCESS =
            Categories.PRIVACY.add("self_serve_augmented_access");

    public static final Privilege THUMBNAILS = Categories.MELVAVO_FEATURES.add("thumbnails");
    public static final Privilege ADVANCED_LAYOUT_MGMT =
            Categories.MELVAVO_FEATURES.add("advanced_layout_mgmt");
    public static final Privilege BASIC_3D = Categories.MELVAVO_FEATURES.add("basic_3d");
    public static final Privilege ADVANCED_VOLUME_3D = Categories.MELVAVO_FEATURES.add("advanced_volume_3d");
    public static final Privilege THIRD_PARTY_VIEWER = Categories.MELVAVO_FEATURES.add("third_party_viewer");
    public static final Privilege THIRD_PARTY_RIS = Categories.MELVAVO_FEATURES.add("third_party_ris");
    public static final Privilege ANNOTATIONS = Categories.MELVAVO_FEATURES.add("annotations");
    public static final Privilege KEY_IMAGES = Categories.MELVAVO_FEATURES.add("key_images");
    public static final Privilege STUDY_VIEWED_STATUS =
            Categories.MELVAVO_FEATURES.add("study_viewed_status");
    public static final Privilege VIEW_TEACHING_FILES =
            Categories.MELVAVO_FEATURES.add("view_teaching_files");
    public static final Privilege EDIT_TEACHING_FILES =
            Categories.MELVAVO_FEATURES.add("edit_teaching_files");
    public static final Privilege EXPORT_DICOM = Categories.MELVAVO_FEATURES.add("export_dicom");
    public static final Privilege LONG_TERM_DISK_CACHING =
            Categories.MELVAVO_FEATURES.add("long_term_disk_caching");
    public static final Privilege AUTOMATIC_LOGIN = Categories.MELVAVO_FEATURES.add("automatic_login");
    public static final Privilege DICOM_PRINT = Categories.MELVAVO_FEATURES.add("dicom_print");
    public static final Privilege DICOM_SITE_LICENSE =
            Categories.MELVAVO_FEATURES.add("dicom_site_license");
    public static final Privilege SAVE_PRESENTATION_STATE =
            Categories.MELVAVO_FEATURES.add("save_presentation_state");
    public static final Privilege MANAGE_PROFILE_TEMPLATES =
            Categories.MELVAVO_FEATURES.add("manage_profile_templates");
    public static final Privilege REPORTING_WORKLIST =
            Categories.MELVAVO_FEATURES.add("reporting_worklist");
    public static final Privilege CONVERGENT_IMAGE_FUSION =
            Categories.MELVAVO_FEATURES.add("convergent_image_fusion");
    /**
     * The registered name is plural ("perform_peer_reviews"), unlike the constant, so getPrivilege
     * needs the plural form.
     */
    public static final Privilege PERFORM_PEER_REVIEW =
            Categories.MELVAVO_FEATURES.add("perform_peer_reviews");
    public static final Privilege PERFORM_IMAGE_QUALITY_REVIEW =
            Categories.MELVAVO_FEATURES.add("perform_image_quality_reviews");
    /**
     * Registered as "message_broadcasting", not under the constant's wording.
     */
    public static final Privilege BROADCASTING_MESSAGES =
            Categories.MELVAVO_FEATURES.add("message_broadcasting");
    public static final Privilege COMMUNICATE_CRITICAL_RESULTS =
            Categories.MELVAVO_FEATURES.add("communicate_critical_results");
    public static final Privilege ENABLE_MAMMOGRAPHY_FEATURES =
            Categories.MELVAVO_FEATURES.add("enable_mammography_features");
    public static final Privilege MAC_CLIENT =
            Categories.MELVAVO_FEATURES.add("mac_client");
    public static final Privilege WORKLIST_OVERVIEW_TAB =
            Categories.MELVAVO_FEATURES.add("worklist_overview_tab");

    public static final Privilege PEER_VUE = Categories.THIRD_PARTY.add("peer_vue");
    public static final Privilege CERNER_VDI = Categories.THIRD_PARTY.add("cerner_vdi");

    public static final Privilege DISABLE_SEARCH_TOOL = Categories.RESTRICTIONS.add("disable_search_tool");
    public static final Privilege STUDY_ACCESS_RESTRICTIONS =
            Categories.RESTRICTIONS.add("study_access_restrictions");
    public static final Privilege PRELIMINARY_REPORT_RESTRICTION =
            Categories.RESTRICTIONS.add("preliminary_report_restriction");
    public static final Privilege EMERGENCY_IMPRESSION_RESTRICTION =
            Categories.RESTRICTIONS.add("emergency_impression_restriction");
    public static final Privilege LIMIT_TO_CASE_VIEWER =
            Categories.RESTRICTIONS.add("limit_to_case_viewer");
    /**
     * The registered string says "locked" where the constant says "LOCK", so lookups must use the
     * string as written.
     */
    public static final Privilege HIDE_ORDERS_LOCK_OR_RESERVED_BY_OTHERS =
            Categories.RESTRICTIONS.add("hide_orders_locked_or_reserved_by_others");
    public static final Privilege DISABLE_SEND_TO_TRANSCRIPTION_IN_MULTI_METHOD_REPORTING =
            Categories.RESTRICTIONS.add("disable_send_to_transcription_in_mmr");

    /**
     * Each of these lists holds the privileges its key privilege needs; the static block below
     * fills them.
     */
    private static List patientNameSearchDependencies;
    private static List editTeachingFilesDependencies;
    private static List selfServeAccessDependencies;
    private static List selfServeAugmentedAccessDependencies;
    private static List viewScannedDocDependencies;
    private static List peerVueDependencies;
    private static List cernerVDIDependencies;
    /**
     * Maps a Privilege object to the List of Privilege objects it depends on. For example,
     * SEARCH_BY_PATIENT_NAME maps to a list holding only VIEW_PATIENT_NAME. The map is public and
     * mutable, so any caller can change what getPrivilegeDependency returns.
     */
    public static HashMap privilegeDependenciesMatrix;

    static {
        patientNameSearchDependencies = new ArrayList();
        patientNameSearchDependencies.add(VIEW_PATIENT_NAME);

        editTeachingFilesDependencies = new ArrayList();
        editTeachingFilesDependencies.add(VIEW_TEACHING_FILES);

        selfServeAccessDependencies = new ArrayList();
        selfServeAccessDependencies.add(STUDY_ACCESS_RESTRICTIONS);

        selfServeAugmentedAccessDependencies = new ArrayList();
        selfServeAugmentedAccessDependencies.add(SELF_SERVE_ACCESS);

        viewScannedDocDependencies = new ArrayList();
        viewScannedDocDependencies.add(REPORTING_WORKLIST);

        peerVueDependencies = new ArrayList();
        peerVueDependencies.add(THIRD_PARTY_VIEWER);

        cernerVDIDependencies = new ArrayList();
        cernerVDIDependencies.add(THIRD_PARTY_RIS);

        // A privilege with no entry in this map has no declared dependencies, and lookups for it
        // return null.
        privilegeDependenciesMatrix = new HashMap();
        privilegeDependenciesMatrix.put(SEARCH_BY_PATIENT_NAME, patientNameSearchDependencies);
        privilegeDependenciesMatrix.put(EDIT_TEACHING_FILES, editTeachingFilesDependencies);
        privilegeDependenciesMatrix.put(SELF_SERVE_ACCESS, selfServeAccessDependencies);
        privilegeDependenciesMatrix.put(SELF_SERVE_AUGMENTED_ACCESS, selfServeAugmentedAccessDependencies);
        privilegeDependenciesMatrix.put(VIEW_SCANNED_DOCUMENTS, viewScannedDocDependencies);
        privilegeDependenciesMatrix.put(PEER_VUE, peerVueDependencies);
        privilegeDependenciesMatrix.put(CERNER_VDI, cernerVDIDependencies);
    }

    /**
     * Returns the live shared map, not a copy.
     */
    public static HashMap getPrivilegeDependenciesMatrix() {
        return privilegeDependenciesMatrix;
    }

    /**
     * First resolves the name through the default instance, which may have been loaded from the
     * control file, then uses the resulting object as the key. An unknown name, or a privilege
     * with no entry, gives null rather than an empty list.
     */
    public static List getPrivilegeDependency(String pPrivilegeName) {
        List privDependenciesList = null;
        PrivilegeSet privilegeSet = PrivilegeSet.getInstance();
        Privilege priv = privilegeSet.getPrivilege(pPrivilegeName);
        if (priv != null) {
            privDependenciesList = (List) privilegeDependenciesMatrix.get(priv);
        }
        return privDependenciesList;
    }

    /**
     * Category name to category. The linked map keeps the order in which categories were first
     * added, and getAllCategories returns them in that order.
     */
    private Map mCategories = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Privilege name to privilege, with no ordering.
     */
    private Map mPrivileges = Collections.synchronizedMap(new HashMap());

    /**
     * Copies the contents of each category as they are at this moment. A privilege added to a
     * category later does not appear in this set's name map.
     */
    private PrivilegeSet(List categories) {
        for (Iterator i = categories.iterator(); i.hasNext();) {
            PrivilegeCategory category = (PrivilegeCategory) i.next();
            // If two categories share a name, the later one replaces the earlier value but keeps
            // the earlier position in the order.
            mCategories.put(category.getName(), category);

            for (Iterator j = category.iterator(); j.hasNext();) {
                Privilege privilege = (Privilege) j.next();
                // Privilege names are unique across the whole set, so a repeated name in a later
                // category overwrites the earlier entry.
                mPrivileges.put(privilege.getName(), privilege);
            }
        }
        // also register the third party viewer privilege under an alternate name
        mPrivileges.put("third_party_3d_viewer", THIRD_PARTY_VIEWER);
    }

    /**
     * Holds the default set once getInstance() has first succeeded; it stays null until then.
     */
    private static PrivilegeSet mDefaultInstance = null;

    /**
     * Always the compiled-in set, whether or not a control file exists.
     */
    public static PrivilegeSet getBuiltinInstance() {
        return mBuiltinInstance;
    }

    /**
     * getInstance() checks for this path once, on its first successful call.
     */
    private static final String STANDARD_PRIVILEGE_FILE = "/usr/local/tools/control_files/privileges/UserPrivileges.cfg";

    /**
     * Builds a new set on every call, with no caching. The categories built here are made
     * directly, not through addCategory, so they never enter the default category list.
     */
    public static PrivilegeSet getInstance(final String pInControlFile) throws ControlFileException {
        ControlFile control = new ControlFile(pInControlFile);
        control.Read();
        // Only sections whose names begin with the prefix become categories; any other sections
        // are ignored.
        List sections = control.GetSectionsStartingWith(CONTROL_FILE_CATEGORY_PREFIX);
        List categories = new ArrayList(sections.size());
        for (Iterator i = sections.iterator(); i.hasNext();) {
            String currentSection = (String) i.next();
            // Strips the prefix to get the category name; for example, the section
            // "CATEGORY-image" gives the category "image", which getImageCategory looks up.
            String categoryName = currentSection.substring(CONTROL_FILE_CATEGORY_PREFIX.length());
            PrivilegeCategory category = new PrivilegeCategory(categoryName);
            Map privileges = control.GetSectionOrdered(currentSection);
            for (Iterator j = privileges.entrySet().iterator(); j.hasNext();) {
                Map.Entry entry = (Map.Entry) j.next();
                String privilegeName = (String) entry.getKey();
                // Integer.decode accepts decimal, hex with "0x" or "#", and a leading 0 for octal,
                // so "0x10", "16" and "020" all give 16. A value that is not a number throws
                // NumberFormatException, which this method does not declare.
                int bitMask = Integer.decode((String) entry.getValue()).intValue();
                category.add(privilegeName, bitMask);
            }
            categories.add(category);
        }
        return new PrivilegeSet(categories);

    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later changes to the
     * file are not seen, because the first result is kept.
     */
    public static synchronized PrivilegeSet getInstance() {
        if (mDefaultInstance == null) {
            File file = new File(STANDARD_PRIVILEGE_FILE);
            // A missing file is not an error: the compiled-in set becomes the default.
            if (!file.exists()) {
                mDefaultInstance = mBuiltinInstance;
            } else {
                try {
                    mDefaultInstance = getInstance(STANDARD_PRIVILEGE_FILE);
                } catch (ControlFileException e) {
                    // The read failure is wrapped in an unchecked exception. mDefaultInstance
                    // stays null, so the next call tries to read the file again.
                    throw new RuntimeException(e);
                }
            }
        }
        return mDefaultInstance;
    }

    /**
     * Returns a view backed by the synchronized map, not a copy. Under
     * Collections.synchronizedMap, a caller must lock on the map while iterating this view.
     */
    public Collection getAll() {
        return mPrivileges.values();
    }

    /**
     * Same backing view as getAll(), so the same locking rule applies while iterating.
     */
    public Iterator iterator() {
        return mPrivileges.values().iterator();
    }

    /**
     * Returns null for an unknown category name.
     */
    public PrivilegeCategory getCategory(String name) {
        return (PrivilegeCategory) mCategories.get(name);
    }

    /**
     * These fixed names must match the category names, or section names without the prefix, or
     * these getters return null.
     */
    private PrivilegeCategory getGlobalCategory() {
        return (PrivilegeCategory) mCategories.get("global");
    }

    private PrivilegeCategory getImageCategory() {
        return (PrivilegeCategory) mCategories.get("image");
    }

    private PrivilegeCategory getReportCategory() {
        return (PrivilegeCategory) mCategories.get("report");
    }

    /**
     * Looks up the "melvavo_features" category; returns null if this set has no such category.
     */
    public PrivilegeCategory getMelvaVoFeatures() {
        return (PrivilegeCategory) mCategories.get("melvavo_features");
    }

    public PrivilegeCategory getRestrictionsCategory() {
        return (PrivilegeCategory) mCategories.get("restrictions");
    }

    /**
     * Returns a new list each time, in category order, so callers may change it freely.
     */
    public List getAllCategories() {
        return new ArrayList(mCategories.values());
    }

    /**
     * Every category except restrictions. If there is no restrictions category, the lookup gives
     * null, nothing is removed, and the full list is returned.
     */
    public List getPrivilegeCategories() {
        List categories = getAllCategories();
        categories.remove(getRestrictionsCategory());
        return categories;
    }

    public Privilege getPrivilege(String name) {
        return (Privilege) mPrivileges.get(name);
    }

    /**
     * Makes a new, unregistered privilege on each call with mask -1 in the global category;
     * getPrivilege will not find it by name.
     */
    public Privilege getDummyPrivilege(String name) {
        return new Privilege(name, Categories.GLOBAL, -1);
    }

    // combines the masks of the old-style privileges that belong to the given category
    private int getPrivilegeBitmap(PrivilegeCategory category, Collection privileges) {
        // An empty collection gives 0, and a repeated privilege changes nothing, because OR is
        // idempotent.
        int result = 0;
        for (Iterator i = privileges.iterator(); i.hasNext();) {
            Privilege priv = (Privilege) i.next();
            // Matches the category by name, so privileges from a set loaded from a file still
            // match categories from the builtin set, and the other way round. For example, if
            // VIEW_IMAGE (1) and MOVE_IMAGE (4) both count as old privileges, the image bitmap for
            // them is 1 | 4 = 5; privileges of other categories are skipped.
            if (priv.isOldPrivilege() && priv.getCategory().nameEquals(category)) {
                result |= priv.getMask();
            }
        }
        return result;
    }

    /**
     * Each of the three bitmap methods uses one fixed category, so a set with no category of that
     * name passes null down.
     */
    public int getGlobalPrivilegeBitmap(Collection privileges) {
        return getPrivilegeBitmap(getGlobalCategory(), privileges);
    }

    public int getImagePrivilegeBitmap(Collection privileges) {
        return getPrivilegeBitmap(getImageCategory(), privileges);
    }

    public int getReportPrivilegeBitmap(Collection privileges) {
        return getPrivilegeBitmap(getReportCategory(), privileges);
    }

    /**
     * These privileges are declared after the instance methods, but still before mBuiltinInstance,
     * so the builtin set includes them.
     */
    public static final Privilege PORTAL_ACCESS = Categories.INTELECONNECT.add("portal_access");
    public static final Privilege VIEW_NON_KEY_IMAGES =
            Categories.INTELECONNECT.add("view_non_key_images");
    public static final Privilege ACCESS_TO_AUDIO_REPORTS =
            Categories.INTELECONNECT.add("access_to_audio_reports");
    public static final Privilege ON_REFER_STUDIES =
            Categories.INTELECONNECT.add("on_refer_studies");

    public static final Privilege TECH_PORTAL_ACCESS =
            Categories.TECH_PORTAL.add("tech_portal_access");

    /**
     * Made directly rather than through a category's add call, so it is not in any set's name map;
     * getPrivilege("XXX_unknown") returns null.
     */
    public static final Privilege UNKNOWN =
            new Privilege("XXX_unknown", Categories.GLOBAL, -1);

    /**
     * Must stay after every constant made through a category's add call: the constructor copies
     * the categories at this moment, so a privilege declared below this line would be missing from
     * the builtin name map.
     */
    private static PrivilegeSet mBuiltinInstance = new PrivilegeSet(mDefaultCategories);

    /**
     * Keeps the order and duplicates of the input collection; a null element causes a
     * NullPointerException.
     */
    public static List getPrivilegeNames(Collection privileges) {
        List result = new ArrayList(privileges.size());
        for (Iterator i = privileges.iterator(); i.hasNext();) {
            Privilege field = (Privilege) i.next();
            result.add(field.getName());
        }
        return result;
    }

    /**
     * This compile-time constant is inlined, so getInstance can use it even though it is declared
     * last.
     */
    public static final String CONTROL_FILE_CATEGORY_PREFIX = "CATEGORY-";

}
