package BridaRo;

import javax.xml.bind.Element;

/**
 * Java content interface for &quot;MatchExpression&quot; element declaration.
 * 
 */
public interface XmlMatchExpression
    extends Element, BridaRo.XmlMatchType {


}
