package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomObject;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.datastore.DataCreator;
import com.syrobex.tools.lib.datastore.DataStore;
import com.syrobex.tools.lib.datastore.ZipDataStore;
import com.syrobex.tools.lib.datastore.ZipDataStore.CustomZipInputStreamCreator;
import com.syrobex.tools.lib.datasupplier.DataStoreDataSupplier;
import com.syrobex.tools.lib.datasupplier.DataSupplier;
import com.syrobex.tools.lib.datasupplier.DefaultDataSupplierListProducer;
import com.syrobex.tools.lib.datasupplier.DefaultDataSupplierListProducer.DataSupplierFactory;
import com.syrobex.tools.lib.datasupplier.FileBackedDataSupplierListProducer;
import com.syrobex.tools.lib.io.CustomZipInputStream;
import com.syrobex.tools.lib.io.CustomZipInputStream.CustomZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 * This factory can supply two different implementations of {@link DicomObjectSupplierListProducer}.
 * <p>
 * In the simplest case, all files are read from a zip stream and are stored in memory. As a
 * result, {@link DicomObjectSupplier} instances simply hold their {@link DicomObject} instances.
 * <p>
 * In the more complicated case, files are read from a zip file. In this case, each
 * {@link DicomObjectSupplier} instance keeps the offset of its {@link ZipEntry} and reads the
 * entry from a {@link DataStore} when the {@link DicomObjectSupplier#get()} method is called.
 */
public class DicomObjectSupplierListProducerFactory {

  /**
   * Create a new {@link DicomObjectSupplierListProducer} that will read DICOM files from a zip
   * stream. Only <code>.dcm</code> files are kept, and they are stored in memory.
   * 
   * @return a new {@link DicomObjectSupplierListProducer}.
   */
  public static DicomObjectSupplierListProducer create() {
    return new _DefaultDicomObjectSupplierListProducer(new DataSupplierFactory() {
      @Override
      public DataSupplier create(CustomZipEntry zipEntry, CustomZipInputStream zipInputStream,
                                 DataCreator dataCreator) throws IOException {
        // The entry is parsed right away and kept in memory.
        return new DefaultDicomObjectSupplier((DicomObject) dataCreator.create(zipInputStream));
      }
    });
  }

  /**
   * Create a new {@link DicomObjectSupplierListProducer} that will read DICOM files from a zip
   * file. Each resulting supplier reads its entry from the file when it is requested.
   * 
   * @param zipFile
   *          the zip file to read.
   * @param dicomObjectSupplierFactory
   *          the function applied to each {@link DicomObject} returned by a supplier.
   * 
   * @return a new {@link DicomObjectSupplierListProducer}.
   */
  public static DicomObjectSupplierListProducer create(final File zipFile, Function dicomObjectSupplierFactory) {
    DataSupplierFactory dataSupplierFactory = new DataSupplierFactory() {

      private final DataStore mDataStore;
      private final Function mTransformer;

      {
        // The transformer is captured here, and every supplier built by this factory shares it.
        mTransformer = dicomObjectSupplierFactory;
        CustomZipInputStreamCreator customZipInputStreamCreator = new CustomZipInputStreamCreator() {

          @Override
          public CustomZipInputStream create() throws IOException {
            // Opens a new stream on each call, so each read from the data store starts from the
            // beginning of the file.
            return new CustomZipInputStream(new FileInputStream(zipFile), zipFile.length());
          }
        };
        mDataStore = new ZipDataStore(customZipInputStreamCreator, new DicomObjectDataCreator());
      }

      @Override
      public DataSupplier create(CustomZipEntry zipEntry, CustomZipInputStream zipInputStream,
                                 DataCreator dataCreator) {
        try {
          // The entry is skipped without being parsed, and only its offset is kept. A failure to
          // close it is logged and the supplier is still created.
          zipInputStream.closeEntry();
        } catch (IOException exception) {
          DebugUtilities.printException("Cannot create a DataSupplier<DicomObject>", exception);
        }

        return new _DataStoreDicomObjectSupplier(mDataStore, zipEntry.getOffset(), mTransformer);
      }
    };

    DicomObjectSupplierListProducer result =
        new _DefaultDicomObjectSupplierListProducer(dataSupplierFactory, dicomObjectSupplierFactory);

    // Wraps the producer with file-backed behaviour for zipFile; the transformer is still taken
    // from the inner producer.
    result = new _FileBackedDicomObjectSupplierListProducer(zipFile, result);

    return result;
  }

  private static class _FileBackedDicomObjectSupplierListProducer extends FileBackedDataSupplierListProducer
      implements DicomObjectSupplierListProducer {

    public _FileBackedDicomObjectSupplierListProducer(File file,
                                                      DicomObjectSupplierListProducer dicomSupplierListProducer) {
      super(file, dicomSupplierListProducer);
    }

    @Override
    public Function getDicomObjectTransformer() {
      // mProducer is the producer passed to the constructor, so the cast holds when it was built
      // by create(File, Function).
      return ((DicomObjectSupplierListProducer) mProducer).getDicomObjectTransformer();
    }

  }

  private static class _DefaultDicomObjectSupplierListProducer extends DefaultDataSupplierListProducer
      implements DicomObjectSupplierListProducer {

    private final Function mTransformer;

    public _DefaultDicomObjectSupplierListProducer(DataSupplierFactory dataSupplierFactory) {
      super(createDcmPredicate(), new DicomObjectDataCreator(), dataSupplierFactory);
      // With no transformer given, objects pass through unchanged.
      mTransformer = Functions.identity();
    }

    public _DefaultDicomObjectSupplierListProducer(DataSupplierFactory dataSupplierFactory,
                                                   Function transformer) {
      super(createDcmPredicate(), new DicomObjectDataCreator(), dataSupplierFactory);
      mTransformer = transformer;
    }

    @Override
    public Function getDicomObjectTransformer() {
      return mTransformer;
    }
  }

  private static class _DataStoreDicomObjectSupplier extends DataStoreDataSupplier implements DicomObjectSupplier {

    @SuppressWarnings("unchecked")
    public final Function mTransformer;

    public _DataStoreDicomObjectSupplier(DataStore dataStore, Long zipEntryOffset, Function transformer) {
      super(dataStore, zipEntryOffset);
      mTransformer = transformer;
    }

    @Override
    public DicomObject get() {
      // Each get() reads the entry from the data store again and then applies the transformer.
      DicomObject result = (DicomObject) super.get();
      return ((DicomObject) mTransformer.apply(result));
    }
  }

  private static Predicate<ZipEntry> createDcmPredicate() {
    return new Predicate<ZipEntry>() {

      @Override
      public boolean apply(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        // The match is case-sensitive, so entries ending in ".DCM" are dropped.
        return name.endsWith(".dcm");
      }
    };
  }
}
