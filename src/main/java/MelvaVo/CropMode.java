/*
 * Enumerates the crop modes, each with a string id, and maps ids back to constants through a
 * static table that each constant fills as it is constructed.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public enum CropMode {
    Unknown("Unknown"),
    FullImage("FullImage"),
    LargestBox("LargestBox"),
    LargestBoxWithTrim("LargestBoxWithTrim"),
    SameX("SameX"),
    SameX2("SameX2"),
    LargestBoxNearChestwall("LargestBoxNearChestwall"),
    UNCOMPUTED("Uncomputed");
    public static final List DEFAULT_MODES = CollectionUtilities.finalList(
            new CropMode[]{null, Unknown, UNCOMPUTED, LargestBox,
                    LargestBoxWithTrim, SameX}
    );

    private final String id;
    /**
     * Has no initializer because enum constants are built before static field initializers run, so
     * register creates the map on first use; an initializer here would run afterwards and replace
     * the filled map with an empty one.
     */
    private static Map lookupTable;
    CropMode(String id) {
        this.id = id;
        register(this);
    }
    private void register(CropMode cropMode) {
        if (lookupTable == null)
            lookupTable = Maps.newHashMap();
        lookupTable.put(cropMode.id, cropMode);
    }
    public String getId() {
         return id;
    }
    /**
     * Keys are the ids, not the constant names, so lookup("Uncomputed") finds UNCOMPUTED while
     * lookup("UNCOMPUTED") returns null, as does any unknown id.
     */
    public static CropMode lookup(String s) {
        return (CropMode) lookupTable.get(s);
    }
}
