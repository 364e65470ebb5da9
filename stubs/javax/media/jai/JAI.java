/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.RenderingHints;

/** The shared rendering hints and tile cache of the imaging operations. */
public final class JAI {
	public static final RenderingHints.Key KEY_TILE_CACHE = new HintKey(1, TileCache.class);
	public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new HintKey(2, Boolean.class);

	private static final JAI DEFAULT_INSTANCE = new JAI();

	private final RenderingHints mRenderingHints = new RenderingHints(null);

	private JAI() {
		mRenderingHints.put(KEY_TILE_CACHE, createTileCache(64L * 1024 * 1024));
	}

	public static JAI getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static String getBuildVersion() {
		return "replacement over java.awt.image";
	}

	public static TileCache createTileCache(final long memoryCapacity) {
		// This cache only records its capacity and holds no tiles, unlike JAI's tile cache.
		return new TileCache() {
			private long mMemoryCapacity = memoryCapacity;

			public void setMemoryCapacity(long capacity) {
				mMemoryCapacity = capacity;
			}
		};
	}

	public RenderingHints getRenderingHints() {
		return mRenderingHints;
	}

	public void setRenderingHint(RenderingHints.Key key, Object value) {
		mRenderingHints.put(key, value);
	}

	public TileCache getTileCache() {
		return (TileCache) mRenderingHints.get(KEY_TILE_CACHE);
	}

	private static class HintKey extends RenderingHints.Key {
		private final Class mValueClass;

		HintKey(int key, Class valueClass) {
			super(key);
			mValueClass = valueClass;
		}

		public boolean isCompatibleValue(Object value) {
			return mValueClass.isInstance(value);
		}
	}
}
