/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): a COM object that is
 * an ActiveX control.
 */
package ezjcom;

public class JComActiveXObject extends JComObject
{
}
