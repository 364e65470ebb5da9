/*
 * Receives the original request list passed to ArchiveRetrievalHandler.retrieve.
 */
package MelvaVo;

import java.util.List;

public interface RetrievalCallback
{
   void onRetrieved(final List list);
}
