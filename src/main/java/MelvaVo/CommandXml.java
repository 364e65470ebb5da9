/*
 * Builds an XML command document in memory. The constructor creates an empty DOM document with one
 * root element. The add methods append children under the root, or under an element they returned
 * earlier. toXmlString serializes the whole tree through XmlUtilities.emitXml.
 */
package MelvaVo;

import XmlUtilities.XmlUtilities;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommandXml {
   private final Document document;
   private final Element rootElement;

   public CommandXml(String rootName) throws ParserConfigurationException {
      this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      this.rootElement = this.document.createElement(rootName);
      this.document.appendChild(this.rootElement);
   }

   /**
    * Takes value before name, the reverse of appendChildElement's order, so swapping the arguments
    * here creates an element named after the intended text.
    */
   public Element addChildToRoot(String value, String name) {
      return XmlUtilities.appendChildElement(this.document, this.rootElement, name, value);
   }

   public Element addChildElement(String name) {
      Element element = this.document.createElement(name);
      this.rootElement.appendChild(element);
      return element;
   }

   public Element addChildToElement(Element parent, String value, String name) {
      return XmlUtilities.appendChildElement(this.document, parent, name, value);
   }

   public String toXmlString() throws TransformerConfigurationException, TransformerException {
      return XmlUtilities.emitXml(this.document);
   }
}
