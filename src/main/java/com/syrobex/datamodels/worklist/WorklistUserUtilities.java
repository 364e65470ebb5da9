/*
 * Builds WorklistUser objects from a user id and name parts, and formats one for display.
 */
package com.syrobex.datamodels.worklist;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

public class WorklistUserUtilities {

    public static WorklistUser createWorklistUser(String userId, String lastName, String middleName, String firstName) {
        // Parameters arrive as last, middle, first but are handed on as last, first, middle.
        WorklistPersonName personName = new WorklistPersonName(lastName, firstName, middleName);
        return new WorklistUser(userId, personName);
    }

    public static WorklistUser createWorklistUser(String userId, String lastName, String firstName) {
        WorklistPersonName personName = new WorklistPersonName(lastName, firstName);
        return new WorklistUser(userId, personName);
    }

    public static String toCompleteString(WorklistUser worklistUser) {
        // A user without a person name gives an empty full name, so the result starts with a space
        // and then the username in parentheses.
        return worklistUser.getFullName() + " (" + worklistUser.getUsername() + ")";
    }
}
