/*
 * Builds JSGF grammar strings from quick-text names and report-template display names, and
 * registers them on an IAsyncRecognizer. It also parses the recognizer's JSON result detail back
 * into a MultiModalVoiceGrammarUtilsRecognizerResult. Each grammar item carries a tag that assigns
 * commandId and text, so quick-text and template items are marked with different command ids.
 * Parse failures are logged and yield null, so callers must handle a null result.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import StringUtilities.StringJoin;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.mmodal.cds.interactive.IAsyncRecognizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import static org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES;

public class MultiModalVoiceGrammarUtils {
	public static final String SELECT_REPORT_TEMPLATE_COMMAND_ID = "selectReportTemplate";
	public static final String INSERT_QUICK_TEXT_COMMAND_ID = "insertQuickText";
	/**
	 * The spoken prefix alternatives: a quick-text item follows one of these words, while a
	 * template item follows the single word "template".
	 */
	public static final String INSERT_QUICK_TEXT_COMMAND = "(quicktext|quick text|insert|syrobex)";
	public static final String SELECT_REPORT_TEMPLATE_COMMAND = "template";

	public static MultiModalVoiceGrammarUtilsRecognizerResult parseResult(String resultString) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Unknown JSON properties are ignored instead of failing, so extra fields in the
			// detail do not stop parsing.
			objectMapper.configure(FAIL_ON_UNKNOWN_PROPERTIES, false);
			MultiModalVoiceGrammarUtilsRecognizerResult result = objectMapper.readValue(resultString, MultiModalVoiceGrammarUtilsRecognizerResult.class);
			return result;
		} catch (JsonParseException jpe) {
			// Each catch only logs, and control falls through to the null return.
			handleJSonParseException(jpe, resultString);
		} catch (JsonMappingException jme) {
			handleJSonParseException(jme, resultString);
		} catch (IOException ioe) {
			handleJSonParseException(ioe, resultString);
		}
		return null;
	}

	public static void addQuickTextGrammar(IAsyncRecognizer asyncRecognizer, List quickTexts) {
		addGrammar(asyncRecognizer, buildQuickTextGrammarString(quickTexts), INSERT_QUICK_TEXT_COMMAND_ID);
	}

	public static void addReportTemplateGrammar(IAsyncRecognizer asyncRecognizer, List<MultiModalTemplatePreview> templates) {
		addGrammar(asyncRecognizer, buildReportTemplateGrammarString(templates), SELECT_REPORT_TEMPLATE_COMMAND_ID);
	}

	public static String buildQuickTextGrammarString(List quickTextList) {
		// Collections2.transform gives a lazy view of the names from
		// QuickTextUtilities.getNameFunction, which is copied into a list here.
		return buildGrammarString(INSERT_QUICK_TEXT_COMMAND_ID, "quickTextGrammar", "quickText", INSERT_QUICK_TEXT_COMMAND,
				Lists.newArrayList(Collections2.transform(quickTextList, QuickTextUtilities.getNameFunction())));
	}

	public static String buildReportTemplateGrammarString(List<MultiModalTemplatePreview> templates) {
		List<String> names = new ArrayList<String>();
		for (MultiModalTemplatePreview template : templates) {
			names.add(template.getDisplayName());
		}
		return buildGrammarString(SELECT_REPORT_TEMPLATE_COMMAND_ID, "reportTemplateGrammar", "reportTemplate",
				SELECT_REPORT_TEMPLATE_COMMAND, names);
	}

	private static void addGrammar(IAsyncRecognizer asyncRecognizer, String grammar, String id) {
		// With a null recognizer the grammar string has already been built by the caller, but only
		// a warning is logged and nothing is registered.
		if (asyncRecognizer == null) {
			DebugUtilities.printWarning("Async recognizer is null, not adding voice command grammar for " + id);
		} else {
			DebugUtilities.printTrace("Adding grammar field: [" + grammar + "]");
			// The field is registered under the command id, so quick-text and template grammars go
			// in separate fields. The change is then committed.
			asyncRecognizer.addGrammarField(id, false, grammar, 0);
			asyncRecognizer.commitChanges();
		}
	}

	private static String buildGrammarString(String recognizerResultCommandId, String grammarName, String grammarFieldName, String grammarCommand, List<String> values) {
		List<String> grammarItems = new ArrayList<String>();
		for (String value : values) {
			// The spoken part drops grammar symbols; the text literal has quotes and backslashes escaped.
			grammarItems.add(toGrammarTokens(value) + " {this.commandId = '" + recognizerResultCommandId + "'; this.text='" + toGrammarLiteral(value) + "'}");
		}
		// Example: values [Chest, Head] for quick text give "Chest {this.commandId =
		// 'insertQuickText'; this.text='Chest'} | Head {...}".
		String grammarItemsString = StringJoin.listJoin(grammarItems, " | ");
		// That example yields "#JSGF V1.0 ASCII en;grammar quickTextGrammar;public <quickText> =
		// (quicktext|quick text|insert|syrobex) (Chest {...} | Head {...})".
		return "#JSGF V1.0 ASCII en;" + "grammar " + grammarName + ";" + "public <" + grammarFieldName + "> = " + grammarCommand + " (" + grammarItemsString + ")";
	}

	private static String toGrammarTokens(String value) {
		// String.valueOf turns a null name into the text "null" instead of throwing. Each JSGF
		// special character, quotes and backslashes included, becomes a space; for example "a/b
		// (c)" becomes "a b  c ".
		return String.valueOf(value).replaceAll("[;=|*+<>()\\[\\]{}/\"\\\\]", " ");
	}

	private static String toGrammarLiteral(String value) {
		// Backslashes are doubled before quotes are escaped, because the reverse order would also
		// double the backslash added for each quote. Example: O'Neil becomes O\'Neil.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	private static void handleJSonParseException(Exception e, String resultString) {
		// The log message is built from the raw result string by
		// MultiModalUtilities.generateJsonExceptionMessage.
		DebugUtilities.printException(MultiModalUtilities.generateJsonExceptionMessage(resultString), e);
	}
}
