/*
 * Runs SigningItemLockOperationManager against a dynamic proxy of SigningServicesOperation that
 * logs every call with its first argument. Tests can therefore assert both the exact order of
 * service calls and the manager's locked set. Two sets steer the proxy: an item in refusedStarts
 * makes startSignature throw ServiceException, and an item in refusedCancels makes cancelSignature
 * return false. JUnit creates a new test instance per test method, so each test starts with empty
 * lists and sets.
 */
package com.syrobex.rwl.tosign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.signing.PacsSigningItemId;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The to-sign worklist holds the signature lock of one report at a time.
 */
class SigningItemLockOperationManagerTest {

    private static final SigningItemId FIRST = new PacsSigningItemId("pacs", Collections.singletonList("1"));
    private static final SigningItemId SECOND = new PacsSigningItemId("pacs", Collections.singletonList("2"));

    /**
     * Entries read "methodName firstArgument". The expected strings build the item part with the
     * same string conversion of the ids, so both sides match.
     */
    private final List calls = new ArrayList();
    private final Set refusedCancels = new HashSet();
    private final Set refusedStarts = new HashSet();

    private SigningItemLockOperationManager createManager() {
        // Only startSignature and cancelSignature get special handling. Any other method is still
        // logged and returns null.
        SigningServicesOperation operation = (SigningServicesOperation) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {SigningServicesOperation.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0]);
                    if (method.getName().equals("startSignature") && refusedStarts.contains(args[0])) {
                        throw new ServiceException("locked by someone else");
                    }
                    if (method.getName().equals("cancelSignature")) {
                        return !refusedCancels.contains(args[0]);
                    }
                    return null;
                });
        return new SigningItemLockOperationManager(operation);
    }

    @Test
    void startingAnotherSignatureReleasesTheHeldLockFirst() throws Exception {
        SigningItemLockOperationManager manager = createManager();
        // Starting FIRST a second time makes no service call. Switching to SECOND cancels FIRST
        // before starting SECOND, so at most one lock is held.
        manager.tryToStartSignature(FIRST);
        manager.tryToStartSignature(FIRST);
        manager.tryToStartSignature(SECOND);

        assertEquals(List.of("startSignature " + FIRST, "cancelSignature " + FIRST, "startSignature " + SECOND), calls);
        assertEquals(ImmutableSet.of(SECOND), manager.getLockedItemIds());
    }

    @Test
    void aRefusedCancelIsKeptAndTriedAgain() throws Exception {
        SigningItemLockOperationManager manager = createManager();
        manager.tryToStartSignature(FIRST);
        // The refusal is set after the lock was taken, so only the cancel fails. A false result
        // from cancelSignature keeps FIRST in the locked set.
        refusedCancels.add(FIRST);
        manager.tryToCancelAllSignatureLocks();
        assertEquals(ImmutableSet.of(FIRST), manager.getLockedItemIds());

        refusedCancels.clear();
        // Once the refusal is cleared, the retry cancels FIRST and the set empties.
        manager.tryToCancelAllSignatureLocks();
        assertEquals(ImmutableSet.of(), manager.getLockedItemIds());
    }

    @Test
    void aRefusedStartHoldsNoLock() throws Exception {
        SigningItemLockOperationManager manager = createManager();
        manager.tryToStartSignature(FIRST);
        // As the first test shows, FIRST is cancelled before SECOND is tried. A refused start
        // therefore leaves nothing held, and the ServiceException reaches the caller.
        refusedStarts.add(SECOND);

        assertThrows(ServiceException.class, () -> manager.tryToStartSignature(SECOND));
        assertEquals(ImmutableSet.of(), manager.getLockedItemIds());
    }
}
