/*
 * Immutable protocol value holding an id, a template flag, ordered steps, supported options, a map
 * from study keys to item lists, and an order. Every constructor ends in the six-argument one,
 * which passes each collection through the CollectionUtilities final helpers. The with factories
 * build altered instances that keep the UUID. copyWithKeys rebuilds steps and item lists through
 * one shared key mapping, so each distinct key is resolved against the host's layout checker once.
 * As an IntPoint, X is the order and Y is the step count.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** An immutable value type representing a protocol */
public class ProtocolTemplate implements IntPoint {
	/**
	 * Part of equals and hashCode, so two templates with identical contents but different ids are
	 * unequal.
	 */
	private final UUID uuid;
	private final boolean template;
	private final List steps;
	private final Set supportedOptions;
	private final Map itemsByKey;
	private final int order;

	/**
	 * Goes through the four-argument constructor, so the result gets a fresh random UUID and a
	 * false template flag instead of other's.
	 */
	public ProtocolTemplate(ProtocolTemplate other) {
		this(other.getSteps(), other.getSupportedOptions(), other.getItemsByKey(), other.getX());
	}

	public ProtocolTemplate(List steps, Set supportedOptions) {
		// Without an order, -1 is used; the items map is empty.
		this(steps, supportedOptions, -1);
	}

	public ProtocolTemplate(List steps, Set supportedOptions, int order) {
		this(steps, supportedOptions, Collections.EMPTY_MAP, order);
	}

	public ProtocolTemplate(List steps, Set supportedOptions, Map itemsByKey, int order) {
		this(UUID.randomUUID(), false, steps, supportedOptions, itemsByKey, order);
	}

	public ProtocolTemplate(UUID uuid, boolean template, List steps, Set supportedOptions, Map itemsByKey, int order) {
		Preconditions.checkNotNull(uuid);

		this.uuid = uuid;
		this.template = template;
		this.steps = CollectionUtilities.finalList(steps);
		this.supportedOptions = CollectionUtilities.finalSet(supportedOptions);
		this.itemsByKey = CollectionUtilities.finalMap(itemsByKey);
		this.order = order;
	}

	public UUID getUuid() {
		return uuid;
	}

	public boolean isTemplate() {
		return template;
	}

	/** Returns a list of {@link MonitorLayout} objects in order */
	public List getSteps() {
		return steps;
	}

	public Set getSupportedOptions() {
		return supportedOptions;
	}

	@Override
	public int getY() {
		// Y is the step count and X is the order, so three steps at order 2 give the point (2, 3).
		return steps.size();
	}

	@Override
	public int getX() {
		return order;
	}

	/**
	 * A study with no entry yields an empty list rather than null.
	 */
	public List getItems(StudyContext study) {
		List items = (List) itemsByKey.get(study);
		return items == null ? Collections.EMPTY_LIST : CollectionUtilities.finalList(items);
	}

	/**
	 * Valid only when the options are supported, every step is ready, and every key and every item
	 * across all lists passes the window-level check; evaluation stops at the first failing test.
	 */
	public boolean isValid() {
		return StepOption.isSupported(supportedOptions) && GridLayoutDescriptor.allReady(steps)
				&& WindowLevelHelper.allValid(itemsByKey.keySet())
				&& WindowLevelHelper.allValid(CollectionUtilities.flatten(itemsByKey.values()));
	}

	/**
	 * Returns a map from {@link StudyContext} to a list of {@link StudyContext} objects.
	 */
	public Map getItemsByKey() {
		return itemsByKey;
	}

	/**
	 * Replaces the items map with an empty one, whereas withOptions and withOrder keep the
	 * template's map.
	 */
	public static ProtocolTemplate withSteps(ProtocolTemplate template, List steps) {
		return new ProtocolTemplate(template.getUuid(), template.isTemplate(), steps, template.getSupportedOptions(),
				Collections.EMPTY_MAP, template.order);
	}

	public static ProtocolTemplate withOptions(ProtocolTemplate template, Set supportedOptions) {
		return new ProtocolTemplate(template.getUuid(), template.isTemplate(), template.steps, supportedOptions,
				template.itemsByKey, template.order);
	}

	public static ProtocolTemplate withOrder(ProtocolTemplate template, int order) {
		return new ProtocolTemplate(template.getUuid(), template.isTemplate(), template.steps,
				template.getSupportedOptions(), template.itemsByKey, order);
	}

	/**
	 * Rebuilds each step as a GridLayoutDescriptor with mapped dataset keys, then remaps both the
	 * keys and the values of the items map. Both passes share previous2Latest, so a key appearing
	 * in several steps or item lists resolves once and yields the same result. A managed copy gets
	 * a fresh UUID; otherwise the source's UUID is kept.
	 */
	public static ProtocolTemplate copyWithKeys(DisplayHost host, ProtocolTemplate protocol, boolean managed) {
		LayoutStateChecker checker = host.getOverlay().getLayoutChecker();

		Map previous2Latest = new HashMap();

		List previousGrids = protocol.getSteps();
		List newGrids = new ArrayList();
		for (Iterator iter = previousGrids.iterator(); iter.hasNext();) {
			MonitorLayout grid = (MonitorLayout) iter.next();
			List keys = grid.getDatasets();
			List newKeys = mapKeys(checker, previous2Latest, keys);
			newGrids.add(new GridLayoutDescriptor(grid.getGrid(), newKeys));
		}

		Map newItems = new HashMap();
		Map itemsByKey = protocol.getItemsByKey();
		for (Iterator iter = itemsByKey.keySet().iterator(); iter.hasNext();) {
			StudyContext previousKey = (StudyContext) iter.next();

			List previousItems = (List) itemsByKey.get(previousKey);
			List latestItems = mapKeys(checker, previous2Latest, previousItems);
			StudyContext latestKey = mapKey(checker, previous2Latest, previousKey);
			newItems.put(latestKey, latestItems);
		}

		UUID uuid = managed ? UUID.randomUUID() : protocol.getUuid();
		return new ProtocolTemplate(uuid, protocol.isTemplate(), newGrids, protocol.getSupportedOptions(), newItems,
				protocol.getX());
	}

	private static List mapKeys(LayoutStateChecker checker, Map previous2Latest, List keys) {
		List newKeys = new ArrayList();
		for (Iterator iter2 = keys.iterator(); iter2.hasNext();) {
			StudyContext key = (StudyContext) iter2.next();
			StudyContext newKey = mapKey(checker, previous2Latest, key);
			newKeys.add(newKey);
		}
		return newKeys;
	}

	/**
	 * Memoized through previous2Latest, so a repeated key returns its earlier result. Non-default
	 * keys map to themselves. For a default key the lookup and support check use the unwrapped
	 * form, but any prepared replacement is built from the wrapped previousKey.
	 */
	private static StudyContext mapKey(LayoutStateChecker checker, Map previous2Latest, StudyContext previousKey) {
		if (previous2Latest.containsKey(previousKey)) {
			return (StudyContext) previous2Latest.get(previousKey);
		}

		StudyContext latestKey;
		if (previousKey.isDefault()) {
			StudyContext key = OverrideViewDescription.unwrap(previousKey);

			boolean modality = checker.lookup(key.getUuid()) == null;
			if (modality || !checker.isSupported(key)) {
				// unknown keys stay as they are; unsupported ones are replaced by a prepared copy
				latestKey = modality ? previousKey : OverrideViewDescription.prepare(previousKey);
				previous2Latest.put(previousKey, latestKey);
			} else {
				latestKey = previousKey;
				previous2Latest.put(previousKey, previousKey);
			}
		} else {
			latestKey = previousKey;
			previous2Latest.put(previousKey, latestKey);
		}
		return latestKey;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getUuid() + " " + getSteps();
	}

	/**
	 * Uses the same six fields as equals, so equal templates hash alike; 1231 and 1237 are the
	 * standard Boolean hash values.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemsByKey == null) ? 0 : itemsByKey.hashCode());
		result = prime * result + order;
		result = prime * result + ((steps == null) ? 0 : steps.hashCode());
		result = prime * result + (template ? 1231 : 1237);
		result = prime * result + ((supportedOptions == null) ? 0 : supportedOptions.hashCode());
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain
		// ProtocolTemplate.
		if (getClass() != obj.getClass())
			return false;
		ProtocolTemplate other = (ProtocolTemplate) obj;
		if (itemsByKey == null) {
			if (other.itemsByKey != null)
				return false;
		} else if (!itemsByKey.equals(other.itemsByKey))
			return false;
		if (order != other.order)
			return false;
		if (steps == null) {
			if (other.steps != null)
				return false;
		} else if (!steps.equals(other.steps))
			return false;
		if (template != other.template)
			return false;
		if (supportedOptions == null) {
			if (other.supportedOptions != null)
				return false;
		} else if (!supportedOptions.equals(other.supportedOptions))
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}
}
