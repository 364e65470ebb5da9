/*
 * Callback interface that is handed a raw List through onApplicationsReceived.
 */
package MelvaVo;

import java.util.List;

public interface ApplicationListCallback {
    void onApplicationsReceived(List list);
}
