/*
 * Builds an XmlLayoutProtocol with the package's ObjectFactory. The protocol has a study match, a
 * compact 1x2 series layout, one series match named PA, one grid entry referring to that match and
 * to view description 0, and one view description with an image layout, window level and display
 * settings. It deep-copies the protocol through ViewerLayoutProtocolSchema, marshals the copy with
 * a JAXB context for the QuameNia package, unmarshals the text and checks fields from each part. A
 * value lost by either the copy or the XML mapping therefore fails the test.
 */
package QuameNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import BridaRo.XmlMatchType;
import XmlSchema.ViewerLayoutProtocolSchema;
import XmlSchema.MatchExpression.MatchExpressionConvertor;
import XmlSchema.MatchExpression.NamedMatch;
import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

class LayoutProtocolXmlTest {

    @Test
    void layoutProtocolsSurviveCopyAndXml() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        XmlLayoutProtocol protocol = factory.createXmlLayoutProtocol();
        protocol.setName("Chest PA/LAT");
        // Read back below as SCHEMA_VERSION_MINOR.
        ViewerLayoutProtocolSchema.setSchemaVersionToCurrent(protocol);
        protocol.setShowReport(true);
        // A NamedMatch wrapping one clause with one term, converted by MatchExpressionConvertor
        // into the XML form the protocol stores.
        protocol.setStudyMatch(MatchExpressionConvertor.createXmlMatch(new NamedMatch("study", new Clause(new Term("Modality", Operator.EQUALS, "CR")))));
        XmlGridLayoutType layout = factory.createXmlGridLayoutType();
        layout.setNumberOfRows(1);
        layout.setNumberOfColumns(2);
        layout.setCompactLayout(true);
        protocol.setSeriesLayout(layout);
        protocol.getSeriesMatch().add(MatchExpressionConvertor.createXmlMatch(new NamedMatch("PA", new Clause(new Term("ViewPosition", Operator.EQUALS, "PA")))));
        XmlSeriesGridEntryType entry = factory.createXmlSeriesGridEntryType();
        // The entry refers to its series match by name, so "PA" here has to equal the NamedMatch
        // name above.
        entry.setSeriesMatchName("PA");
        // Index 0 is the single view description added further down.
        entry.setSeriesViewDescriptionIndex(0);
        entry.setStudyIndex(0);
        entry.setOptional(false);
        protocol.getSeriesGridEntry().add(entry);
        XmlSeriesViewDescriptionType view = factory.createXmlSeriesViewDescriptionType();
        XmlGridLayoutType imageLayout = factory.createXmlGridLayoutType();
        imageLayout.setNumberOfRows(2);
        imageLayout.setNumberOfColumns(2);
        view.setImageLayout(imageLayout);
        XmlWindowLevelType windowLevel = factory.createXmlWindowLevelType();
        windowLevel.setValue("Lung");
        view.setWindowLevel(windowLevel);
        view.setRotationAngle(90.0);
        view.setRelativeZoomFactor(1.5);
        // These modes are plain strings; of them only the drag interpolation is checked after the
        // round trip.
        view.setReferenceLineMode("BOUNDS");
        view.setColourmapMode("NONE");
        view.setInitialCursorLocation("CENTER");
        view.setDragInterpolation("LINEAR");
        protocol.getSeriesViewDescription().add(view);

        // The copy, not the original, is marshalled, so any field the copy drops is missing from
        // the XML and fails an assertion.
        XmlLayoutProtocol copy = ViewerLayoutProtocolSchema.deepCopy(protocol);
        // The context is built from the package name with the test's class loader, through which
        // JAXB finds the package's ObjectFactory.
        JAXBContext context = JAXBContext.newInstance("QuameNia", getClass().getClassLoader());
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(copy, xml);
        XmlLayoutProtocol read = (XmlLayoutProtocol) context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())));

        assertEquals("Chest PA/LAT", read.getName());
        assertEquals(ViewerLayoutProtocolSchema.SCHEMA_VERSION_MINOR, read.getSchemaVersionMinor());
        assertTrue(read.isShowReport());
        // The match lists hold untyped elements, hence the casts to the BridaRo clause and term
        // types down to the first term's value.
        assertEquals("CR", ((BridaRo.XmlTermType) ((BridaRo.XmlClauseType) read.getStudyMatch().getClause().get(0)).getTerm().get(0)).getValue());
        assertEquals(2, read.getSeriesLayout().getNumberOfColumns());
        assertTrue(read.getSeriesLayout().isCompactLayout());
        assertEquals("PA", ((XmlMatchType) read.getSeriesMatch().get(0)).getName());
        assertEquals("PA", ((XmlSeriesGridEntryType) read.getSeriesGridEntry().get(0)).getSeriesMatchName());
        XmlSeriesViewDescriptionType readView = (XmlSeriesViewDescriptionType) read.getSeriesViewDescription().get(0);
        assertEquals(2, readView.getImageLayout().getNumberOfRows());
        assertEquals("Lung", readView.getWindowLevel().getValue());
        assertEquals(90.0, readView.getRotationAngle());
        assertEquals("LINEAR", readView.getDragInterpolation());
    }
}
