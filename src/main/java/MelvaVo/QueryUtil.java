/*
 * Queries workflow entries from WorkflowService and writes the results to a PrintWriter as a
 * QueryResult. A username query stores each entry's username under the username key. An order
 * query picks either the primary or the current frame of each entry's workflow record through a
 * WorkItemSelector, then stores a patient-and-accession key under the currentOrder key for every
 * item with a relevant order.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryUtil {

    private static final String USERNAME_KEY = "username";
    private static final String CURRENT_ORDER_KEY = "currentOrder";
    private static final String PRIMARY_FRAME_KEY = "primaryFrame";
    private static final String CURRENT_FRAME_KEY = "currentFrame";

    public static void writeByUsername(PrintWriter out, String wideUsername) throws IOException {
        queryByUsername(wideUsername).write(out);
    }

    private static QueryResult queryByUsername(String wideUsername) {
        Map keyMap = new HashMap();
        // The options argument is passed as null, so only the username limits the query.
        for (Iterator<ProtocolRepository> it = WorkflowService.getInstance().queryEntries(wideUsername, null).iterator(); it.hasNext();) {
            ProtocolRepository workflowRepository = it.next();
            MapUtil.put(keyMap, USERNAME_KEY, workflowRepository.getUsername());
        }
        return new QueryResult(keyMap);
    }

    public static void writeCurrentOrder(PrintWriter out, FrameQuery frameQuery) throws IOException {
        // The flag must be exactly primaryFrame or currentFrame, and a null flag throws
        // NullPointerException here.
        if (frameQuery.getFlag().equals(PRIMARY_FRAME_KEY)) {
            queryPrimaryFrame(frameQuery).write(out);
        } else if (frameQuery.getFlag().equals(CURRENT_FRAME_KEY)) {
            queryCurrentFrame(frameQuery).write(out);
        } else {
            Log.warn("queryCurrentOrder: Unknown flag. returning empty result." + frameQuery.getFlag());
            // An unknown flag still writes output, built from an empty map.
            new QueryResult(new HashMap()).write(out);
        }
    }

    private static QueryResult queryCurrentFrame(FrameQuery frameQuery) {
        // The selector is the only difference between the current and primary frame queries.
        Map orderKeyMap = queryOrderKeys(frameQuery, new WorkItemSelector() {
            @Override
            public Viewer select(WorkflowRecord record) {
                return record.getCurrentFrame();
            }
        });
        return new QueryResult(orderKeyMap);
    }

    private static QueryResult queryPrimaryFrame(FrameQuery frameQuery) {
        Map orderKeyMap = queryOrderKeys(frameQuery, new WorkItemSelector() {
            @Override
            public Viewer select(WorkflowRecord record) {
                return record.getPrimaryFrame();
            }
        });
        return new QueryResult(orderKeyMap);
    }

    private static Map queryOrderKeys(FrameQuery frameQuery, WorkItemSelector selector) {
        List repositories = WorkflowService.getInstance().queryEntries(frameQuery.getCriteria(), frameQuery.getOptions());
        Map orderKeyMap = new HashMap();
        for (Iterator it = repositories.iterator(); it.hasNext();) {
            ProtocolRepository repository = (ProtocolRepository) it.next();
            Viewer frame = selector.select(repository.getWorkflowRecord());
            UniversalWorkflowItemId id = frame.getLoadManager().getWorkflowItemId();
            // Items that IdValidator rejects add nothing to the map.
            if (!IdValidator.hasRelevantOrder(id)) {
                continue;
            }
            // For patient P1 and accession A7 the key is "P1^A7".
            String key = id.getPatientId() + "^" + id.getAccessionNumber();
            MapUtil.put(orderKeyMap, CURRENT_ORDER_KEY, key);
        }
        return orderKeyMap;
    }
}
