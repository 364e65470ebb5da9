package com.syrobex.worklist.integration;

/**
 *  Utility container class to hold the system property {@link #MULTI_INSTANCE_SYSTEM_PROPERTY}
 * and some helper methods to validate the state of the system.
 *
 */
public class MultiUserSessionInfo {
    
    public static final String MULTI_INSTANCE_SYSTEM_PROPERTY = "com.syrobex.multi-instance";
    
    /**
     * True only when the JVM system property is set to "true", ignoring case.
     */
    public static boolean isMultiUserMode() {
        return Boolean.getBoolean(MULTI_INSTANCE_SYSTEM_PROPERTY);
    }
    
    private static String getSessionNameEnvVariable() {
        return System.getenv("SESSIONNAME");
    }
    
    /**
     * Requires multi-user mode and a SESSIONNAME environment variable that starts with "ica-",
     * ignoring case.
     */
    public static boolean isCitrixSession() {
        boolean isCitrixSession = false;
        
        if (isMultiUserMode()) {
            String sessionName = getSessionNameEnvVariable();
            if (sessionName != null) {
                isCitrixSession = sessionName.toLowerCase().startsWith("ica-");
            }
        }
        
        return isCitrixSession;
    }
}
