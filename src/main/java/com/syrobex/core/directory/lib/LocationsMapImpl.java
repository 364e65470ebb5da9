/*
 * Keeps an in-memory map of directory hosts, their nodes and network zones, and answers lookups by
 * any of those UUIDs with freshly built LocationElement snapshots. Hosts are seeded from the
 * bootstrap peer list at construction; updateReceived then replaces one host and its node set, and
 * zoneUpdateReceived replaces the whole zone layout when it differs from the last one received.
 * Each query builds elements through toElement, which joins a host with its zone and nodes and
 * picks a category relative to the local host. Updates and queries share the maps under the
 * instance lock, and both updaters check host, node and zone UUIDs against each other before
 * changing anything.
 */
package com.syrobex.core.directory.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.LocalDirectoryHost;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.AtlasBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.DirectoryLocationInformation;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.HostConfiguration;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NetworkZoneProperties;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NetworkZonesProperties;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.NodeConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

class LocationsMapImpl implements LocationsMap, LocationsMapUpdater
{
	/**
	 * Categories allowed for an element without a zone; LocalHost is in both sets because
	 * pickCategory returns it before looking at the zone.
	 */
	private static final EnumSet<LocationCategory> WITHOUT_NETWORK_ZONE = EnumSet.of(LocationCategory.LocalHost,
		LocationCategory.NotZoned);
	private static final EnumSet<LocationCategory> WITH_NETWORK_ZONE = EnumSet.of(LocationCategory.LocalHost, LocationCategory.LocalZone,
		LocationCategory.OtherZone);
	/**
	 * Must be one of the bootstrap peers (checked in the constructor); it decides which element is
	 * LocalHost and which zone counts as LocalZone.
	 */
	private final UUID mLocalHost;
	/**
	 * Seeded from the bootstrap and overwritten by updateReceived; entries are never removed, so
	 * every bootstrap peer stays resolvable.
	 */
	private final Map<UUID, HostConfiguration> mHostsById;
	/**
	 * Bootstrap peer order, fixed after construction; hosts first seen in updateReceived get no
	 * index here.
	 */
	private final List<UUID> mLocationsByHostIndex;
	private final Map<UUID, NodeConfiguration> mNodesById;
	private final AtomicReference<NetworkZonesProperties> mLastNetworkZones;
	/**
	 * Zones by zone UUID; replaced as a whole by replaceAllZones together with
	 * mNetworkZonesByHost.
	 */
	private final Map<UUID, NetworkZoneProperties> mNetworkZonesById;
	/**
	 * Maps each UUID listed in a zone's locations to that zone's UUID; replaceAllZones rejects any
	 * UUID listed twice, so each has exactly one zone.
	 */
	private final Map<UUID, UUID> mNetworkZonesByHost;

	/**
	 * Per-host snapshot built by toElement; it holds its own copy of the nodes, so later map
	 * updates do not change it.
	 */
	private static final class LocationElementImpl implements LocationElement
	{
		private final HostConfiguration mHost;
		private final Optional<NetworkZoneProperties> mNetworkZone;
		private final Map<UUID, NodeConfiguration> mNodes;
		private final LocationCategory mClassifier;

		private LocationElementImpl(HostConfiguration host, NetworkZoneProperties networkZone,
			Map<UUID, NodeConfiguration> nodes, LocationCategory category)
		{
			mHost = checkNotNull(host);
			mNetworkZone = Optional.fromNullable(networkZone);
			checkArgument(networkZone == null || networkZone.getLocations().getLocationUuidList().contains(host.getHostUuid()),
				"If a network zone is provided it must reference host %s", host.getHostUuid());
			// The category must be in WITH_NETWORK_ZONE, or in WITHOUT_NETWORK_ZONE while the zone
			// is null; NotZoned with a zone fails.
			checkArgument((networkZone == null && WITHOUT_NETWORK_ZONE.contains(category)) || WITH_NETWORK_ZONE.contains(category),
				"If the network zone is absent then the category must be one of %s, and if the network zone is present the category "
					+ "must be one of %s. However the network zone was %s and the category was %s", WITHOUT_NETWORK_ZONE,
				WITH_NETWORK_ZONE, networkZone, category);
			mNodes = Maps.newHashMap(nodes);
			mClassifier = checkNotNull(category);
		}


		@Override
		public HostConfiguration getHost()
		{
			return mHost;
		}

		@Override
		public Map<UUID, NodeConfiguration> getNodes()
		{
			// Returns a copy so callers cannot change the snapshot's nodes.
			return Maps.newHashMap(mNodes);
		}

		@Override
		public UUID getHostId()
		{
			return mHost.getHostUuid();
		}

		@Override
		public Optional<NetworkZoneProperties> getNetworkZone()
		{
			return mNetworkZone;
		}

		@Override
		public LocationCategory getLocationCategory()
		{
			return mClassifier;
		}

		@Override
		public boolean knowsHostOrNode(UUID location)
		{
			// Zone UUIDs do not match here; knowsLocation adds them.
			return location.equals(getHostId()) || getNodes().keySet().contains(location);
		}

		@Override
		public boolean knowsLocation(UUID location)
		{
			// With no zone the transform yields null, and equals(null) is false, so only the host
			// and node UUIDs can match.
			return knowsHostOrNode(location)
					|| location.equals(getNetworkZone().transform(zone -> zone.getZoneUuid()).orNull());
		}

		@Override
		public Set<UUID> getAllKnownLocations()
		{
			Set<UUID> locations = Sets.newHashSet(getHostId());
			locations.addAll(getNodes().keySet());
			locations.addAll(getNetworkZone().transform(zone -> zone.getZoneUuid()).asSet());
			return locations;
		}

		/**
		 * The category is left out of hashCode and equals, so snapshots with the same host, zone
		 * and nodes are equal whatever their categories.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((mHost == null) ? 0 : mHost.hashCode());
			result = prime * result + ((mNetworkZone == null) ? 0 : mNetworkZone.hashCode());
			result = prime * result + ((mNodes == null) ? 0 : mNodes.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			return equalsElement((LocationElementImpl) obj);
		}

		private boolean equalsElement(LocationElementImpl other)
		{
			if (!mHost.equals(other.mHost)) return false;
			if (!mNetworkZone.equals(other.mNetworkZone)) return false;
			if (!mNodes.equals(other.mNodes)) return false;
			return true;
		}
	}

	@Inject
	LocationsMapImpl(@LocalDirectoryHost UUID localHost, @ThisApplication AtlasBootstrap atlasBootstrap)
	{
		mLocalHost = checkNotNull(localHost);
		mHostsById = initializeHosts(atlasBootstrap);
		// Runs after the hosts are built so the local host can be checked against them.
		checkArgument(mHostsById.containsKey(mLocalHost), "The local directory host must be present in the atlas bootstrap");
		mLocationsByHostIndex = ImmutableList.copyOf(newLocationsByHostIndex(atlasBootstrap));
		mNodesById = Maps.newHashMap();
		mLastNetworkZones = new AtomicReference<>(null);
		mNetworkZonesById = Maps.newHashMap();
		mNetworkZonesByHost = Maps.newHashMap();
	}

	private static Map<UUID, HostConfiguration> initializeHosts(AtlasBootstrap atlasBootstrap)
	{
		// Collectors.toMap throws IllegalStateException if two peers share a host UUID.
		return atlasBootstrap.getDirectoryPeers().getPeerList().stream()
			.map(LocationsMapImpl::newHostConfiguration)
			.collect(Collectors.toMap(HostConfiguration::getHostUuid, Function.identity()));
	}

	private static HostConfiguration newHostConfiguration(DirectoryLocationInformation peer)
	{
		return HostConfiguration.newBuilder()
			.setHost(peer.getHostIdUuid())
			.setHostname(peer.getHostname())
			.build();
	}

	/**
	 * Position i holds the i-th bootstrap peer; duplicates cannot get here because initializeHosts
	 * has already rejected them.
	 */
	private static List<UUID> newLocationsByHostIndex(AtlasBootstrap atlasBootstrap)
	{
		List<UUID> locations = Lists.newArrayList();
		for (DirectoryLocationInformation peer : atlasBootstrap.getDirectoryPeers().getPeerList())
		{
			UUID host = peer.getHostIdUuid();
			locations.add(host);
		}
		return locations;
	}

	@Override
	public synchronized void updateReceived(HostConfiguration updatedHost, NodeConfiguration... updatedNodes)
	{
		// Every check runs before any map is written, so a rejected update leaves the state
		// unchanged.
		checkArgument(!mNodesById.containsKey(updatedHost.getHostUuid()), "Host %s should not be present in the map of nodes",
			updatedHost.getHostUuid());
		checkArgument(!mNetworkZonesById.containsKey(updatedHost.getHostUuid()), "Host %s should not be present in the map of zones",
			updatedHost.getHostUuid());
		// assertBelongsToHost throws for a foreign node or one reusing the host UUID; toMap throws
		// on duplicate node UUIDs.
		Map<UUID, NodeConfiguration> nodeMap = Lists.newArrayList(updatedNodes).stream()
				.peek(assertBelongsToHost(updatedHost))
				.collect(Collectors.toMap(NodeConfiguration::getNodeUuid, Function.identity()));
		// removeAll on a copy returns true only if an element overlapped, so false means the two
		// sets are disjoint.
		checkArgument(Sets.newHashSet(mHostsById.keySet()).removeAll(nodeMap.keySet()) == false,
			"Nodes should not appear in the list of hosts.\nNodes:\n%s\nHosts:\n%s", nodeMap.keySet(), mHostsById.keySet());
		checkArgument(Sets.newHashSet(mNetworkZonesById.keySet()).removeAll(nodeMap.keySet()) == false,
			"Nodes should not appear in the list of zones.\nNodes:\n%s\nNetwork zones:\n%s", nodeMap.keySet(),
			mNetworkZonesById.keySet());
		checkArgument(Sets.newHashSet(mNetworkZonesByHost.keySet()).removeAll(nodeMap.keySet()) == false,
			"Nodes should not appear in the list of zone locations.\nNodes:\n%s\nNetwork zone locations:\n%s", nodeMap.keySet(),
			mNetworkZonesByHost.keySet());
		mHostsById.put(updatedHost.getHostUuid(), updatedHost);
		// Collects the host's old nodes before putAll; removing them afterwards would also drop
		// the new ones. Example: host H with nodes A, B updated with node C ends with only C.
		Set<UUID> obsoleteNodes = mNodesById.values().stream().filter(node -> node.getHostUuid().equals(updatedHost.getHostUuid()))
				.map(NodeConfiguration::getNodeUuid).collect(Collectors.toSet());
		mNodesById.keySet().removeAll(obsoleteNodes);
		mNodesById.putAll(nodeMap);
	}

	@Override
	public synchronized boolean zoneUpdateReceived(NetworkZonesProperties networkZones)
	{
		// The first call sees null, which never equals a layout, so the zones are always built
		// once; an equal repeat returns false without rebuilding.
		NetworkZonesProperties existingZones = mLastNetworkZones.getAndSet(networkZones);
		if (networkZones.equals(existingZones))
		{
			return false;
		}
		return replaceAllZones(networkZones);
	}

	@Override
	public synchronized Set<LocationElement> getLocations()
	{
		return mHostsById.values().stream().map(this::toElement).collect(Collectors.toSet());
	}

	@Override
	public synchronized LocationElement getLocalLocation()
	{
		// The local host is checked at construction and hosts are never removed, so get() finds
		// it.
		return getFirstLocation(mLocalHost).get();
	}

	/**
	 * Resolves a host directly, a node through its host, and a zone through the first UUID in its
	 * location list that is a known host. Example: zone locations [U, H2] with U unknown gives
	 * H2's element; a zone with no known host, or an unknown UUID, gives absent.
	 */
	@Override
	public synchronized Optional<LocationElement> getFirstLocation(UUID location)
	{
		HostConfiguration host = mHostsById.get(location);
		if (host != null)
		{
			return Optional.of(toElement(host));
		}
		NodeConfiguration node = mNodesById.get(location);
		if (node != null)
		{
			return getFirstLocation(node.getHostUuid());
		}
		NetworkZoneProperties zone = mNetworkZonesById.get(location);
		if (zone != null)
		{
			return zone.getLocations().getLocationUuidList().stream().filter(mHostsById::containsKey).findFirst()
					.map(this::getFirstLocation).orElse(Optional.absent());
		}
		return Optional.absent();
	}

	@Override
	public synchronized Set<LocationElement> getAllLocations(UUID location)
	{
		if (!mHostsById.containsKey(location) && !mNodesById.containsKey(location))
		{
			NetworkZoneProperties zone = mNetworkZonesById.get(location);
			if (zone != null)
			{
				return zone.getLocations().getLocationUuidList().stream().filter(mHostsById::containsKey)
						.map(host -> toElement(mHostsById.get(host))).collect(Collectors.toSet());
			}
			return Collections.emptySet();
		}
		// The UUID is a host or node here, and a node's host is stored in the same update and
		// never removed, so get() succeeds.
		LocationElement element = getFirstLocation(location).get();
		return Sets.newHashSet(element);
	}

	/**
	 * A host resolves to all known hosts of its zone, or to itself when unzoned; a node goes
	 * through its host; zone and unknown UUIDs fall to getAllLocations. Example: H1 in zone Z with
	 * H2 gives elements for H1 and H2.
	 */
	@Override
	public synchronized Set<LocationElement> getSameZoneLocations(UUID location)
	{
		if (mHostsById.containsKey(location))
		{
			UUID zone = mNetworkZonesByHost.get(location);
			if (zone == null)
			{
				return getAllLocations(location);
			}
			return getAllLocations(zone);
		}
		NodeConfiguration node = mNodesById.get(location);
		if (node != null)
		{
			return getSameZoneLocations(node.getHostUuid());
		}
		return getAllLocations(location);
	}

	/**
	 * Unsynchronized because the index list is immutable; the lookup it calls takes the lock, and
	 * bootstrap hosts are never removed, so get() succeeds.
	 */
	@Override
	public LocationElement getLocationByBootstrapIndex(int bootstrapIndex)
	{
		checkArgument(bootstrapIndex >= 0 && bootstrapIndex < mLocationsByHostIndex.size(),
			"Provided index should be in range 0 (included) to %s (excluded) but is %s", mLocationsByHostIndex.size(), bootstrapIndex);
		return getFirstLocation(mLocationsByHostIndex.get(bootstrapIndex)).get();
	}

	private LocationElementImpl toElement(HostConfiguration host)
	{
		UUID hostId = host.getHostUuid();
		NetworkZoneProperties networkZone = mNetworkZonesByHost.containsKey(hostId) ? mNetworkZonesById.get(mNetworkZonesByHost.get(hostId))
				: null;
		// Finds the host's nodes by scanning every node.
		Map<UUID, NodeConfiguration> nodes = mNodesById.values().stream()
				.filter(node -> hostId.equals(node.getHostUuid()))
				.collect(Collectors.toMap(NodeConfiguration::getNodeUuid, Function.identity()));
		return new LocationElementImpl(host, networkZone, nodes, pickCategory(host, networkZone));
	}

	/**
	 * Validates the whole layout before clearing anything, so a rejected layout leaves the old
	 * zones in place; it always returns true.
	 */
	private boolean replaceAllZones(NetworkZonesProperties networkZones)
	{
		List<UUID> allLocations = networkZones.getNetworkZoneList().stream().flatMap(zone -> zone.getLocations().getLocationUuidList().stream())
				.collect(Collectors.toList());
		// A location listed in two zones, or twice in one, is rejected, which also keeps the toMap
		// at 333 from colliding.
		checkArgument(allLocations.size() == Sets.newHashSet(allLocations).size(),
			"A location must appear at most once in a network zone, however the merged location list contains duplicates:\n%s",
			allLocations);
		checkArgument(Sets.newHashSet(mNodesById.keySet()).removeAll(allLocations) == false, "Zones should not contain node IDs.\nNodes:\n%s",
			mNodesById.keySet());
		// toMap throws IllegalStateException on duplicate zone UUIDs.
		Map<UUID, NetworkZoneProperties> zoneMap = networkZones.getNetworkZoneList().stream()
				.collect(Collectors.toMap(NetworkZoneProperties::getZoneUuid, Function.identity()));
		checkArgument(Sets.newHashSet(mHostsById.keySet()).removeAll(zoneMap.keySet()) == false,
			"Zones should not appear in the list of hosts.\nZones:\n%s\nHosts:\n%s", zoneMap.keySet(), mHostsById.keySet());
		checkArgument(Sets.newHashSet(mNodesById.keySet()).removeAll(zoneMap.keySet()) == false,
			"Zones should not appear in the list of nodes.\nZones:\n%s\nNodes:\n%s", zoneMap.keySet(), mNodesById.keySet());
		Map<UUID, UUID> zoneHostMap = Maps.newHashMap();
		networkZones.getNetworkZoneList().stream().forEach(
			zone -> zoneHostMap.putAll(zone.getLocations().getLocationUuidList().stream().collect(Collectors.toMap(Function.identity(), location -> zone.getZoneUuid()))));
		mNetworkZonesById.clear();
		mNetworkZonesById.putAll(zoneMap);
		mNetworkZonesByHost.clear();
		mNetworkZonesByHost.putAll(zoneHostMap);
		return true;
	}

	private static Consumer<NodeConfiguration> assertBelongsToHost(HostConfiguration host)
	{
		return node -> checkArgument(node.getHostUuid().equals(host.getHostUuid()) && !node.getNodeUuid().equals(host.getHostUuid()),
				"Node '%s' should not have the same ID as its host and should belong to host '%s'", node.getNodeUuid(),
				host.getHostUuid(), node.getHostUuid());
	}

	/**
	 * Checks run in order: the local host is LocalHost even if zoned; an unzoned host is NotZoned;
	 * if the local host has no zone every zoned host is OtherZone. Example: local host and H2 both
	 * in Z gives LocalZone for H2; H3 in Y gives OtherZone.
	 */
	private LocationCategory pickCategory(HostConfiguration host, NetworkZoneProperties networkZone)
	{
		if (host.getHostUuid().equals(mLocalHost))
		{
			return LocationCategory.LocalHost;
		}
		if (networkZone == null)
		{
			return LocationCategory.NotZoned;
		}
		UUID localHostZone = mNetworkZonesByHost.get(mLocalHost);
		if (localHostZone == null)
		{
			return LocationCategory.OtherZone;
		}
		if (localHostZone.equals(networkZone.getZoneUuid()))
		{
			return LocationCategory.LocalZone;
		}
		return LocationCategory.OtherZone;
	}

	/**
	 * Orders objects by the position of their host's name in hostnames; names matching no host are
	 * skipped and objects matching no listed host are dropped. Example: an object mapped to a zone
	 * UUID matches every host in that zone, and the LinkedHashSet keeps it only at the first
	 * listed one.
	 */
	@Override
	public <T> List<T> sortByHostname(Set<T> objectsToSort, List<String> hostnames, Function<T, UUID> mapToLocation)
	{
		List<LocationElement> hosts = mapHostnamesToLocations(hostnames, getLocations());
		Set<T> sortedApps = Sets.newLinkedHashSet();
		hosts.stream()
			.map(location -> getObjectsForLocation(objectsToSort, location, mapToLocation))
			.forEach(sortedApps::addAll);
		return Lists.newArrayList(sortedApps);
	}

	private static List<LocationElement> mapHostnamesToLocations(List<String> hostnames, Set<LocationElement> locations)
	{
		List<LocationElement> orderedHostIds = Lists.newArrayList();
		hostnames.stream()
			.map(hostname -> getLocationForHostname(hostname, locations))
			.forEach(location -> location.ifPresent(orderedHostIds::add));
		return orderedHostIds;
	}

	/**
	 * If several hosts share a hostname, which one is returned is unspecified, because
	 * getLocations gives an unordered set.
	 */
	private static java.util.Optional<LocationElement> getLocationForHostname(String hostname, Collection<LocationElement> locations)
	{
		return locations.stream().filter(location -> location.getHost().getHostname().equals(hostname)).findFirst();
	}

	/**
	 * Within one host, objects keep the iteration order of objectsToSort.
	 */
	private <T> List<T> getObjectsForLocation(Set<T> objectsToSort, LocationElement location, Function<T, UUID> mapToLocation)
	{
		return objectsToSort.stream().filter(obj -> location.knowsLocation(mapToLocation.apply(obj))).collect(Collectors.toList());
	}
}
