/*
 * Holds fixed sample and empty report templates, quick texts and document XML as public constants.
 * The example template takes its content from the example document model. The quick texts get
 * their content from ReportTemplateUtils.createSimpleCdsFragment. Every constant is built once,
 * when the class initializes, in declaration order. Both template previews override toString to
 * return their display name.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;
import com.mmodal.cds.ObjectIdTools;
import com.mmodal.cds.service.context.DocumentModel;

/**
 * Example and empty report templates and quick texts.
 * 
 */
public final class ReportTemplates {
	
	/**
	 * An anonymous DocumentModel whose only override returns a fixed XML document model. It must
	 * stay declared above EXAMPLE_TEMPLATE, because static fields initialize in textual order and
	 * EXAMPLE_TEMPLATE calls getContent on it during that initialization; declared below, it would
	 * still be null at that point.
	 */
	public static final DocumentModel EXAMPLE_DOCUMENT_MODEL = new DocumentModel() {
		@Override
		public String getContent() {
			// The string is a concatenation of literals only, so it is a compile-time constant and
			// every call returns the same String instance. The template part holds a
			// StructuredBody of coded sections, in which Technique and Findings each have four
			// numbered child sections and the third of each has no text element. The operations
			// list gives each section code one action: append, prepend or replace. The
			// allowableSections list names the sections that may be used, including a fifth
			// Technique child, 100025, which the template body does not contain.
			return
			"<documentModelObject xmlns:mm=\"http://mmodal.com/cdaExtensions\">" + 
			  "<version>1</version>" + 
			  "<major>2</major>" + 
			  "<minor>2</minor>" + 
			  " <template>" + 
			  "  <StructuredBody xmlns=\"urn:hl7-org:v3\" xmlns:mm=\"http://mmodal.com/cdaExtensions\">" + 
			  "    <component><section><title>Clinical History</title><code code=\"10000\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code><text><paragraph><content mm:state=\"normal\"></content></paragraph></text></section></component>" + 
			  "    <component><section><title>Comparison</title><code code=\"10001\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code><text><paragraph><content mm:state=\"normal\"></content></paragraph></text></section></component>" + 
			  "    <component>" + 
			  "      <section>" + 
			  "        <title>Technique</title>" + 
			  "        <code code=\"10002\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "        <text><paragraph><content mm:state=\"normal\">tech body - 3 views of the left ankle</content></paragraph></text>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Tech1</title>" + 
			  "            <code code=\"100021\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Tech1 body.</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Tech2</title>" + 
			  "            <code code=\"100022\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Tech2 body (3 has no text).</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Tech3</title>" + 
			  "            <code code=\"100023\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "          </section>" + 
			  "        </component>" +
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Tech4</title>" + 
			  "            <code code=\"100024\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Tech4 body.</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" +
			  "      </section>" + 
			  "    </component>" + 
			  "    <component>" + 
			  "      <section>" + 
			  "        <title>Findings</title>" + 
			  "        <code code=\"10004\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "        <text><paragraph><content mm:state=\"normal\"></content></paragraph></text>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Find1</title>" + 
			  "            <code code=\"100041\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Find1 body.</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Find2</title>" + 
			  "            <code code=\"100042\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Find2 body (3 has no text).</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" + 
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Find3</title>" + 
			  "            <code code=\"100043\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "          </section>" + 
			  "        </component>" +
			  "        <component>" + 
			  "          <section>" + 
			  "            <title>Find4</title>" + 
			  "            <code code=\"100044\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code>" + 
			  "            <text><paragraph><content mm:state=\"normal\">Find4 body.</content></paragraph></text>" + 
			  "          </section>" + 
			  "        </component>" + 
			  "      </section>" + 
			  "    </component>" + 
			  "    <component><section><title>Impression</title><code code=\"10005\" codeSystem=\"2.16.840.1.113883.3.21\" codeSystemName=\"MM-LOINC\"></code><text><paragraph><content mm:state=\"normal\">imp body - Normal Ankle</content></paragraph></text></section></component>" + 
			  "  </StructuredBody>  " + 
			  "  <operations>" + 
			  "    <section code=\"10000\" action=\"append\" />" + 
			  "    <section code=\"10001\" action=\"append\" />" + 
			  "    <section code=\"10002\" action=\"prepend\" />" + 
			  "      <section code=\"100021\" action=\"append\" />" + 
			  "      <section code=\"100022\" action=\"prepend\" />" + 
			  "      <section code=\"100023\" action=\"replace\" />" + 
             "      <section code=\"100024\" action=\"prepend\" />" + 
			  "    <section code=\"10004\" action=\"append\" />" + 
			  "      <section code=\"100041\" action=\"prepend\" />" + 
			  "      <section code=\"100042\" action=\"replace\" />" + 
			  "      <section code=\"100043\" action=\"prepend\" />" + 
             "      <section code=\"100044\" action=\"append\" />" + 
			  "    <section code=\"10005\" action=\"append\" />" + 
			  "  </operations>  " + 
			  "  <sectionOrder order=\"asTemplate\" />" + 
			  " </template>" + 
			  "   <allowableSections>" + 
			  "    <component xmlns=\"urn:hl7-org:v3\"><section><code code=\"10000\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Clinical History</title></section></component>" + 
			  "    <component xmlns=\"urn:hl7-org:v3\"><section><code code=\"10001\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Comparison</title></section></component>" + 
			  "    <component xmlns=\"urn:hl7-org:v3\">" + 
			  "      <section>" + 
			  "        <code code=\"10002\" codeSystem=\"2.16.840.1.113883.3.21\" />" + 
			  "        <title>Technique</title>" + 
			  "        <component><section><code code=\"100021\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Tech1</title></section></component>" + 
			  "        <component><section><code code=\"100022\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Tech2</title></section></component>" + 
			  "        <component><section><code code=\"100023\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Tech3</title></section></component>" + 
			  "        <component><section><code code=\"100024\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Tech4</title></section></component>" + 
			  "        <component><section><code code=\"100025\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Tech5</title></section></component>" + 
			  "      </section>" +
			  "    </component>" + 
			  "    <component xmlns=\"urn:hl7-org:v3\">" + 
			  "      <section>" + 
			  "        <code code=\"10004\" codeSystem=\"2.16.840.1.113883.3.21\" />" + 
			  "        <title>Findings</title>" + 
			  "        <component><section><code code=\"100041\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Find1</title></section></component>" + 
			  "        <component><section><code code=\"100042\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Find2</title></section></component>" + 
			  "        <component><section><code code=\"100043\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Find3</title></section></component>" + 
             "        <component><section><code code=\"100044\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Find4</title></section></component>" + 
			  "      </section>" + 
			  "    </component>" + 
			  "    <component xmlns=\"urn:hl7-org:v3\"><section><code code=\"10005\" codeSystem=\"2.16.840.1.113883.3.21\" /><title>Impression</title></section></component>" + 
			  " </allowableSections>" + 
			"</documentModelObject>";
		}
	};

	/**
	 * Carries only the XML declaration and the version, major and minor elements, with no template
	 * element, so it models a document without any sections. It is a constant expression, so its
	 * value is already in place when LOCAL_EMPTY_TEMPLATE below is built, whatever the declaration
	 * order.
	 */
	public static final String EMPTY_TEMPLATE_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
	"<documentModelObject xmlns:mm=\"http://mmodal.com/cdaExtensions\">" + 
	" <version>1</version>" + 
	"<major>2</major>" + 
	"<minor>2</minor>" +
	"</documentModelObject>";
	
	/**
	 * The constructor arguments follow the order ReportTemplateUtils.combine uses: worktype,
	 * display name, template content and a boolean flag, which is true here. The anonymous
	 * subclass exists only to override toString.
	 */
	public static final MultiModalTemplatePreview LOCAL_EMPTY_TEMPLATE = new MultiModalTemplatePreview(
			"EmptyCode", "Empty Template", EMPTY_TEMPLATE_CONTENT, true) {

		@Override
		public String toString() {
			// Returns the same text as the display name, so anything that renders this object
			// through toString shows the readable name rather than the default class name and hash
			// code.
			return "Empty Template";
		}
	};
	
	/**
	 * An empty ClinicalDocument root that declares the HL7 v3 default namespace and the extension
	 * namespace. Its major and minor versions are attributes with values 2 and 0, while the
	 * document models above carry 2 and 2 as child elements.
	 */
	public static final String EMPTY_DOCUMENT_XML = "<ClinicalDocument xmlns=\"urn:hl7-org:v3\" xmlns:mm=\"http://mmodal.com/cdaExtensions\" mm:major=\"2\" mm:minor=\"0\"></ClinicalDocument>";
	/**
	 * Its content is read from EXAMPLE_DOCUMENT_MODEL once, during class initialization, and
	 * passed into the preview as the template content. The worktype and display name follow the
	 * same argument order as LOCAL_EMPTY_TEMPLATE.
	 */
	public static final MultiModalTemplatePreview EXAMPLE_TEMPLATE =
		new MultiModalTemplatePreview("ExampleCode", "Example Template", EXAMPLE_DOCUMENT_MODEL.getContent(), true) {
		
		@Override
		public String toString() {
			// Mirrors the display name, as LOCAL_EMPTY_TEMPLATE does, so both sample templates
			// show a readable label when rendered through toString.
			return "Example Template";
		}
	};
	
	
	
	/**
	 * createSimpleCdsFragment escapes the empty string, which stays empty, then wraps it as
	 * <content></content> before handing it to createCdsFormatQuickText, so this quick text
	 * inserts no text. The owner argument is null here, unlike EXAMPLE_QUICKTEXT. Building it
	 * calls into ReportTemplateUtils while this class is still initializing.
	 */
	public static final MultiModalQuickText LOCAL_EMPTY_QUICKTEXT = new MultiModalQuickText("Empty Quick Text",
			"Empty Quick Text description",
			ReportTemplateUtils.createSimpleCdsFragment(""),
			null,
			ObjectIdTools.construct("1111"));
	
	/**
	 * The sample text contains no characters that escapeXml changes, so it reaches the content
	 * element of the CDS fragment exactly as written. The owner is typed AUTHOR, and the last
	 * argument is an ObjectId built with ObjectIdTools.construct from a fixed string, as for the
	 * empty quick text.
	 */
	public static final MultiModalQuickText EXAMPLE_QUICKTEXT = 
		new MultiModalQuickText("Example Quick Text",
				"Quick Text to show an example",
				ReportTemplateUtils.createSimpleCdsFragment("Really simple knee Quick Text"),
				new Owner(OwnerType.AUTHOR, "Example1111"),
				ObjectIdTools.construct("2222"));
}
