package MelvaVo;

public enum DisplayMode2 {
    DEFAULT,
    CINE_LOOP,
    KEY_IMAGES,
    REFORMAT,
    /**
     * Mode carried by MammographyImageKey.EMPTY.
     */
    ERROR
}
