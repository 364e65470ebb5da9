/*
 * Describes a set of host locations, each with its nodes, an optional network zone and a category
 * relative to the local host, plus lookups by location UUID, zone and bootstrap index. Two static
 * helpers group a set of elements by category or by zone UUID.
 */
package com.syrobex.core.directory.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public interface LocationsMap {

    interface LocationElement {

        CoreConfigurationStructures.HostConfiguration getHost();

        UUID getHostId();

        Map<UUID, CoreConfigurationStructures.NodeConfiguration> getNodes();

        Optional<CoreConfigurationStructures.NetworkZoneProperties> getNetworkZone();

        LocationCategory getLocationCategory();

        boolean knowsLocation(UUID id);

        boolean knowsHostOrNode(UUID id);

        Set<UUID> getAllKnownLocations();
    }

    /**
     * Category of a location relative to the local machine, used as the key in
     * groupByLocationCategory.
     */
    enum LocationCategory {
        LocalHost, LocalZone, OtherZone, NotZoned
    }

    Set<LocationElement> getLocations();

    LocationElement getLocalLocation();

    Optional<LocationElement> getFirstLocation(UUID location);

    Set<LocationElement> getAllLocations(UUID location);

    Set<LocationElement> getSameZoneLocations(UUID location);

    LocationElement getLocationByBootstrapIndex(int index);

    <T> List<T> sortByHostname(Set<T> items, List<String> hostnames, Function<T, UUID> idMapper);

    static Map<LocationCategory, Set<LocationElement>> groupByLocationCategory(Set<LocationElement> locations) {
        // Every category is pre-filled with an empty set, so get never returns null for a category
        // with no elements; putAll then replaces only the categories that occur.
        Map<LocationCategory, Set<LocationElement>> groupBy = EnumSet.allOf(LocationCategory.class)
            .stream().collect(Collectors.toMap(Function.identity(), classifier -> Sets.newHashSet()));
        groupBy.putAll(
            locations.stream().collect(Collectors.groupingBy(LocationElement::getLocationCategory, Collectors.toSet()))
        );

        // More than one LocalHost element throws IllegalStateException; for example, two elements
        // both in LocalHost give a size of 2 and fail.
        Set<LocationElement> localHost = groupBy.get(LocationCategory.LocalHost);
        Preconditions.checkState(
            localHost.size() <= 1,
            "The local host element can contain at most one element but it contains %s elements",
            localHost.size()
        );

        return groupBy;
    }

    static Map<UUID, Set<LocationElement>> groupByZone(Set<LocationElement> locations) {
        // Elements without a network zone are dropped, and only zones with at least one element
        // appear as keys.
        return locations.stream().filter(
            element -> element.getNetworkZone().isPresent()
        ).collect(Collectors.groupingBy(
            element -> element.getNetworkZone().get().getZoneUuid(),
            Collectors.toSet()
        ));
    }
}
