/*
 * Checks single behaviours of User, BasicUser and AccountType: a locale round trip, attributes
 * carried into a copy, equality of users without a username, and repeated lookup of an unknown
 * account type.
 */
package com.syrobex.datamodels.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserTest {

    @Test
    void aLocaleWithACountryComesBackAsSet() {
        User user = new User(7, "radiologist");
        user.initPreferences();
        // CANADA_FRENCH has both a language and a country, so the check fails if the country is
        // lost.
        user.setLocale(Locale.CANADA_FRENCH);
        assertEquals(Locale.CANADA_FRENCH, user.getLocale());
    }

    @Test
    void theCopyKeepsTheAttributes() {
        User user = new User(7, "radiologist");
        user.initAttributes();
        user.setAttribute("site", "north");
        assertEquals("north", new User(user, "radiologist2").getAttribute("site"));
    }

    @Test
    void aUserWithoutAUsernameCanBeKeptInASet() {
        // The two users are distinct objects without a username; contains finds the second one
        // only if equals and hashCode agree for them.
        Set users = new HashSet();
        users.add(new BasicUser());
        assertTrue(users.contains(new BasicUser()));
    }

    @Test
    void anUnknownAccountTypeLooksUpEqualTwice() {
        // The test treats kerberos as an unknown type; two separate lookups must still compare
        // equal.
        assertEquals(AccountType.getAccountType("kerberos"), AccountType.getAccountType("kerberos"));
    }
}
