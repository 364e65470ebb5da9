package GartaTro;

import javax.xml.bind.Element;

/**
 * Java content interface for element ReportViewer, the root of the report data.
 */
public interface ReportViewer
    extends Element, ReportViewerRoot
{

}
