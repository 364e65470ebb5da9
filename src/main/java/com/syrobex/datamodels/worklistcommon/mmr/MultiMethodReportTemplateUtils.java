/*
 * Guava functions that pull the name or template id out of a MultiMethodReportTemplate, plus a
 * helper that collects the names of a set of templates.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;

import java.util.Set;

public class MultiMethodReportTemplateUtils {

    /**
     * Public static and not final, so the value can be reassigned; the name is spelled as it
     * stands.
     */
    public static Function<MultiMethodReportTemplate, String> EXTRACT_TEMPLATE_NAME_FUCNTION = new Function<MultiMethodReportTemplate, String>() {
        @Override
        public String apply(MultiMethodReportTemplate inInput) {
            return inInput.getName();
        }
    };

    public static Function<MultiMethodReportTemplate, String> EXTRACT_TEMPLATE_ID_FUNCTION = new Function<MultiMethodReportTemplate, String>() {
        @Override
        public String apply(MultiMethodReportTemplate inInput) {
            return inInput.getTemplateId();
        }
    };

    public static Set<String> getTemplateNames(Set<MultiMethodReportTemplate> inTemplateSet) {
        // transform gives a lazy view, and newHashSet copies it at once, so the result is
        // independent of the input; duplicate names collapse, e.g. three templates named "A", "A"
        // and "B" give {"A", "B"}.
        return Sets.newHashSet(Collections2.transform(inTemplateSet, EXTRACT_TEMPLATE_NAME_FUCNTION));
    }

}
