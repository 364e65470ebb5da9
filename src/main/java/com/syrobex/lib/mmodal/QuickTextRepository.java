package com.syrobex.lib.mmodal;

import TimeUtilities.StopWatch;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickTextUtilities;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.report.store.MultiModalDocumentProviderException;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.service.context.NormalText;
import com.mmodal.cds.service.context.NormalTextDescriptor;
import com.mmodal.cds.service.context.NormalTextRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * This class serves as a wrapper to CDS's normal text repository.
 * 
 * 
 */
public class QuickTextRepository extends MultiModalDocumentRepository {

  private final Collection mRepositories;

  /**
   * Constructor.
   *
   * @param pRepositories the repositories this object is wrapping.
   * @param pOwner the owner of the quick texts.
   * @param pDescription the description of this repository.
   */
  public QuickTextRepository(final Collection pRepositories, Owner pOwner, String pDescription) {
    super(pOwner, pDescription);
    // This is a read-only view; changes to the collection that was passed in still show through
    // it.
    mRepositories = Collections.unmodifiableCollection(pRepositories);
  }

  @Override
  public Collection retrieveDocuments() throws MultiModalDocumentProviderException {
    final Collection quickTexts = new ArrayList();

    // A failure in any one repository aborts the whole retrieval; quick texts already gathered are
    // discarded.
    for (Iterator i = mRepositories.iterator(); i.hasNext();) {
      NormalTextRepository repository = (NormalTextRepository)i.next();
      try {
        final Collection tempQuickLists = retrieveQuickTexts(repository, getDescription(), getOwner());
        quickTexts.addAll(tempQuickLists);
      } catch (Exception ex) {
        throw new MultiModalDocumentProviderException(ex);
      }
    }

    return quickTexts;
  }

  public Collection getRepositories() {
    return mRepositories;
  }

  private static Collection retrieveQuickTexts(NormalTextRepository pRepository,
      final String pDescription, Owner pOwner) {
    final NormalTextDescriptor[] descriptors = pRepository.listContent();
    Collection quickTexts = new ArrayList();
    // A null or empty listing is treated as no quick texts and gives an empty result.
    if (descriptors == null || descriptors.length == 0) {
      DebugUtilities.printDebug(pDescription + " does not have any quick texts. ");
    } else {

      final StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
      stopWatch.start();

      DebugUtilities.printDebug(new StringBuilder()
          .append("Received ").append(descriptors.length).append(" quick text IDs ")
          .append("from ").append(pDescription)
          .append(". ").append("Fetching the quick texts content...").toString());

      quickTexts = retrieveNormalTexts(descriptors, pRepository);

      stopWatch.stop();
      DebugUtilities.printDebug("Quick texts successfully retrieved from " + pDescription
              + " in " + stopWatch.getCumulativeTimeUiString());
    }

    // The owner is stamped on every converted quick text.
    return convertQuickTexts(quickTexts, pOwner);
  }

  /**
   * Every element must be a NormalText, or the cast throws ClassCastException.
   */
  public static List convertQuickTexts(Collection pQuickTexts, Owner pOwner) {
    List<MultiModalQuickText> mmQuickTexts = new ArrayList<MultiModalQuickText>();

    for (Object quickTextObj : pQuickTexts) {
      NormalText quickText = (NormalText)quickTextObj;
      mmQuickTexts.add(MultiModalQuickTextUtilities.createQuickText(quickText, pOwner));
    }

    return mmQuickTexts;
  }

  private static Collection retrieveNormalTexts(NormalTextDescriptor[] pDescriptors,
      NormalTextRepository pRepository) {
    final Collection normalTexts = new ArrayList();

    for (int i = 0; i < pDescriptors.length; i++) {
      final NormalTextDescriptor normalTextId = pDescriptors[i];

      final NormalText normalText = pRepository.getNormalText(normalTextId.getObjectId());

      // Texts the repository cannot return are logged and skipped, so the result can be shorter
      // than the list of descriptors.
      if (normalText == null) {
        DebugUtilities.printWarning(new StringBuilder()
            .append("No quick text was found for ")
            .append(normalTextId.getObjectId()).append(". ")
            .append("At this point it is weird since M*Modal just provided us with the quick text ID.")
            .toString());
      } else {
        normalTexts.add(normalText);
      }
    }

    return normalTexts;
  }

  /**
   * Retrieves the quick text that has the supplied identifier.
   * 
   * @param pRepository the repository.
   * @param pQuickTextId the quick text identifier.
   * @return the quick text returned by the repository.
   * @throws InvalidQuickTextIdentifierException if the quick text identifier is missing or unknown.
   * @throws MultiModalCommunicationException if an error occurred while communicating with M*Modal.
   */
  public static NormalText retrieveNormalText(NormalTextRepository pRepository, ObjectId pQuickTextId)
      throws InvalidQuickTextIdentifierException, MultiModalCommunicationException {

    // A null ID is rejected before any call to the server.
    checkMissingObjectId(pQuickTextId);

    DebugUtilities.printDebug("Fetching the quick text " + pQuickTextId + " from M*Modal...");

    try {
      return pRepository.getNormalText(pQuickTextId);

    } catch (RuntimeException x) {

      // An unknown ID is reported as an invalid identifier; any other runtime failure is reported
      // as a communication error.
      if (isNoSuchElementException(x)) {
        throw new InvalidQuickTextIdentifierException("Unable to find the quick text " + pQuickTextId + ".");
      } else {
        throw new MultiModalCommunicationException("Unable to find the quick text " + pQuickTextId + ".", x);
      }
    }
  }

  /**
   * Adds a quick text to the quick text repository.
   * 
   * @param pRepository the quick text repository.
   * @param pQuickText the quick text to add.
   * @return the added quick text.
   * @throws QuickTextRepositoryException thrown when the quick text is not consistent with the
   *     repository.
   * @throws MultiModalCommunicationException if an error occurred while communicating with M*Modal.
   */
  public static MultiModalQuickText addQuickText(NormalTextRepository pRepository,
      final MultiModalQuickText pQuickText) throws BlankQuickTextNameException,
      DuplicateQuickTextNameException, InvalidQuickTextContentException,
      InvalidQuickTextIdentifierException, MultiModalCommunicationException {

    // Validation order is name, then content, then uniqueness, so the exception thrown reflects
    // the first rule broken.
    checkNameNotBlank(pQuickText);

    checkContent(pQuickText);

    checkUniqueName(pRepository, pQuickText.getName());

    // A new quick text must not already carry an ID, because the repository assigns one when it is
    // saved.
    if (pQuickText.getObjectId() != null) {
      throw new InvalidQuickTextIdentifierException("The quick text has an object identifier.");
    }

    try {
      final NormalText normalText = fromMultiModalQuickText(pQuickText);
      final ObjectId savedQuickTextId = pRepository.saveNormalText(normalText);
      // The assigned ID is set on the text before conversion, so the returned quick text carries
      // it.
      normalText.setObjectId(savedQuickTextId);
      return MultiModalQuickTextUtilities.createQuickText(normalText, pQuickText.getOwner());

    } catch (RuntimeException x) {
      throw new MultiModalCommunicationException("Unable to add the quick text with the name " + pQuickText.getName() + ".", x);
    }
  }

  /**
   * Saves the new content of a quick text. Returns the new revision of the quick text content.
   *
   * @param pRepository the quick text repository.
   * @param pQuickText the quick text to update.
   * @param pUpdateQuickTextName whether the name has to be checked for uniqueness.
   * @return the new revision ID of the quick text.
   * @throws QuickTextRepositoryException thrown when the quick text is not consistent with the
   *     repository.
   * @throws MultiModalCommunicationException if an error occurred while communicating with M*Modal.
   */
  public static long updateQuickText(NormalTextRepository pRepository,
      final MultiModalQuickText pQuickText, boolean pUpdateQuickTextName) throws BlankQuickTextNameException,
      DuplicateQuickTextNameException, InvalidQuickTextContentException,
      InvalidQuickTextIdentifierException, MultiModalCommunicationException {

    checkNameNotBlank(pQuickText);

    checkContent(pQuickText);

    checkMissingObjectId(pQuickText);

    try {
      // The name is checked only when it changes; otherwise the text's own existing name would be
      // seen as a duplicate.
      if (pUpdateQuickTextName) {
        checkUniqueName(pRepository, pQuickText.getName());
      }

      final NormalText quickText = fromMultiModalQuickText(pQuickText);
      pRepository.saveNormalText(quickText);
      return MultiModalQuickTextUtilities.computeRevisionId(quickText);

    } catch (DuplicateQuickTextNameException x) {
      throw x;

    } catch (Exception x) {
      throw new MultiModalCommunicationException("Unable to update the quick text with object identifier " + pQuickText.getObjectId() + ".", x);
    }
  }

  /**
   * Deletes the supplied quick text from the repository.
   *
   * @param pRepository the repository.
   * @param pQuickText the quick text to delete.
   * @return true if the quick text was deleted, false if it was unknown to M*Modal.
   * @throws InvalidQuickTextIdentifierException if the supplied quick text's identifier is
   *     missing
   * @throws MultiModalCommunicationException if an error occurred while communicating with M*Modal.
   */
  public static boolean deleteQuickText(NormalTextRepository pRepository, final MultiModalQuickText pQuickText)
      throws InvalidQuickTextIdentifierException, MultiModalCommunicationException {

    checkMissingObjectId(pQuickText);

    try {
      pRepository.deleteNormalText(pQuickText.getObjectId());
      return true;

    } catch (RuntimeException x) {

      // An unknown ID is not treated as an error; it only returns false.
      if (isNoSuchElementException(x)) {
        DebugUtilities.printWarning("No quick text was deleted as a result of calling M*Modal's deleteNormalText(). The quick text with " + "object identifier " + pQuickText.getObjectId() + " is unknown to M*Modal.");
        return false;
      } else {
        throw new MultiModalCommunicationException("Unable to delete the quick text with object " + "identifier " + pQuickText.getObjectId() + ".", x);
      }
    }
  }

  private static boolean isNoSuchElementException(RuntimeException pCause) {

    if (pCause instanceof NoSuchElementException) {
      return true;
    }

    // Wrapped failures are recognised by the text "NoSuchElementException" in the message of the
    // cause.
    return pCause.getCause() != null && pCause.getCause().getMessage() != null
        && pCause.getCause().getMessage().contains("NoSuchElementException");
  }

  private static NormalText fromMultiModalQuickText(final MultiModalQuickText pQuickText) {
    ObjectId objectId = null;
    if (pQuickText.getObjectId() != null) {
      objectId = pQuickText.getObjectId();
    }
    // The third NormalText argument is always an empty string.
    return new NormalText(pQuickText.getContent(), pQuickText.getDescription(), "",
        pQuickText.getName(), objectId);
  }

  private static void checkNameNotBlank(final MultiModalQuickText pQuickText)
      throws BlankQuickTextNameException {
    if (StringUtils.isBlank(pQuickText.getName())) {
      throw new BlankQuickTextNameException();
    }
  }

  private static void checkContent(final MultiModalQuickText pQuickText)
      throws InvalidQuickTextContentException {

    if (StringUtils.isBlank(pQuickText.getContent())) {
      throw new InvalidQuickTextContentException("Missing quick text content.");
    }
  }

  private static void checkUniqueName(NormalTextRepository pRepository, final String pQuickTextName)
      throws DuplicateQuickTextNameException {

    // Any existing text with this exact name counts as a duplicate.
    if (pRepository.getNamedNormalText(pQuickTextName) != null) {
      throw new DuplicateQuickTextNameException();
    }
  }

  private static void checkMissingObjectId(final MultiModalQuickText pQuickText)
      throws InvalidQuickTextIdentifierException {

    checkMissingObjectId(pQuickText.getObjectId());
  }

  private static void checkMissingObjectId(ObjectId pObjectId)
      throws InvalidQuickTextIdentifierException {

    if (pObjectId == null) {
      throw new InvalidQuickTextIdentifierException("The quick text object identifier is missing.");
    }
  }
}
