/*
 * Builds query nodes for DICOM servers and finds an existing one in a list of roots.
 */
package MelvaVo;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DicomQueryUtilities {
  public static final DisplayLabel dicomCategory = new DisplayLabel("DICOM");

  public DicomQueryUtilities() {
  }

  public static ViewerNode createQuery(DicomServerInfo server) {
    if (!server.isAcceptsQueries()) {
      throw new IllegalArgumentException(server + " does not accept queries!");
    }

    // The callback is made first because the node takes it as its task factory; setQueryNode below
    // then links the callback and the node to each other.
    QueryCallback callback = MoveClientFactory.createSession(server);
    String id = server.toString();
    String labelString = server.getDisplayName();

    DicomQueryNode node = new DicomQueryNode(server,
                                             dicomCategory,
                                             id,
                                             labelString,
                                             callback);
    // Inject the query node into the callback
    callback.setQueryNode(node);

    return node;
  }

  /**
   * Returns the first matching node in list order, or null when roots is empty or nothing matches;
   * entries that are not DicomQueryNode are skipped.
   */
  public static ViewerNode findQueryNode(DicomServerInfo server, List roots) {
    ViewerNode rval = null;
    for (Iterator i = roots.iterator(); i.hasNext();) {
      Object obj = i.next();
      if (obj instanceof DicomQueryNode) {
        DicomQueryNode node = (DicomQueryNode) obj;
        // The comparator answers 0 for a match and -1 otherwise, so it is only an equality test on
        // AE title, hostname and port; other server fields, such as the display name, do not
        // affect the match.
        Comparator comparator = new Comparator() {

          public int compare(Object lhs, Object rhs) {
            if (lhs instanceof DicomServerInfo && rhs instanceof DicomServerInfo) {
              DicomServerInfo lhsServer = (DicomServerInfo) lhs;
              DicomServerInfo rhsServer = (DicomServerInfo) rhs;
              if (lhsServer.getAeTitle().equals(rhsServer.getAeTitle()) &&
                  lhsServer.getHostname().equals(rhsServer.getHostname()) &&
                  lhsServer.getPort() == rhsServer.getPort()) {
                return 0;
              }
            }
            return -1;
          }
        };

        Object queryKey = node.getQueryKey();
        if (comparator.compare(queryKey, server) == 0) {
          rval = node;
          break;
        }
      }
    }
    return rval;
  }
}
