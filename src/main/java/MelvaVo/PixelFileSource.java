/*
 * A pixel sink base that wraps a PixelFile. Flushing closes the file, and the sample count is read
 * from it.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.PixelFile;

import java.io.IOException;

public abstract class PixelFileSource implements PixelSink {
    public final PixelFile pixelFile;

    public PixelFileSource(PixelFile pixelFile) {
        this.pixelFile = pixelFile;
    }

    @Override
    public void flush() throws IOException {
        // Flush closes the wrapped file, so reading samples afterwards goes to a closed file.
        pixelFile.close();
    }

    public long getNumberOfSamples() {
        return pixelFile.getNumberOfSamples();
    }

}
