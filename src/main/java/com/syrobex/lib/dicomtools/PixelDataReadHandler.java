/*
 * Callback that PixelFile hands an open PixelDataReader for one frame, together with the padding
 * value and metrics, so it can decode that frame's samples.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.PixelDataIO.PixelDataReader;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.IOException;

public interface PixelDataReadHandler {
	void readImage(PixelDataReader pixelDataReader, int paddingValue, PixelFileMetrics pixelFileMetrics) throws IOException;
}
