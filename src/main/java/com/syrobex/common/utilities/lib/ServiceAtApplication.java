/*
 * Pairs a service name with an application id, as a value key whose equality, hash and ordering
 * all use both fields. Either constructor rejects a null service or application with a
 * NullPointerException.
 */
package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.UUID;

/**
 * A service by its name at an application by its id: the address of a message. Ordered by
 * application, then service, so reports keyed by it are sorted.
 */
public class ServiceAtApplication implements Comparable<ServiceAtApplication> {

    private final String mService;
    private final UUID mApplication;

    public ServiceAtApplication(final String service, final UUID application) {
        mService = Preconditions.checkNotNull(service);
        mApplication = Preconditions.checkNotNull(application);
    }

    /**
     * The enum's getName() returns its constant name, so ServiceName.DirectoryService gives the
     * same key as the string "DirectoryService".
     */
    public ServiceAtApplication(final ServiceName service, final UUID application) {
        this(service.getName(), application);
    }

    public String getService() {
        return mService;
    }

    public UUID getApplication() {
        return mApplication;
    }

    @Override
    public int compareTo(final ServiceAtApplication other) {
        // UUID.compareTo decides first; the service names break ties by String.compareTo, which is
        // case-sensitive: at one application "Zeta" sorts before "alpha" because 'Z' (90) is below
        // 'a' (97).
        final int byApplication = mApplication.compareTo(other.mApplication);
        return byApplication != 0 ? byApplication : mService.compareTo(other.mService);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ServiceAtApplication)) {
            return false;
        }
        final ServiceAtApplication that = (ServiceAtApplication) other;
        // Uses the same two fields as compareTo and hashCode, so equal keys compare as 0 and hash
        // alike in sets and maps.
        return mService.equals(that.mService) && mApplication.equals(that.mApplication);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mService, mApplication);
    }

    @Override
    public String toString() {
        return mService + "@" + mApplication;
    }
}
