package com.syrobex.core.directory.lib;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.common.utilities.lib.LocalDirectoryHost;
import com.syrobex.common.utilities.lib.ProtocolName;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericApplicationConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;
import com.syrobex.core.directory.lib.LocationsMap.LocationElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;
import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.toSet;

/**
 * This factory creates filters that can be applied to the runtime state and configuration of services,
 * and to collections of them.
 * <br><br>
 * The filters are available in the following forms:
 * <ol>
 *     <li>{@link ServiceFilter}: Filters both the configuration and runtime state of a service</li>
 *     <li>{@link StateFilter}: Filters the state of a service</li>
 *     <li>{@link ConfigurationFilter}: Filters the configuration of a service</li>
 * </ol>
 * The difference is in what you can filter by. For example, {@link FilterByLocalLocation} is a
 * configuration filter, because you need to look at the app configuration, but
 * {@link CoreFilterFactory#newFilterByProtocolName(ProtocolName)} is a state filter, because your
 * filtering on what the application says it provides, and not what it is configured to provide.
 *
 *
 */
public class ServiceFilters {
    /**
     * Build a filter based on the state of the services.
     *
     * @param stateFilter the list of {@link StateFilter}s you are interested in applying to the services
     * @return a {@link ServiceFilter} based on the service state. Filtering is AND-ed, NOT OR-ed, so all
     *          provided filters must return true if applied to a service for the service to be allowed through.
     */
    public static ServiceFilter buildFilter(StateFilter... stateFilter) {
        // The varargs array is copied into a new list, so later changes to the caller's array do
        // not affect the filter.
        return new ServiceFilterImpl(newArrayList(stateFilter), emptyList());
    }

    /**
     * Build a filter based on the configuration of the services.
     *
     * @param configurationFilter the list of {@link ConfigurationFilter}s you are
     *                            interested in applying to the services
     * @return a {@link ServiceFilter} based on the service configuration. Filtering is AND-ed, NOT OR-ed, so all
     *          provided filters must return true if applied to a service for the service to be allowed through.
     */
    public static ServiceFilter buildFilter(ConfigurationFilter... configurationFilter) {
        return new ServiceFilterImpl(emptyList(), newArrayList(configurationFilter));
    }

    /**
     * Build a filter based on the state and the configuration of the services.
     *
     * @param stateFilter the list of {@link StateFilter}s you are interested in applying to the services
     * @param configurationFilter the list of {@link ConfigurationFilter}s you are
     *                            interested in applying to the services
     * @return a {@link ServiceFilter} based on the service state. Filtering is AND-ed, NOT OR-ed, so all
     *          provided filters must return true if applied to a service for the service to be allowed through.
     */
    public static ServiceFilter buildFilter(
        List<StateFilter> stateFilter,
        List<ConfigurationFilter> configurationFilter
    ) {
        checkNotNull(stateFilter, "State filter cannot be null. Please use another buildFilter method");
        checkNotNull(
            configurationFilter,
            "Configuration filter cannot be null. Please use another buildFilter method"
        );
        // Both lists are copied, so later changes to the caller's lists do not change the filter.
        return new ServiceFilterImpl(newArrayList(stateFilter), newArrayList(configurationFilter));
    }

    /**
     * Build a filter based on a composite collection of service filters.
     *
     * @param filters the {@link ServiceFilter}s you are interested in
     * @return a {@link ServiceFilter} based on the service properties. Filtering is AND-ed, NOT OR-ed,
     *          so all provided filters must return true if applied to a service
     *          for the service to be allowed through.
     */
    public static ServiceFilter buildFilter(ServiceFilter... filters) {
        checkNotNull(filters);
        // With no arguments, the composite keeps every input and apply always returns true.
        return new CompositeServiceFilter(newArrayList(filters));
    }

    /**
     * Build an empty filter. Because filtering is AND-ed, NOT OR-ed, adding an empty list of filters
     * will return collections unchanged.
     *
     * @return An identity filter.
     */
    public static ServiceFilter buildEmptyFilter() {
        return new ServiceFilterImpl(emptyList(), emptyList());
    }

    /**
     * All configuration filters and all state filters must pass. With both lists empty, it acts as
     * an identity filter.
     */
    private static final class ServiceFilterImpl implements ServiceFilter {

        private final List<StateFilter> mStateFilters;

        private final List<ConfigurationFilter> mConfigurationFilters;

        ServiceFilterImpl(
            List<StateFilter> stateFilter,
            List<ConfigurationFilter> configurationFilter
        ) {
            mStateFilters = stateFilter;
            mConfigurationFilters = configurationFilter;
        }


        @Override
        public boolean apply(GenericApplicationConfiguration configuration, GenericRuntimeState state) {
            // Configuration filters run before state filters and stop at the first failure, so
            // state filters are skipped for a rejected configuration.
            for (ConfigurationFilter f : mConfigurationFilters) {
                if (!f.apply(configuration)) {
                    return false;
                }
            }
            for (StateFilter f : mStateFilters) {
                if (!f.apply(state)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Collection<GenericRuntimeState> filterState(Collection<GenericRuntimeState> services) {
            // The list is copied because the recursive helper removes filters from the front while
            // it works.
            return filterState(services, newArrayList(mStateFilters));
        }

        private Collection<GenericRuntimeState> filterState(
            Collection<GenericRuntimeState> services,
            List<StateFilter> filters
        ) {
            // The input collection comes back unchanged, the same instance, when there are no
            // filters or no services.
            if (filters.isEmpty() || services.isEmpty()) {
                return services;
            } else {
                StateFilter filter = filters.remove(0);
                // Collections2.filter returns a live view, not a copy, so each predicate is
                // evaluated lazily on every iteration of the result.
                return filterState(Collections2.filter(services, filter), filters);
            }
        }

        @Override
        public Collection<GenericApplicationConfiguration> filterConfig(
            Collection<GenericApplicationConfiguration> configurations
        ) {
            return filterConfig(configurations, newArrayList(mConfigurationFilters));
        }

        private Collection<GenericApplicationConfiguration> filterConfig(
            Collection<GenericApplicationConfiguration> configurations,
            List<ConfigurationFilter> filters
        ) {
            // The input collection comes back unchanged, the same instance, when there are no
            // filters or no configurations.
            if (filters.isEmpty() || configurations.isEmpty()) {
                return configurations;
            } else {
                ConfigurationFilter filter = filters.remove(0);
                // Each step wraps the previous view, so three filters give three nested views over
                // the original collection.
                return filterConfig(Collections2.filter(configurations, filter), filters);
            }
        }

        @Override
        public String getDescription() {
            StringBuilder sb = new StringBuilder("[");
            // State filter descriptions come first, then configuration descriptions. Each is
            // followed by "; ", so two filters give "[a; b; ]".
            mStateFilters.forEach(filter -> sb.append(filter.getDescription()).append("; "));
            mConfigurationFilters.forEach(filter -> sb.append(filter.getDescription()).append("; "));
            sb.append("]");
            return sb.toString();
        }
    }

    private static final class CompositeServiceFilter implements ServiceFilter {

        /**
         * This holds the caller-supplied filters, applied in order, and the result of each filter
         * feeds the next.
         */
        private Collection<ServiceFilter> mFilters;

        private CompositeServiceFilter(Collection<ServiceFilter> filters) {
            mFilters = checkNotNull(filters);
        }

        @Override
        public Collection<GenericRuntimeState> filterState(Collection<GenericRuntimeState> runtimeStates) {
            // The stream is sequential, so the combiner is never called. The filters chain in
            // order, starting from the input collection.
            return mFilters.stream().<Collection<GenericRuntimeState>>reduce(
                runtimeStates,
                (result, filter) -> filter.filterState(result),
                (result1, result2) -> Sets.intersection(newHashSet(result1), newHashSet(result2))
            );
        }

        @Override
        public Collection<GenericApplicationConfiguration> filterConfig(
            Collection<GenericApplicationConfiguration> configurations
        ) {
            return mFilters.stream().<Collection<GenericApplicationConfiguration>>reduce(
                configurations,
                (result, filter) -> filter.filterConfig(result),
                (result1, result2) -> Sets.intersection(newHashSet(result1), newHashSet(result2))
            );
        }

        @Override
        public boolean apply(GenericApplicationConfiguration configuration, GenericRuntimeState state) {
            for (ServiceFilter f : mFilters) {
                if (!f.apply(configuration, state)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getDescription() {
            // This follows the same format as ServiceFilterImpl, e.g. two members give "[[a; ];
            // [b; ]; ]".
            return mFilters.stream().reduce(
                new StringBuilder("["),
                (sb, filter) -> sb.append(filter.getDescription()).append("; "),
                (sb1, sb2) -> new StringBuilder(sb1.toString()).append(sb2.toString())
            ).append("]").toString();
        }
    }

    /**
     * A filter that extends a Guava {@link Predicate} to work on {@link GenericRuntimeState},
     * the part of the directory entry that can change regularly.
     * This allows for filtering that cannot be done on configuration because this will
     * change more regularly than configuration (e.g.: network metadata, port locations, URLs).
     */
    public interface StateFilter extends Predicate<GenericRuntimeState> {

        /**
         * Describes how this filter works on the runtime state of the service.
         *
         * @return a human-readable description of this filter
         */
        String getDescription();
    }

    /**
     * A filter that looks purely at the application configuration rather
     * than the runtime state, so that filtering doesn't
     * require looking at the {@link GenericRuntimeState}
     * in the case where the expected value is part of the configuration.
     */
    public interface ConfigurationFilter extends Predicate<GenericApplicationConfiguration> {

        /**
         * Describes how this filter works on the configuration part of
         * the directory entry of the service.
         *
         * @return a human-readable description of this filter
         */
        String getDescription();
    }

    /**
     * Service filter is the overarching class allowing for the filtering or seeing
     * whether or not the whole entry is valid for the filtering.
     */
    public interface ServiceFilter {

        /**
         * Filters a collection of {@link GenericRuntimeState} based on the current filter.
         *
         * @param services Collection of services to be filtered.
         * @return the collection of services that satisfy the filter.
         */
        Collection<GenericRuntimeState> filterState(Collection<GenericRuntimeState> services);

        /**
         * Filters a collection of {@link GenericApplicationConfiguration}
         * based on the current filter.
         *
         * @param applicationConfigurations Collection of services to be filtered.
         * @return the collection of services that satisfy the filter.
         */
        Collection<GenericApplicationConfiguration> filterConfig(
            Collection<GenericApplicationConfiguration> applicationConfigurations
        );

        /**
         * Checks whether a {@link GenericApplicationConfiguration} and its runtime state
         * satisfy the current filter.
         *
         * @param configuration configuration to be checked by the filtering.
         * @param state         entity to be checked by the filtering.
         * @return true if the configuration and runtime state entries satisfy the filter.
         */
        boolean apply(GenericApplicationConfiguration configuration, GenericRuntimeState state);

        /**
         * Describes how this filter works on the configuration and state of the service.
         *
         * @return a human-readable description of this filter
         */
        String getDescription();
    }

    /**
     * Factory interface to create location and application ID based filter objects.
     */
    public interface LocationFilterFactory {

        /**
         * Creates a filter object that auto-builds itself for the local location.
         *
         * @return a {@link FilterByLocalLocation}.
         */
        FilterByLocalLocation newLocalHostFilter();

        /**
         * Factory method to build a {@link FilterByLocation}, a configuration filter that looks for
         * services that contain any of the locations in this location's structure.
         * <br><br>
         * Say you have a location tree as follows:
         * <br>
         * <pre>
         * L1
         * ---H1 (has N1 and N2)
         * ---H2
         * -----N3
         * ------H3
         * </pre>
         * The match set will be H1, H2, N1, N2, N3, and H3.
         *
         * @param locationUuid location uuid
         * @return A {@code FilterByLocation} object based on the given location uuid
         */
        FilterByLocation newFilterByLocation(UUID locationUuid);

        /**
         * Factory method to build a {@link FilterByLocationName}, a configuration filter that looks for
         * services that contain any of the subcomponents of locations with the given name anywhere in them.
         * <br><br>
         * Say you have a location tree as follows:
         * <br>
         * <pre>
         * L1
         * ---H1 (has with subcomponents N1 and N2)
         * ---H2
         * -----N3
         * ------H3
         * </pre>
         * If H1 is present in both the root layer of L1 and as a subcomponent of H2, filtering by H1
         * will match on H1, N1 and N2. Similarly, N3 or H3 will match, anywhere they exist.
         *
         * @param locationName the name to check
         * @return A {@code FilterByLocationName} object based on the given location name
         */
        FilterByLocationName newFilterByLocationName(String locationName);

        /**
         * Factory method to build a {@link FilterByHostIndex}, a configuration filter that looks
         * for services that match the given location of a host bootstrap.
         * <br><br>
         * Say you have a location tree as follows:
         * <br>
         * <pre>
         * L1
         * ----H1
         * ----H2
         *        ----N3
         * L2
         * ----N2
         * -------N4
         * </pre>
         * If you look at index 1 of the resulting ServiceDirectory that had been revised from the
         * application bootstrap, this will get the location of the bootstrap, which is the second host bootstrap,
         * N2. This will match for any service that contains N2 or N4.
         * <br>
         * Note that you must use 0-based indexing, so index 1 will retrieve the second bootstrap challenge.
         *
         * @param bootstrapIndex index of the bootstrap identified
         * @return A {@code FilterByHostIndex} object based on the given bootstrap index
         */
        FilterByHostIndex newFilterByBootstrapIndex(int bootstrapIndex);

        /**
         * Factory method to build a {@link FilterByIds}, a configuration filter that looks for
         * services that match the given application ID. Typically, you do not need this.
         *
         * @param ids application uuids
         * @return A {@code FilterByIds} object based on the given application uuids
         */
        FilterByIds newFilterByApplicationId(Set<UUID> ids);

        /**
         * Factory method to build a {@link FilterStateByIds}, a state filter that looks
         * for services that match the given application ID. Typically, you do not need this.
         *
         * @param ids application uuids
         * @return A {@code FilterStateByIds} object based on the given application uuids
         */
        FilterStateByIds newFilterStateByApplicationId(Set<UUID> ids);

        /**
         * Factory method to build a {@link FilterBySameNetworkZone}, a configuration filter that looks for
         * services that are on the same network zone one as the current root-level location
         * or are subcomponents of a location on the same zone as the current root-level location.
         * <br><br>
         * Say you have a location tree as follows:
         * <br>
         * <pre>
         * L1 (zone: rabbits)
         * --- H1
         * ===== N1
         * L2 (zone: rabbits)
         * --- H1
         * ===== N3
         * L3 (zone: tortoise)
         * --- H2
         * </pre>
         * Imagine that the filter location is L1. When filtering on configurations, you will have matches
         * on applications that are configured on H1, N1, L2, H1 (so N3 too), but not on H2 for L3.
         *
         * @param locationUuid the location in question for the filter
         * @return A {@code FilterBySameNetworkZone} object
         */
        FilterBySameNetworkZone newSameZoneFilterByLocation(UUID locationUuid);
    }

    /**
     * Factory interface to create state {@link StateFilter} objects.
     * In short, all the methods here are filtering based on state information only.
     */
    public interface CoreFilterFactory {

        /**
         * Factory method to build a {@link FilterByProtocolName}, a state filter that looks for
         * services that have an appropriate protocol name.
         *
         * @param protocolName name of the protocol
         * @return A {@code FilterByProtocolName} object based on a given protocol name
         */
        FilterByProtocolName newFilterByProtocolName(ProtocolName protocolName);
    }

    /**
     * Duplicate ids from several elements collapse into one set. An empty collection gives an
     * empty set.
     */
    private static Set<UUID> mergeAllLocationElements(Collection<LocationElement> locationMap) {
        return locationMap.stream().flatMap(ServiceFilters::mergeHostAndNodeIds).collect(toSet());
    }

    private static Stream<UUID> mergeHostAndNodeIds(LocationElement l) {
        // The host id and the keys of its node map together make up the ids owned by one location
        // element.
        Set<UUID> ids = newHashSet(l.getHostId());
        ids.addAll(l.getNodes().keySet());
        return ids.stream();
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's location UUID is the local host or one of its nodes.
     */
    public static final class FilterByLocalLocation implements ConfigurationFilter {

        private final LocationsMap mLocationsMap;
        private final UUID mLocalHost;

        @Inject
        public FilterByLocalLocation(LocationsMap locationMap, @LocalDirectoryHost UUID localHost) {
            mLocationsMap = checkNotNull(locationMap);
            mLocalHost = checkNotNull(localHost);
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            // The local host UUID is used only in the description. The match comes from the local
            // location in the map.
            return mLocationsMap.getLocalLocation().knowsHostOrNode(input.grabLocationUuid());
        }

        @Override
        public String getDescription() {
            return format("The local nodes or host (%s)", mLocalHost);
        }
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's location UUID is within the structure of a given location.
     */
    public static final class FilterByLocation implements ConfigurationFilter {

        private final LocationsMap mLocationsMap;
        private final UUID mLocation;

        @Inject
        public FilterByLocation(@Assisted UUID locationUUID, LocationsMap locationsMap) {
            mLocation = checkNotNull(locationUUID);
            mLocationsMap = checkNotNull(locationsMap);
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            // The location tree is read again on every apply call, so changes to the map are
            // picked up without rebuilding the filter.
            var locations = mLocationsMap.getAllLocations(mLocation);
            var locationIds = mergeAllLocationElements(locations);
            return locationIds.contains(input.grabLocationUuid());
        }

        @Override
        public String getDescription() {
            return format("All the locations contained within %s", mLocation);
        }
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's location UUID is on the same network zone as a given UUID.
     */
    public static final class FilterBySameNetworkZone implements ConfigurationFilter {

        private final LocationsMap mLocationsMap;
        private final UUID mLocation;

        @Inject
        public FilterBySameNetworkZone(@Assisted UUID locationUUID, LocationsMap locationsMap) {
            mLocation = checkNotNull(locationUUID);
            mLocationsMap = checkNotNull(locationsMap);
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            // Zone membership is looked up on every apply call, not cached when the filter is
            // constructed.
            var locations = mLocationsMap.getSameZoneLocations(mLocation);
            var locationIds = mergeAllLocationElements(locations);
            return locationIds.contains(input.grabLocationUuid());
        }

        @Override
        public String getDescription() {
            return format("The locations are in the same network zone as location %s", mLocation);
        }
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's location UUID is related to a host with the provided
     * name (matching, node names, host names, and zone names).
     */
    public static final class FilterByLocationName implements ConfigurationFilter {

        private final LocationsMap mLocationsMap;
        private final String mLocationName;

        @Inject
        public FilterByLocationName(
            @Assisted String locationName,
            LocationsMap locationsMap
        ) {
            mLocationName = checkNotNull(locationName);
            mLocationsMap = checkNotNull(locationsMap);
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            var locationIds = findLocationIds();
            return locationIds.contains(input.grabLocationUuid());
        }

        /**
         * A match on a host name or a zone name brings in every node under that host. A match on a
         * node name brings in only that node's UUID.
         */
        private Set<UUID> findLocationIds() {
            var locations = mLocationsMap.getLocations();
            var hosts = locations
                .stream()
                .filter(h -> mLocationName.equals(h.getHost().getHostname()))
                .flatMap(ServiceFilters::mergeHostAndNodeIds);
            var nodes = locations
                .stream()
                .flatMap(h -> h.getNodes().values().stream())
                .filter(n -> mLocationName.equals(n.getNodeName()))
                .map(NodeConfiguration::getNodeUuid);
            var zones = locations
                .stream()
                .filter(h -> h.getNetworkZone().isPresent() && mLocationName.equals(h.getNetworkZone().get().getName()))
                .flatMap(ServiceFilters::mergeHostAndNodeIds);

            // The set removes duplicates when a name matches more than one kind, such as a host
            // and a zone with the same name.
            return Stream.concat(hosts, Stream.concat(nodes, zones)).collect(toSet());
        }

        @Override
        public String getDescription() {
            return format("All the nodes, hosts, and network zones named '%s'", mLocationName);
        }
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's location UUID is related to a host with the provided
     * 0-based bootstrap index (so index 1 means the second host bootstrapped in the application).
     * <br><br>
     * You must use 0-base indexing, so index 1 will retrieve the second bootstrap challenge.
     * Also, this is not the array index of the service directory, so this will be dependent on resolution order.
     */
    public static final class FilterByHostIndex implements ConfigurationFilter {

        private final LocationsMap mLocationsMap;
        private final int mHostBootstrapIndex;

        @Inject
        public FilterByHostIndex(@Assisted int HostBootstrapIndex, LocationsMap locationsMap) {
            mLocationsMap = checkNotNull(locationsMap);
            mHostBootstrapIndex = HostBootstrapIndex;
            // This fails when the filter is built, not when it is applied, if no location exists
            // at that index.
            checkNotNull(
                locationsMap.getLocationByBootstrapIndex(HostBootstrapIndex),
                "Expected a valid location at bootstrap index %s",
                HostBootstrapIndex
            );
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            var locationIds = findLocationIds();
            return locationIds.contains(input.grabLocationUuid());
        }

        /**
         * The constructor check covers null at construction time only; the lookup is repeated on
         * every apply call.
         */
        @SuppressWarnings("ConstantConditions")
        private Set<UUID> findLocationIds() {
            var location = mLocationsMap.getLocationByBootstrapIndex(mHostBootstrapIndex);
            return mergeAllLocationElements(newHashSet(location));
        }

        @Override
        public String getDescription() {
            return format(
                "The location is in host bootstrap index %s (0-based)",
                mHostBootstrapIndex
            );
        }
    }

    /**
     * A ConfigurationFilter which looks for configurations for services
     * where the descriptor's application ID is in a given set of UUIDs.
     */
    public static final class FilterByIds implements ConfigurationFilter {

        private final Set<UUID> mIds;

        @Inject
        public FilterByIds(@Assisted Set<UUID> idsToFilter) {
            // The ids are copied into the filter's own set, so later changes to the caller's set
            // have no effect.
            mIds = newHashSet(idsToFilter);
        }

        @Override
        public boolean apply(GenericApplicationConfiguration input) {
            return mIds.contains(input.grabApplicationUuid());
        }

        @Override
        public String getDescription() {
            return format("The application ID is one of %s", mIds);
        }
    }

    /**
     * A StateFilter which looks for runtime states of services
     * where the application ID is in a given set of UUIDs.
     */
    public static final class FilterStateByIds implements StateFilter {

        private final Set<UUID> mIds;

        @Inject
        public FilterStateByIds(@Assisted Set<UUID> idsToFilter) {
            // The ids are copied into the filter's own set, so later changes to the caller's set
            // have no effect.
            mIds = newHashSet(idsToFilter);
        }

        @Override
        public boolean apply(GenericRuntimeState state) {
            return mIds.contains(state.getBase().getApplicationUuid());
        }

        @Override
        public String getDescription() {
            return format("The application ID is one of %s", mIds);
        }
    }

    /**
     * A StateFilter which looks for runtime states of services
     * where one of the provided protocols matches the filter.
     */
    public static final class FilterByProtocolName implements StateFilter {

        private final ProtocolName mProtocol;

        @Inject
        public FilterByProtocolName(@Assisted ProtocolName protocolName) {
            mProtocol = checkNotNull(protocolName);
        }

        @Override
        public boolean apply(GenericRuntimeState serviceState) {
            // This returns true on the first protocol with a matching name on any port or service.
            // A state with no ports never matches.
            for (var servicePort : serviceState.getBase().getServicePortInformationList()) {
                for (var service : servicePort.getServiceList()) {
                    for (var protocol : service.getProtocolList()) {
                        if (mProtocol.getName().equals(protocol.getProtocolName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return format("The service protocol name is %s", mProtocol);
        }
    }
}
