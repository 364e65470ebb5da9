package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Notified by ImageItemRegistry from inside its synchronized methods.
 */
public interface ImageRegistryListener
{
  /**
   * Called when the registry has been cleared or items have been removed.
   */
  void onCleared();

  /**
   * Called when information for a particular image has been updated.
   *
   * @param imageId
   *          the image which has been modified
   */
  void onImageChanged(ImageId imageId);
}
