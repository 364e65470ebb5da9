package com.syrobex.core.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.text.StrLookup;
import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Basic class to offer parameter resolution for string templates
 * <p>
 * This class uses the string template prefix '${', it's not possible to use another prefix for now despite the
 * StrSubstitutor offering the possibility to set it
 * </p>
 */
// TODO would be good to generalize to offer the ability to change the prefix
// TODO would be good to add a 'create()' method capable of automatically discover what parameters can be resolved
public class NamedParamsStringSubstitutor {

    /**
     * Placeholders take the form ${name}; validateTemplate builds the same form, so changing these
     * constants changes both checks.
     */
    private static final String PREFIX = "${";
    private static final String SUFFIX = "}";
    /**
     * With '$' as escape, $${name} is kept as literal ${name} instead of being replaced.
     */
    private static final char ESCAPE_CHAR = '$';

    private final String mTemplate;
    private final Map<String, String> mParameters = Maps.newHashMap();
    private final Set<String> mExpectedParams;
    private final StrSubstitutor mSubstitutor;

    /**
     * The template should at least contain one specific match for each of the expected parameters
     *
     * @param template
     *            the template
     * @param expectedParameters
     *            the parameters to replace in this template
     * @return a new instance of {@link NamedParamsStringSubstitutor}
     * @throws InvalidTemplateException
     *             thrown when any of the expected parameter has no match in the provided template
     */
    public static NamedParamsStringSubstitutor create(String template, Set<String> expectedParameters)
            throws InvalidTemplateException {
        // Validation runs before construction so an instance never exists for a template missing
        // any expected placeholder; an empty parameter set always passes.
        validateTemplate(template, expectedParameters);
        return new NamedParamsStringSubstitutor(template, expectedParameters);
    }

    private NamedParamsStringSubstitutor(String template, Set<String> expectedParameters) {
        mTemplate = Preconditions.checkNotNull(template);
        mExpectedParams = Preconditions.checkNotNull(expectedParameters);
        mSubstitutor = new StrSubstitutor();
        mSubstitutor.setVariablePrefix(PREFIX);
        mSubstitutor.setVariableSuffix(SUFFIX);
        mSubstitutor.setEscapeChar(ESCAPE_CHAR);
    }

    private static void validateTemplate(String template, Set<String> parameters) throws InvalidTemplateException {
        for (String param : parameters) {
            String variable = PREFIX + param + SUFFIX;
            // This is a plain substring test: for expected "a", the text "${a}" must appear
            // verbatim; placeholders not in the set are not checked.
            if (!template.contains(variable)) {
                throw new InvalidTemplateException(
                        "Did not find a placeholder for parameter " + param + " in the provided template");
            }
        }
    }

    public void setParameterValue(String parameterName, String parameterValue) {
        // Only expected names may be set; any other name fails with IllegalStateException. Setting
        // a name again overwrites its value.
        Preconditions.checkState(mExpectedParams.contains(parameterName));
        mParameters.put(parameterName, parameterValue);
    }

    public String substitute() throws MissingParameterValueException {
        // Check if all parameters were set
        if (!mParameters.keySet().equals(mExpectedParams)) {
            String message = "Was expecting the following parameters to be set: {" + String.join(", ", mExpectedParams)
                    + "} but only those were set: {" + String.join(", ", mParameters.keySet()) + "}";
            throw new MissingParameterValueException(message);
        }

        // The resolver is replaced on each call, so values set between calls are seen by the next
        // substitution.
        mSubstitutor.setVariableResolver(StrLookup.mapLookup(mParameters));
        return mSubstitutor.replace(mTemplate);
    }
}
