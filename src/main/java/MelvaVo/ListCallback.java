/*
 * Callback that receives one list of data through accept.
 */
package MelvaVo;

import java.util.List;

public interface ListCallback {
    void accept(List data);
}
