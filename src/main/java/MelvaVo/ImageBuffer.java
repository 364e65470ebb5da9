package MelvaVo;

/**
 * A source of image pixels, read one row at a time into 16-bit samples.
 */
public interface ImageBuffer {

    int getWidth();

    int getHeight();

    void fillRow(int y, short[] data);

    boolean isSigned();

    int getBitDepth();

    double getRescaleIntercept();
}
