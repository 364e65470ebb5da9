/*
 * Stands in as an entry registry that holds nothing: it has no items, finds no entry for any key,
 * and ignores priority, activation and perform. Its private constructor allows only the shared
 * INSTANCE.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * Entry provider that creates and manages no entries.
 * 
 */
public class PassiveProvider implements EntryRegistry {
	public static EntryRegistry INSTANCE = new PassiveProvider();

	private static final String NAME = "Passive Provider";

	private PassiveProvider() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public ImmutableList getItems() {
		return ImmutableList.of();
	}

	@Override
	public Optional findEntry(ImageKey key) {
		return Optional.absent();
	}

	@Override
	public void setPriority(ImageKey key, int priority) {
		// ignore
	}

	@Override
	public void setActive(boolean active) {
		// ignore
	}

	@Override
	public void perform() {
		// ignore
	}
}
