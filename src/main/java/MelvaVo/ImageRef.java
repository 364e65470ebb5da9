/*
 * Describes a labelled image reference that reports validity and emptiness, plus one shared
 * placeholder instance that is empty and invalid.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageRef
{
    /**
     * Shared placeholder; its getImageId returns null, so callers must handle a null id.
     */
    ImageRef EMPTY = new ImageRef() {
        public String getLabel()
        {
            return "Empty";
        }

        public ImageId getImageId()
        {
            return null;
        }

        public boolean isValid()
        {
            return false;
        }

        public boolean isEmpty()
        {
            return true;
        }

        // Matches getLabel, so logs and list displays show the same text as the label.
        public String toString()
        {
            return "Empty";
        }
    };

    String getLabel();

    ImageId getImageId();

    boolean isValid();

    boolean isEmpty();
}
