package com.syrobex.dicomupload;

import HttpUtilities.UriBuilder;

import java.net.URL;

public class UrlConstants {
    private static final String UPLOAD_PATH   = "/DicomUpload/upload";
    public static final String  USERNAME      = "username";
    public static final String  SESSION_ID    = "sessionId";
    public static final String  UPLOAD_TYPE   = "uploadType";
    public static final String  KEY_IMAGE_SERIES = "key_image_series";
    public static final String  TEACHING_CASE    = "teaching_case";

    /**
     * Builds the upload URL on the host of baseUrl with the fixed upload path. Username and
     * session id are always added; the upload type only when non-null, so the two-argument form
     * sends no uploadType parameter at all.
     */
    public static URL buildUrl(URL baseUrl, String username, String sessionId, String uploadType) {
        UriBuilder uriBuilder = new UriBuilder(baseUrl, UPLOAD_PATH);
        uriBuilder.addParameter(USERNAME, username);
        uriBuilder.addParameter(SESSION_ID, sessionId);
        if (uploadType != null) {
            uriBuilder.addParameter(UPLOAD_TYPE, uploadType);
        }
        return uriBuilder.getUrl();
    }

    /**
     * Same as the four-argument form with no upload type.
     */
    public static URL buildUrl(URL baseUrl, String username, String sessionId) {
        return UrlConstants.buildUrl(baseUrl, username, sessionId, null);
    }
}
