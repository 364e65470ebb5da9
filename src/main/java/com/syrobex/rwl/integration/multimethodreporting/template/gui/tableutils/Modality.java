/*
 * A registry-backed value type for modality codes, plus one special ALL_MODALITY entry shown as
 * "<Any>". Every constructed instance is registered under its code. forName and createSpecial look
 * a code up and build an instance only on a miss, so repeated lookups of a known code return the
 * same object. That is why comparisons against ALL_MODALITY can use ==.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils;

import StringUtilities.StringCheck;

import com.syrobex.tools.lib.EnumInstanceMap;

public final class Modality implements Comparable {

    /**
     * Made through createSpecial because forName maps blank codes to this field rather than
     * creating it.
     */
    public static final Modality ALL_MODALITY = createSpecial("<Any>");

    private final String mCode;

    private Modality(final String code) {
        this.mCode = code;
        EnumInstanceMap.register(code, this);
    }

    /**
     * Blank input gives ALL_MODALITY; other input is upper-cased before lookup. For example, "ct"
     * and "CT" both resolve to the single "CT" instance.
     */
    public static Modality forName(final String code) {
        if (StringCheck.isStringBlank(code)) {
            return ALL_MODALITY;
        } else {
            String upperCode = code.toUpperCase();
            Modality modality = (Modality) EnumInstanceMap.lookup(Modality.class, upperCode);
            if (modality == null) {
                modality = new Modality(upperCode);
            }
            return modality;
        }
    }

    public static Modality createSpecial(final String name) {
        if (StringCheck.isStringBlank(name)) {
            // Blank names are refused because forName already reserves blank for ALL_MODALITY.
            throw new IllegalArgumentException(String.format("Use ALL_MODALITY for code [%s]", name));
        }

        Modality modality = (Modality) EnumInstanceMap.lookup(Modality.class, name);
        if (modality == null) {
            modality = new Modality(name);
        }
        return modality;

    }

    public String getCode() {
        return this.mCode;
    }

    @Override
    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    /**
     * ALL_MODALITY sorts before every other modality, and the rest sort by code. For example, ALL
     * vs CT gives -1, and CT vs MR gives a negative value from comparing the strings.
     */
    public int compareTo(final Modality other) {
        if (this == ALL_MODALITY) {
            return other == ALL_MODALITY ? 0 : -1;
        }
        if (other == ALL_MODALITY) {
            return 1;
        }

        return this.getCode().compareTo(other.getCode());
    }

    @Override
    public int compareTo(final Object o) {
        return this.compareTo((Modality) o);
    }

}
