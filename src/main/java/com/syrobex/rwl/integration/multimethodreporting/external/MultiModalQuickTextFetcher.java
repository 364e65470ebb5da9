/*
 * Fetches an author's quick texts in two steps. fetchItems asks the communicator to fetch for the
 * stored author id and hands nothing back itself. The list reaches the registered listener only
 * when setQuickTexts is called. Communicator failures are wrapped in FetcherException.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.desktoputilities.persistence.Fetcher;
import com.syrobex.lib.desktoputilities.persistence.FetcherException;
import com.syrobex.lib.desktoputilities.persistence.FetcherListener;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;
import com.mmodal.cds.ObjectId;

import java.util.List;

public class MultiModalQuickTextFetcher implements Fetcher
{
   private final IvCommunicator mIvCommunicator;
   private final ObjectId mAuthorId;
   private FetcherListener mListener;

   public MultiModalQuickTextFetcher(final IvCommunicator communicator, final ObjectId authorId)
   {
       mIvCommunicator = communicator;
       mAuthorId = authorId;
   }

   @Override
   public void fetchItems() throws FetcherException
   {
       try
       {
           mIvCommunicator.fetchQuickTexts(mAuthorId);
       }
       catch (IvCommunicatorException e)
       {
           throw new FetcherException(e);
       }
   }

   @Override
   public void setFetcherListener(final FetcherListener fetcherListener)
   {
       mListener = fetcherListener;
   }

   public void setQuickTexts(final List quickTexts)
   {
       // Lists delivered before a listener is registered are dropped, not queued.
       if (mListener != null)
       {
           mListener.itemsFetched(quickTexts);
       }
   }
}
