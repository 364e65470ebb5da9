/*
 * Checks whether two workflow item ids refer to the same item using
 * ViewerSystemUtilities.isEquivalent. It supplies a converter that maps each id to an order id
 * through OrderMatcher.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.ViewerSystemUtilities;
import com.syrobex.worklist.integration.ViewerSystemUtilities.OrderIdConverter;

public final class WorkflowItemIds {

    /**
     * The equivalence rule itself lives in isEquivalent; this method only provides the id-to-order
     * conversion.
     */
    public static boolean isSameItem(UniversalWorkflowItemId a, UniversalWorkflowItemId b) {
        return ViewerSystemUtilities.isEquivalent(a, b, new OrderIdConverter() {
            @Override
            public OrderId convert(UniversalWorkflowItemId uwi) {
                return OrderMatcher.toOrderId(uwi);
            }
        });
    }

}
