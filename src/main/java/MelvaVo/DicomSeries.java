/*
 * Exports a series together with its detected attenuation-correction state. beforeExport builds a
 * DicomObject from the series, classifies it through accept and hands the result to the
 * repository. writeSeries then exports the dataset with a provider that returns that stored
 * object. beforeExport must run before writeSeries, because the stored object stays null until
 * then.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectProvider;

import java.io.IOException;

public class DicomSeries extends AbstractSeriesExporter implements DicomObjectHandler {

  /**
   * Stays UNKNOWN only until accept runs.
   */
  private ContrastType contrastType = ContrastType.UNKNOWN;
  private DicomObject dicomObject;

  public DicomSeries(ImageSeries series, SeriesObjectCache loader) {
    super(series, loader);
  }

  @Override
  public ContrastType getReader() {
    return contrastType;
  }

  @Override
  public String getPath() {
    return series.getSeriesHeader().getSeriesInstanceUid();
  }

  @Override
  public void writeSeries() throws IOException, DicomException {
    SeriesExportUtil.export(series.getDataset(), createFilenameProvider(), series.getSeriesIndex(), filenameProvider,
        null);
  }

  @Override
  public void beforeExport(ProtocolRepository repository) throws DicomException, IOException {
    dicomObject = createDicomObject(series);
    accept(dicomObject);
    AttenuationCorrection.storeAttenuationLater(repository, dicomObject, contrastType);
  }

  @Override
  public void accept(DicomObject obj) {
    contrastType = AttenuationCorrection.detectAttenuation(obj);
    // An undetected state is treated as NAC, so after accept the field is never UNKNOWN.
    if (contrastType == ContrastType.UNKNOWN) {
      contrastType = ContrastType.NAC;
    }
  }

  /**
   * @return a provider that returns the stored DicomObject for any requested UID
   */
  private DicomObjectProvider createFilenameProvider() {
    return new DicomObjectProvider() {

      @Override
      public DicomObject getDicomObjectByUid(String seriesUid) {
        return getDicomObject(DicomSeries.this);
      }
    };
  }

  public static DicomObject getDicomObject(DicomSeries s) {
    return s.dicomObject;
  }
}
