/*
 * A registry-backed value type for organizations, each with a code and a display name.
 * ALL_ORGANIZATION is the special "<Any>" entry. Instances register under their code when built,
 * and initialize adds organizations from a code-to-name map. forName returns registered instances
 * or creates them on demand. getValues lists the registered organizations without the specials,
 * sorted by a chosen comparator. Natural ordering sorts by display name, with ALL_ORGANIZATION
 * first.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils;

import StringUtilities.StringCheck;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.tools.lib.EnumInstanceMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Organization implements Comparable {

    /**
     * Must be declared before ALL_ORGANIZATION. Static fields initialise in source order, and
     * createSpecial adds to this set, which would still be null if it came later.
     */
    public static final Set SPECIALS = new HashSet();

    public static final Organization ALL_ORGANIZATION = createSpecial("<Any>", "<Any>");
    /**
     * Puts ALL_ORGANIZATION ahead of everything, then orders the rest by display name. Two ALL
     * entries compare as equal.
     */
    public static final Comparator DISPLAY_NAME_COMPARATOR = new Comparator<Organization>() {
        @Override
        public int compare(final Organization o1, final Organization o2) {
            if (o1 == ALL_ORGANIZATION) {
                return o2 == ALL_ORGANIZATION ? 0 : -1;
            }

            if (o2 == ALL_ORGANIZATION) {
                return 1;
            }

            return o1.getDisplayName().compareTo(o2.getDisplayName());
        }
    };

    /**
     * Same rule as DISPLAY_NAME_COMPARATOR, but the non-special organizations are ordered by code.
     */
    public static final Comparator CODE_COMPARATOR = new Comparator<Organization>() {
        @Override
        public int compare(final Organization o1, final Organization o2) {
            if (o1 == ALL_ORGANIZATION) {
                return o2 == ALL_ORGANIZATION ? 0 : -1;
            }

            if (o2 == ALL_ORGANIZATION) {
                return 1;
            }

            return o1.getCode().compareTo(o2.getCode());
        }
    };

    /**
     * Matches organizations created as specials, so getValues can leave them out.
     */
    private static final Predicate SPECIALS_PREDICATE = new Predicate<Organization>() {
        @Override
        public boolean apply(final Organization o) {
            return SPECIALS.contains(o);
        };
    };
    private final String mCode;
    private final String mDisplayName;

    private Organization(final String code, final String displayName) {
        this.mCode = code;
        this.mDisplayName = displayName;
        // Registering here is what lets codeExists and later lookups find the instance.
        EnumInstanceMap.register(this.mCode, this);
    }

    /**
     * Natural order is by display name, so a sort with no comparator matches
     * DISPLAY_NAME_COMPARATOR.
     */
    public int compareTo(final Organization o) {
        return DISPLAY_NAME_COMPARATOR.compare(this, o);
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public String getCode() {
        return this.mCode;
    }

    @Override
    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    /**
     * Blank input gives ALL_ORGANIZATION. An unknown code is upper-cased and used as both the code
     * and the display name: "abc" gives code and name "ABC".
     */
    public static Organization forName(final String code) {
        if (StringCheck.isStringBlank(code)) {
            return ALL_ORGANIZATION;
        } else {
            String upperCode = code.toUpperCase();
            Organization org = (Organization) EnumInstanceMap.lookup(Organization.class, upperCode);
            if (org == null) {
                org = new Organization(upperCode, upperCode);
            }
            return org;
        }
    }

    /**
     * Keys are codes and values are display names, and keys are used as given. Codes that are
     * already registered are skipped, so the first registration wins. For example, after
     * forName("abc") has created "ABC" with display name "ABC", a map entry for "ABC" does not
     * replace that name.
     */
    public static void initialize(final Map mapOrgs) {
        Set props = mapOrgs.keySet();
        Iterator iterator = props.iterator();
        while (iterator.hasNext()) {
            String prop = (String) iterator.next();
            if (!codeExists(prop)) {
                new Organization(prop, (String) mapOrgs.get(prop));
            }
        }
    }

    public static List getValues(final Comparator comp) {
        // Copies the filtered registry into a new list, so the sort below does not reorder the
        // registry itself.
        List orgs = Lists.newArrayList(Maps.filterValues(EnumInstanceMap.getInstanceMap(Organization.class), Predicates.not(SPECIALS_PREDICATE))
                .values());
        Collections.sort(orgs, comp);
        return orgs;
    }

    /**
     * If the code is already registered, the call goes through forName and adds nothing to
     * SPECIALS. Only a newly built instance is marked as special.
     */
    public static Organization createSpecial(final String name, final String displayName) {
        if (codeExists(name)) {
            return forName(name);
        } else {
            Organization o = new Organization(name, displayName);
            SPECIALS.add(o);
            return o;
        }
    }

    /**
     * Checks the exact code as given, with no upper-casing, unlike forName.
     */
    private static boolean codeExists(final String code) {
        return EnumInstanceMap.getInstanceMap(Organization.class).containsKey(code);
    }

    @Override
    public int compareTo(final Object o) {
        return this.compareTo((Organization) o);
    }

}
