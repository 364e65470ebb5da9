package com.syrobex.preferences.persistence;

/**
 * The {@link PersistentPreferenceItem} is an object that contains the content of the protocol and an ID.
 */
public class PersistentPreferenceItem<T> {

	/**
	 * Create a {@link PersistentPreferenceItem} with the given content and ID.
	 * @param content The returned object for {@link #getContent()}
	 * @param newId The ID to be used by {@link #getId()}.
	 * @return A new {@link PersistentPreferenceItem}
	 */
	public static <T> PersistentPreferenceItem<T> createFake(final T content, final PersistentPreferenceItemId newId) {
		// This is the same as calling the constructor; no other state is set.
		return new PersistentPreferenceItem<T>(content, newId);
	}
	/**
	 * The content of the {@link PersistentPreferenceItem}.
	 */
	private final T mContent;

	/**
	 * The ID of the {@link PersistentPreferenceItem}
	 */
	private final PersistentPreferenceItemId mId;

	/**
	 * Build a new {@link PersistentPreferenceItem} with {@link #mContent} {@code content} and {@link #mId} {@code id}
	 * @param content The content to attach to this {@link PersistentPreferenceItem}
	 * @param id The ID belonging to this {@link PersistentPreferenceItem}
	 */
	public PersistentPreferenceItem(T content, PersistentPreferenceItemId id) {
		mContent = content;
		mId = id;
	}

	/**
	 * Create a clone of {@code this} with a new {@link #mContent}
	 * @param newContent The new protocol content to use
	 * @return A {@link PersistentPreferenceItem} that has the same {@link #mId} as this but whose {@link #mContent} is different 
	 */
	public PersistentPreferenceItem<T> setContent(T newContent) {
		// The item is immutable, so this returns a new instance and leaves this one unchanged.
		return new PersistentPreferenceItem<T>(newContent, mId);
	}

	/**
	 * Retrieve the content object, whose type depends on the implementation.
	 * @return The protocol object.
	 */
	public T getContent() {
		return mContent;
	}

	/**
	 * @return The ID that identifies this {@link #mContent}
	 */
	public PersistentPreferenceItemId getId() {
		return mId;
	}
	
	public boolean sameId( PersistentPreferenceItem<?> otherPersistentPreferenceItem){
		// Only the IDs are compared; two items with different content but the same ID count as the
		// same. The argument must not be null.
		return this.mId.equals(otherPersistentPreferenceItem.mId);
	}

	@Override
	public String toString(){
		return "PersistentPreferenceItem ID = " + mId;
	}

}
