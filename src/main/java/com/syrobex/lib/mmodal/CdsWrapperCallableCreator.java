/*
 * Builds CdsCallable units of work that are run later against a CdsNetState, which supplies the
 * CdsNet connection, the site credentials, the customer id and the password. The initialize
 * callable creates the CdsNet and stores it with the customer id and site credentials through
 * pCdsNetState.init. Every other callable reads those values back, so initialization has to run
 * first. The callables finalize jobs, resolve authors, and open quick text and report template
 * repositories. The private helpers at the end wrap the CdsNet lookups for customer sets, job
 * control and author sets.
 */
package com.syrobex.lib.mmodal;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.report.store.WorktypeProvider;
import com.mmodal.cds.EntityName;
import com.mmodal.cds.EntityNamePart;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.ObjectIdTools;
import com.mmodal.cds.service.context.DocumentModelRepository;
import com.mmodal.cds.service.context.NormalTextRepository;
import com.mmodal.cds.service.doc.CdsDocument;
import com.mmodal.cds.service.doc.CdsDocumentTools;
import com.mmodal.cds.service.jobcontrol.Job;
import com.mmodal.cds.service.jobcontrol.JobControl;
import com.mmodal.cds.service.roles.AuthorDescriptor;
import com.mmodal.cds.service.roles.AuthorProfile;
import com.mmodal.cds.service.roles.AuthorSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.rpc.ServiceException;

public class CdsWrapperCallableCreator {

  /**
   * Name part type codes for the family and given names, used only when building the dictionary
   * author's EntityName.
   */
  private static final String FAMILY_NAME_PART_TYPE = "FAM";
  private static final String GIVEN_NAME_PART_TYPE = "GIV";
  private static final String ACCOUNT_DICTIONARY_AUTHOR_GIVEN_NAME = "Account";
  private static final String ACCOUNT_DICTIONARY_AUTHOR_FAMILY_NAME = "Dictionary Author";
  /**
   * External id given to the account-level dictionary author when it is created, and carried by
   * the Author that is returned.
   */
  public static final String ACCOUNT_DICTIONARY_AUTHOR = "ACCOUNT_DICTIONARY_AUTHOR";
  /**
   * 120000 ms is two minutes; it becomes the default timeout of each CdsNet built by the
   * initialize callable.
   */
  private static final int CDSNET_TIMEOUT_MS = 120000;

  /**
   * Looks up the server job for the external id, replaces its document with the supplied content,
   * saves it, then finalizes the job; it returns null.
   */
  public static CdsCallable createFinalizeReportCallable(final String pExternalJobId,
      final String pCdsDocumentContent, final AuthorCredential pAuthorCredential,
      final String pUniversalDeliveryWorkflowItemId) {
    return new CdsCallable() {

      @Override
      public Object call(CdsNetState pCdsNetState) throws Exception {

        DebugUtilities
            .printTrace(String.format("Contacting M*Modal to send report text (finalize) for "
                                      + "learning. External ID: %s", pExternalJobId));
        // Job control is opened with the author's id, username and password rather than the site
        // credentials.
        JobControl jobControl = getJobControl(pCdsNetState.getCdsNet(), pAuthorCredential);
        DebugUtilities.printDebug("Getting the job ID for external ID: " + pExternalJobId);

        ObjectId objectId = jobControl.getJobId(pExternalJobId);
        // An external id with no job stops here with a MultiModalCommunicationException, before
        // any document is built.
        if (objectId == null) {
          throw new MultiModalCommunicationException(String
              .format("External ID: %s does not have associated job.", pExternalJobId));
        }
        DebugUtilities.printDebug("Getting the job for the job ID: " + objectId);

        Job job = jobControl.getJob(objectId);
        DebugUtilities.printDebug("Creating a CDS document from job : " + job);
        // The blank document is generated from the job, then given the new content and the job's
        // object id so the save targets that job.
        CdsDocument cdsDocument = CdsDocumentTools.generateBlankDocument(job);
        DebugUtilities.printDebug("Setting CDS document content to : " + pCdsDocumentContent);

        cdsDocument.setContent(pCdsDocumentContent);
        DebugUtilities.printDebug("Setting object ID to : " + objectId);

        cdsDocument.setObjectId(objectId);
        DebugUtilities.printDebug("Saving edited component for job ID : " + objectId);

        jobControl.saveEditedDocument(objectId, cdsDocument);
        DebugUtilities.printDebug("Finalizing job for Job ID : " + objectId);

        jobControl.finalizeJob(objectId);

        DebugUtilities.printTrace(String
            .format("Report text successfully sent to M*Modal for learning. External ID: %s - "
                    + "EXTERNAL (M*Modal server) Job ID: %s  - for UniversalWorkflowItemId: %s",
                pExternalJobId, objectId, pUniversalDeliveryWorkflowItemId));
        return null;
      }
    };
  }

  /**
   * Creates the CdsNet for the server URL and domain, resolves the customer id for the configured
   * department, and stores all three in the state. The password comes from the state, not from the
   * site credential.
   */
  public static CdsCallable createInitializeCdsNetWrapperState(final SiteCredential pSiteCredential,
      final URL pMultiModalServerUrl) {
    return new CdsCallable() {

      @Override
      public Object call(CdsNetState pCdsNetState) throws MultiModalCommunicationException {
        try {
          DebugUtilities.printDebug("multiModalUrl: " + pMultiModalServerUrl);
          DebugUtilities.printDebug(
              "siteCredentials.getDepartmentId(): " + pSiteCredential.getDepartmentId());
          DebugUtilities.printDebug("siteCredentials.getDomain(): " + pSiteCredential.getDomain());
          DebugUtilities
              .printDebug("siteCredentials.getUsername(): " + pSiteCredential.getUsername());

          CdsNet cdsNet = new CdsNet(pMultiModalServerUrl, pSiteCredential.getDomain());
          cdsNet.setUnifiedUrl(true);
          cdsNet.setDefaultTimeout(CDSNET_TIMEOUT_MS);
          // The department id string becomes an ObjectId that serves both to open the customer set
          // and to select the customer within it.
          ObjectId departmentId = ObjectIdTools.construct(pSiteCredential.getDepartmentId());
          ObjectId customerId =
              getCustomerIdFor(cdsNet, departmentId, pSiteCredential.getUsername(),
                  pCdsNetState.getMModalPassword());
          pCdsNetState.init(cdsNet, customerId, pSiteCredential);
        } catch (ServiceException ex) {
          throw new MultiModalCommunicationException("Unable to initialize the CDS net object", ex);
        }
        return null;
      }
    };
  }

  /**
   * Searches the department's author set for the profile matching the external id. It throws
   * NoAuthorForUserException when none matches. Otherwise it returns an AuthorCredential built
   * from the site username and domain, the state's password provider, the author's object id, the
   * department id and the customer id.
   */
  public static CdsCallable createDetermineAuthorCredentialsCallable(
      final String pAuthorExternalId) {
    return new CdsCallable() {
      @Override
      public AuthorCredential call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        ObjectId departmentId = ObjectIdTools.construct(siteCredential.getDepartmentId());
        AuthorSet authorSet = getAuthorSet(pCdsNetState, departmentId, siteCredential.getUsername());
        AuthorProfile authorProfile = AuthorUtils.findAuthor(authorSet, pAuthorExternalId);
        if (authorProfile == null) {
          throw new NoAuthorForUserException(String
              .format("The PACS user \"%s\" is not associated with an M*Modal author.",
                  pAuthorExternalId));
        }
        return new AuthorCredential(siteCredential.getUsername(),
            pCdsNetState.getPasswordProvider(), authorProfile.getObjectId(),
            siteCredential.getDomain(), ObjectIdTools.construct(siteCredential.getDepartmentId()),
            pCdsNetState.getCustomerId());
      }
    };
  }

  /**
   * Lists every author descriptor in the department's author set as an Author made from its
   * external id and object id.
   */
  public static CdsCallable createGetAuthorsCallable() {
    return new CdsCallable() {
      @Override
      public List call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        ObjectId departmentId = ObjectIdTools.construct(siteCredential.getDepartmentId());
        AuthorSet authorSet = getAuthorSet(pCdsNetState, departmentId, siteCredential.getUsername());
        AuthorDescriptor[] authorDescriptorsArray = AuthorUtils.listAuthorContent(authorSet);
        Function<AuthorDescriptor, Author> transformFunction =
            new Function<AuthorDescriptor, Author>() {
              @Override
              public Author apply(AuthorDescriptor pAuthorDescriptor) {
                return new Author(pAuthorDescriptor.getExternalId(),
                    pAuthorDescriptor.getObjectId());
              }
            };
        // Lists.transform returns a lazy view, so the function runs each time an element is read
        // instead of once per descriptor.
        return Lists.transform(Arrays.asList(authorDescriptorsArray), transformFunction);
      }
    };
  }

  /**
   * Opens one NormalTextRepository for each IdDescriptor produced, owner first, and wraps them all
   * in a single QuickTextRepository owned by the owner descriptor. For an owner of type A with id
   * 1 and one other of type B with id 2, the description is "quick text repository for ( A : 1 and
   * B : 2 )".
   */
  public static CdsCallable createNewQuickTextRepositoryCallable(
      final Function<? super CdsNetState, ? extends CdsNetWrapper.IdDescriptor>
          pOwnerDescripturProducer,
      final List<Function<? super CdsNetState, ? extends CdsNetWrapper.IdDescriptor>>
          pOtherDescriptorProducers) {
    return new CdsCallable() {
      @Override
      public QuickTextRepository call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        Collection<NormalTextRepository> repositories = new ArrayList<NormalTextRepository>();
        StringBuilder ownerLog = new StringBuilder();

        List<Function<? super CdsNetState, ? extends CdsNetWrapper.IdDescriptor>>
            descriptorProducers = Lists.newArrayList();
        // The owner producer is added first, so its repository and its description entry come
        // before all others.
        descriptorProducers.add(pOwnerDescripturProducer);
        descriptorProducers.addAll(pOtherDescriptorProducers);

        for (Function<? super CdsNetState, ? extends CdsNetWrapper.IdDescriptor> producer : descriptorProducers) {
          CdsNetWrapper.IdDescriptor idDescriptor = producer.apply(pCdsNetState);
          // The separator is added only when an entry already exists, so a single producer gives
          // no " and ".
          if (ownerLog.length() != 0) {
            ownerLog.append(" and ");
          }
          ownerLog.append(idDescriptor.getOwnerType() + " : " + idDescriptor.getObjectId()
              .toString());
          NormalTextRepository repository = pCdsNetState.getCdsNet()
              .getNormalTextRepository(idDescriptor.getObjectId(),
                  siteCredential.getUsername(), pCdsNetState.getMModalPassword());
          repositories.add(repository);
        }
        String description = "quick text repository for ( " + ownerLog + " )";
        // The owner producer is applied a second time here, so it must return the same descriptor
        // on both calls for the owner to match the first repository.
        CdsNetWrapper.IdDescriptor idDescriptorForLog = pOwnerDescripturProducer.apply(pCdsNetState);
        Owner quickTextOwner = createOwner(idDescriptorForLog);
        return new QuickTextRepository(repositories, quickTextOwner, description);
      }
    };
  }

  /**
   * Opens the DocumentModelRepository for the single descriptor produced and wraps it with that
   * descriptor's Owner and the worktype provider. The description embeds the Owner's string form.
   */
  public static CdsCallable createNewReportTemplateRepositoryCallable(
      final Function<? super CdsNetState, ? extends CdsNetWrapper.IdDescriptor> pIdDescriptorGetter,
      final WorktypeProvider pWorktypeProvider) {
    return new CdsCallable() {
      @Override
      public ReportTemplateRepository call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        CdsNetWrapper.IdDescriptor idDescriptor = pIdDescriptorGetter.apply(pCdsNetState);
        DocumentModelRepository documentModelRepository = pCdsNetState.getCdsNet()
            .getDocumentModelRepository(idDescriptor.getObjectId(), siteCredential.getUsername(),
                pCdsNetState.getMModalPassword());
        Owner owner = createOwner(idDescriptor);
        String description = "report template repository for " + owner;
        return new ReportTemplateRepository(documentModelRepository, owner, pWorktypeProvider,
            description);
      }
    };
  }

  /**
   * Copies the descriptor's owner type and object id, converted to a string, into a new Owner.
   */
  private static Owner createOwner(CdsNetWrapper.IdDescriptor idDescriptor) {
    return new Owner(idDescriptor.getOwnerType(), idDescriptor.getObjectId().toString());
  }

  /**
   * Returns whatever getJobId gives for the external id, without the null check that the finalize
   * callable makes.
   */
  public static CdsCallable createGetMModalServerJobIdCallable(
      final String pExternalJobId, final AuthorCredential pAuthorCredential) {
    return new CdsCallable() {
      @Override
      public ObjectId call(CdsNetState pCdsNetState) throws Exception {
        JobControl jobControl = getJobControl(pCdsNetState.getCdsNet(), pAuthorCredential);
        ObjectId mModalJobId = jobControl.getJobId(pExternalJobId);
        return mModalJobId;
      }
    };
  }

  /**
   * Saves a new author profile with the fixed external id and the name "Account" / "Dictionary
   * Author" into the department's author set. It returns an Author holding the object id assigned
   * by the save; no lookup for an existing profile is made first.
   */
  public static CdsCallable createCreateAccountAuthorForDictionaryCallable() {
    return new CdsCallable() {
      @Override
      public Author call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        ObjectId departmentId = ObjectIdTools.construct(siteCredential.getDepartmentId());
        AuthorSet authorSet = getAuthorSet(pCdsNetState, departmentId, siteCredential.getUsername());
        AuthorProfile authorProfile = new AuthorProfile();

        authorProfile.setExternalId(ACCOUNT_DICTIONARY_AUTHOR);
        EntityNamePart[] entityNameParts = {
          new EntityNamePart(FAMILY_NAME_PART_TYPE, null, ACCOUNT_DICTIONARY_AUTHOR_FAMILY_NAME),
          new EntityNamePart(GIVEN_NAME_PART_TYPE, null, ACCOUNT_DICTIONARY_AUTHOR_GIVEN_NAME)};
        EntityName name = new EntityName();
        name.setEntityNamePart(entityNameParts);
        authorProfile.setName(name);
        ObjectId objectId = authorSet.saveAuthorProfile(authorProfile);
        return new Author(ACCOUNT_DICTIONARY_AUTHOR, objectId);
      }
    };
  }

  /**
   * Returns the Author for the external id. A NoSuchElementException from the author set is logged
   * and turned into a null result, while other exceptions propagate.
   */
  public static CdsCallable createGetAuthorByExternalId(final String pExternalId) {

    return new CdsCallable() {
      @Override
      public Author call(CdsNetState pCdsNetState) throws Exception {
        SiteCredential siteCredential = pCdsNetState.getSiteCredentials();
        ObjectId departmentId = ObjectIdTools.construct(siteCredential.getDepartmentId());
        AuthorSet authorSet = getAuthorSet(pCdsNetState, departmentId, siteCredential.getUsername());
        try {
          AuthorProfile authorProfile = authorSet.getAuthorProfileForExternalId(pExternalId);
          return new Author(authorProfile.getExternalId(), authorProfile.getObjectId());
        } catch (NoSuchElementException ex) {
          DebugUtilities.printTrace("AuthorProfile not found for external id: " + pExternalId);
          return null;
        }
      }
    };
  }

  /**
   * Opens the customer set for the department with the given credentials and returns the object id
   * of that department's customer.
   */
  private static ObjectId getCustomerIdFor(CdsNet pCdsNet, ObjectId pDepartmentId,
      String pUsername, String pPassword) throws ServiceException {
    return pCdsNet.getCustomerSet(pDepartmentId, pUsername, pPassword)
        .getCustomerFor(pDepartmentId).getObjectId();
  }

  private static JobControl getJobControl(final CdsNet pCdsNet,
      final AuthorCredential pAuthorCredential) throws ServiceException {
    return pCdsNet.getJobControl(pAuthorCredential.getAuthorId(), pAuthorCredential.getUsername(),
        pAuthorCredential.getPassword());
  }

  /**
   * Opens the author set for the given id with the given username and the state's password, and
   * wraps a ServiceException as a MultiModalCommunicationException.
   */
  private static AuthorSet getAuthorSet(final CdsNetState pCdsNetState, ObjectId pObjectId,
      String pUsername) throws MultiModalCommunicationException {
    try {
      return pCdsNetState.getCdsNet()
          .getAuthorSet(pObjectId, pUsername, pCdsNetState.getMModalPassword());
    } catch (ServiceException e) {
      throw new MultiModalCommunicationException("Unable to getAuthorSet", e);
    }
  }

  /**
   * Work that is run against a {@link CdsNetState}.
   */
  public interface CdsCallable {

    /**
     * The declared return is Object; each factory's implementation narrows it (null,
     * AuthorCredential, List, Author, ObjectId or a repository), so callers must cast.
     */
    Object call(CdsNetState pCdsNetState) throws Exception;
  }
}
