/*
 * Reports how many images are held locally for each worklist order by asking a ViewerSystem. Each
 * order becomes one key per requested procedure, made by joining the accession number and the
 * requested procedure id with '^'. The viewer system is queried once for the whole key set. A
 * Transformer then folds the per-key counts back into one Integer per order, and an invalid order
 * or an I/O failure turns the whole batch into -1 values.
 */
package com.syrobex.rwl.workflow.factories;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.worklist.integration.ViewerSystem;
import com.syrobex.worklist.workflow.FeatureUnavailableException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * This class is an implementation of LocalImageCountProvider which uses a ViewerSystem to get local image counts.
 * <p>
 * This class is threadsafe.
 */
public class MelvaVoLocalImageCountProvider implements LocalImageCountProvider {
    private final ViewerSystem mViewerSystem;

    public MelvaVoLocalImageCountProvider(final ViewerSystem viewerSystem) {
        mViewerSystem = viewerSystem;
    }

    /**
     * The viewer system is queried once for all keys, then each order is mapped back through its
     * own keys. buildPacsKeySet throws IllegalArgumentException if any single order has a blank or
     * '^'-containing value, so one bad order sends every order in the set to the -1 fallback
     * below. A FeatureUnavailableException is not caught here and reaches the caller.
     */
    @Override
    public Map getImageCounts(final Set worklistOrderSet) throws FeatureUnavailableException {
        // try to get the image counts
        try {
            final Set accessionNumbers = buildPacsKeySet(worklistOrderSet);
            final Map imageCountMap = mViewerSystem.getLocalImageCount(accessionNumbers);
            final Transformer extractImageCount = buildExtractImageCount(imageCountMap);
            return extractImageCountMap(worklistOrderSet, extractImageCount);
        }
        // return -1 for all of them on error
        catch (IllegalArgumentException exception) {
            DebugManager.getDefault().printException("Sent invalid arguments to local image count:", exception);
        }
        catch (IOException exception) {
            DebugManager.getDefault().printException("An error occured while retrieving local image count.", exception);
        }

        // After a logged failure, every requested order maps to -1, so callers still get an entry
        // for each order.
        final HashMap retVal = new HashMap();

        for (final WorklistOrder order : (Set<WorklistOrder>) worklistOrderSet) {
            retVal.put(order, -1);
        }
        return retVal;
    }

    @Override
    public Integer getImageCount(final WorklistOrder worklistOrder) throws FeatureUnavailableException {
        final Set set = Collections.singleton(worklistOrder);
        final Map image = this.getImageCounts(set);

        // A missing entry is reported as -1, the same value used for failure.
        Integer value = (Integer) image.get(worklistOrder);
        if (value == null) {
            value = -1;
        }

        return value;
    }

    /**
     * Applies the transformer to each order, keyed by the order object itself; the result is cast
     * to Integer, so the transformer must return Integers.
     */
    public static Map extractImageCountMap(final Set worklistOrderSet, final Transformer extractImageCount) {
        final HashMap retVal = new HashMap();
        for (final WorklistOrder order : (Set<WorklistOrder>) worklistOrderSet) {
            retVal.put(order, (Integer) extractImageCount.transform(order));
        }
        return retVal;
    }

    /**
     * Sums an order's counts across its procedure keys. Keys absent from the map are skipped, so
     * an order with no procedures or no matching keys gets 0, not -1. A -1 for any key overrides
     * the sum: with A1^P1 mapped to 3 and A1^P2 to 5 the order gets 8, but if A1^P2 maps to -1 the
     * order gets -1. An order whose keys cannot be built gets -1 on its own, without affecting the
     * other orders.
     */
    public static Transformer buildExtractImageCount(final Map localImageCount) {
        return new Transformer() {
            @Override
            public Object transform(final Object input) {
                try {
                    final Set keySet = buildPacsKeySet(Collections.singleton((WorklistOrder) input));
                    int count = 0;
                    for (final String key : (Set<String>) keySet) {
                        final Integer keyCount = (Integer) localImageCount.get(key);
                        if (keyCount == null) {
                            continue;
                        }
                        if (keyCount == -1) {
                            count = -1;
                            break;
                        }
                        count += keyCount;
                    }
                    return count;
                }
                catch (IllegalArgumentException exception) {
                    DebugManager.getDefault().printException("Got a corrupted WorklistOrder " + input, exception);
                    return -1;
                }
            }
        };
    }

    /**
     * Collects the keys of all orders into one set, so identical keys from different orders
     * collapse into one. The first invalid order aborts the whole call with
     * IllegalArgumentException.
     */
    public static Set buildPacsKeySet(final Set worklistOrderSet) throws IllegalArgumentException {
        final Set keySet = new HashSet();
        for (WorklistOrder worklistOrder : (Set<WorklistOrder>) worklistOrderSet) {
            for (WorklistRequestedProcedure procedure : (Collection<WorklistRequestedProcedure>) worklistOrder
                    .getRequestedProcedures()) {
                final String key =
                        buildPacsKey(worklistOrder.getAccessionNumber(), procedure.getRequestedProcedureId());
                if (key != null) {
                    keySet.add(key);
                }
            }
        }
        return keySet;
    }

    /**
     * Rejects blank parts and any '^' in either part, so the separator stays unambiguous;
     * accession A1 and procedure P1 give A1^P1.
     */
    public static String buildPacsKey(final String accessionNumber, final String requestedProcedureId)
            throws IllegalArgumentException {

        if (StringCheck.isStringBlank(accessionNumber) || StringCheck.isStringBlank(requestedProcedureId)
                || ((accessionNumber + requestedProcedureId).indexOf('^') > -1)) {
            throw new IllegalArgumentException("Accession number " + accessionNumber
                    + " or requested procedure id " + requestedProcedureId + " contains bad values");
        }
        return accessionNumber + '^' + requestedProcedureId;
    }
}
