/*
 * A series loader that restores a stack position per image key when a series loads again. It
 * starts from the keys and locations given at construction and keeps them in mutable copies. Until
 * loadSeries, it accepts more keys and offset changes. loadSeries checks thumbnail consistency,
 * resolves each stored location to a clamped index in its image list, builds and publishes the
 * state store, and then selects every tracked key.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.math.RangeUtilities;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReconnectingLoader extends AbstractSeriesLoader {
  /**
   * Keys to select once the store is published. addKeys and adjustOffset add to it.
   */
  private final Set<ImageKey> changedKeys;
  /**
   * Stored location per key. getOffsets reports only the image ids of these locations.
   */
  private final Map<ImageKey, ImageLocation> offsetsByKey;

  public ReconnectingLoader(StateMachine stateMachine, ProtocolCallback call, ImmutableList<DeprecatedLayoutHandler> handlers,
      EventThreadInvoker invoker, SessionSeries series, SeriesSplittingPolicy policy, ToolListener listener,
      ConnectionParamsProvider context, BoundedExecutor executor, ImmutableSet<ImageKey> currentKeys, ImmutableMap<ImageKey, ImageLocation> offsets) {
    super(stateMachine, call, handlers, invoker, series, policy, listener, context, executor);
    this.changedKeys = Sets.newHashSet(currentKeys);
    this.offsetsByKey = Maps.newHashMap(offsets);
  }

  @Override
  public void loadSeries(final SeriesHeader header, ImmutableMap<ImageId, Image> images, ImmutableMap<ImageId, List<ImageId>> imageLists,
      final SeriesImageSource imageSource) {
    // On a mismatch, the item source is closed and no store is published.
    if (!SeriesUtils.isConsistent(images, getThumbnailStructure())) {
      Log.trace(getName() + ": Thumbnail structure inconsistency detected.");
      getItemSource().close();
      return;
    }
    // A snapshot, so later adjustOffset calls do not change the map used for this load.
    ImmutableMap<ImageKey, ImageLocation> offsetImageIds = ImmutableMap.copyOf(offsetsByKey);
    ImmutableMap<ImageKey, Integer> offsets = buildOffsetMap(header, imageLists, offsetImageIds);
    final ImageStateStore items = getFactory().createStateStore(getThumbnailStructure(), header, images, imageLists, offsets, imageSource,
        hasNonZeroOffset(offsetImageIds.values()));
    publish(items);
    // Selection runs after publish, so the published store receives it.
    items.setSelectedKeys(ImmutableSet.copyOf(changedKeys));
  }

  @Override
  public String getName() {
    return "Reconnecting";
  }

  @Override
  public void addKeys(ImmutableSet<ImageKey> keys) {
    this.changedKeys.addAll(keys);
  }

  @Override
  public void adjustOffset(ImageKey key, int amount) {
    ImageLocation offset = offsetsByKey.get(key);
    offsetsByKey.put(key, offset.offsetBy(amount));
    changedKeys.add(key);
  }

  private static boolean hasNonZeroOffset(Iterable<ImageLocation> locations) {
    for (ImageLocation location : locations) {
      if (location.getFrameIndex() != 0) {
        return true;
      }
    }
    return false;
  }

  private static ImmutableMap<ImageKey, Integer> buildOffsetMap(SeriesHeader header, ImmutableMap<ImageId, List<ImageId>> imageLists,
      ImmutableMap<ImageKey, ImageLocation> offsetImageIds) {
    ImmutableMap.Builder<ImageKey, Integer> result = ImmutableMap.builder();
    for (Map.Entry<ImageKey, ImageLocation> entry : offsetImageIds.entrySet()) {
      ImageKey key = entry.getKey();
      ImageLocation imageLocation = entry.getValue();
      result.put(key, resolveIndex(key.toPersistentImageId(), header, imageLists, imageLocation));
    }
    return result.build();
  }

  /**
   * Finds the key's image list and adds the frame index to the position of the location's image.
   * Example: position 5, frame index 3 and list size 7 give 8, which is clamped to 6. When the
   * location's image is not in the header, the middle index is used.
   */
  private static int resolveIndex(PersistentImageId id, SeriesHeader header, ImmutableMap<ImageId, List<ImageId>> imageLists,
      ImageLocation location) {
    List<ImageId> imageIds = imageLists.get(header.findImageId(id));
    ImageId imageId = header.findImageId(location.getImageId());
    if (imageId == null) {
      Log.warning("The identifier for the stack position does not exist in the series header. Falling back to middle image.");
      return getMiddleIndex(imageIds);
    }
    return RangeUtilities.clamp(imageIds.indexOf(imageId) + location.getFrameIndex(), 0, imageIds.size() - 1);
  }

  @Override
  public ImmutableMap<ImageKey, PersistentImageId> getOffsets() {
    ImmutableMap.Builder<ImageKey, PersistentImageId> builder = ImmutableMap.builder();
    for (Map.Entry<ImageKey, ImageLocation> entry : this.offsetsByKey.entrySet()) {
      builder.put(entry.getKey(), entry.getValue().getImageId());
    }
    return builder.build();
  }

  private static final String RECONNECTING_NAME = "Reconnecting";

}
