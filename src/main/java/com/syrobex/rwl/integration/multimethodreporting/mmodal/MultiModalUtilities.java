package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.interactive.IUserManager;
import com.mmodal.cds.interactive.IUserSettings;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictationException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.CdaFragment;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.CdaFragmentException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodCdaUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers around the speech vendor's user settings and documents.
 */
public class MultiModalUtilities {

    /**
     * The prefix is stripped from the names stored as keys, e.g. "mm:metricmeasures" becomes
     * "metricmeasures".
     */
    private static final String SETTING_PREFIX = "mm:";

    /**
     * @return the settings that apply to the author, including those inherited from its parents.
     */
    public static IUserSettings getSettings(IUserManager userManager, ObjectId authorId) {
        // The author's ObjectId is passed in its string form.
        return userManager.getEffectiveSettings(authorId.toString());
    }

    public static String generateJsonExceptionMessage(String resultString) {
        return "Could not parse the recognizer result as JSON: " + resultString;
    }

    /**
     * Applies the settings that the template names on its root element (mm: attributes, such as
     * mm:metricmeasures="abbreviate") to the author; a template naming none resets them.
     */
    public static void updateSettingsFromTemplate(MModalComponentManager manager, MultiModalTemplatePreview template)
            throws InteractiveDictationException {
        try {
            // The map is passed on even when it is empty.
            manager.updateSettings(readTemplateSettings(template.getTemplateContent()));
        } catch (MultiModalCommunicationException e) {
            throw new InteractiveDictationException("Could not update the user settings", e);
        } catch (CdaFragmentException e) {
            throw new InteractiveDictationException("Could not read the template settings", e);
        }
    }

    static Map readTemplateSettings(String templateContent) throws CdaFragmentException {
        // Both keys and values are the attribute strings as written in the template.
        Map settings = new HashMap();
        Element root = CdaFragment.readDocument(templateContent).getDocumentElement();
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            String name = attribute.getNodeName();
            // The date format attribute is skipped even when it carries the prefix, so it is never
            // sent as a user setting.
            if (name.startsWith(SETTING_PREFIX) && !name.equals(MultiMethodCdaUtils.DATE_FORMAT_ATTRIBUTE)) {
                settings.put(name.substring(SETTING_PREFIX.length()), attribute.getNodeValue());
            }
        }
        return settings;
    }

    /**
     * A date format grammar of a document that could not be read.
     */
    public static class GrammarParserException extends Exception {
        public GrammarParserException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
