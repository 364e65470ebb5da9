package com.syrobex.rwl.note;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.workflownote.PersonName;

public class NameFormatUtils {

    public static String formatAuthorName(PersonName person) {
        // Middle name is written in full, e.g. (" Ann ", "B", "Lee") gives "Lee, Ann B".
        return formatFullName(person.getFirstName(), person.getMiddleName(), person.getLastName(), false);
    }

    /**
     * This method returns the full name of a person as "last, first middle"; a name part that is null or blank
     * is omitted.
     *
     * @param firstName - the first name, can be null or empty
     * @param middleName - the middle name, can be null or empty
     * @param lastName - the last name, can be null or empty
     * @param onlyFirstCharOfMiddleName - print only the first letter of the middle name if present
     * @return the formatted full name
     */
    @SuppressWarnings("LocalVariableName")
    private static String formatFullName(final String firstName, final String middleName, final String lastName, final boolean onlyFirstCharOfMiddleName) {
        String lastNameNotNull = StringCheck.isStringBlank(lastName) ? "" : lastName.trim();
        String firstNameNotNull = StringCheck.isStringBlank(firstName) ? "" : firstName.trim();
        String middleNameNotNull = StringCheck.isStringBlank(middleName) ? "" : middleName.trim();

        StringBuilder builder = new StringBuilder();

        // The ", " separator is written whenever a last name exists, so a person with only a last
        // name comes out as "Lee, " with a trailing separator.
        if (lastNameNotNull.length() > 0) {
            builder.append(lastNameNotNull).append(", ");
        }

        if (firstNameNotNull.length() > 0) {
            builder.append(firstNameNotNull);
        }


        // The space goes in only after a first name; with no first name the middle name follows
        // straight after ", ".
        if (middleNameNotNull.length() > 0) {
            if (firstNameNotNull.length() > 0) {
                builder.append(" ");
            }

            if (onlyFirstCharOfMiddleName) {
                builder.append(middleNameNotNull.charAt(0));
            } else {
                builder.append(middleNameNotNull);
            }
        }

        return builder.toString();
    }
}
