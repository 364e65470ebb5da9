/*
 * Tree node for one DICOM server query, keyed by the server info it was built with.
 */
package MelvaVo;

import java.util.List;

public class DicomQueryNode extends ViewerNode {
  private final DicomServerInfo queryKey;

  public DicomQueryNode(DicomServerInfo queryKey, DisplayLabel imageSetCategory,
                        String id, String label, SearchTaskFactory taskFactory) {
    super(imageSetCategory, id, label, taskFactory);
    this.queryKey = queryKey;
  }

  /**
   * Hashing and equality both use only queryKey, so nodes with different ids or labels but equal
   * keys count as the same node.
   */
  public int hashCode() {
    return queryKey.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof DicomQueryNode)) {
      return false;
    }

    DicomQueryNode rhs = (DicomQueryNode) obj;
    return queryKey.equals(rhs.queryKey);
  }

  public List getChildren() {
    return null;
  }

  public DicomServerInfo getQueryKey() {
    return queryKey;
  }
}
