package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;

/**
 * Builds the acceptor's answer to an associate request.
 */
public class ResponsePolicy
{
	public static Response
	prepareResponse(
		Request request,
		String calltitlematch,
		String[] calltitlenomatch,
		int[] asyntaxes,
		int tsyntax,
		boolean rejectIfNoneAccepted)
		throws IllegalValueException
	{
		return prepareResponse(
			request, calltitlematch, calltitlenomatch, asyntaxes, new int[] {tsyntax}, rejectIfNoneAccepted);
	}

	public static Response
	prepareResponse(
		Request request,
		String calltitlematch,
		String[] calltitlenomatch,
		int[] asyntaxes,
		int[] tsyntaxes,
		boolean rejectIfNoneAccepted)
		throws IllegalValueException
	{
		/*
		 * determine response
		 * normal: give acknowledge
		 * exceptional cases:
		 * called application entity title doesn't match any at the local node -> reject
		 * calling application entity title rejected -> reject
		 * none accepted -> accept, but if desired return reject (see parameter) (if they are none, the
		 * requestor can immediately close the association now)
		 */

		if (calltitlematch != null)
		{
			// A null calltitlematch skips this check; otherwise the called title must be exactly
			// equal.
			if (!request.getCalledTitle().equals(calltitlematch))
				return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER, Reject.USER_CALLED_AETITLE_NOT_RECOGNIZED);
		}
		// Despite its name, this array lists the accepted calling titles. A title that isn't in it
		// is rejected, so an empty array rejects every request.
		if (calltitlenomatch != null)
		{
			boolean notlisted = true;
			for (int i = 0; i < calltitlenomatch.length; i++)
			{
				if (request.getCallingTitle().equals(calltitlenomatch[i]))
					notlisted = false;
			}
			if (notlisted)
				return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER, Reject.USER_CALLING_AETITLE_NOT_RECOGNIZED);
		}

		Acknowledge ackn = new Acknowledge();
		ackn.setCalledTitle(request.getCalledTitle());
		ackn.setCallingTitle(request.getCallingTitle());

		// Every proposed context gets exactly one result entry carrying the same id.
		for (int i = 0; i < request.getPresentationContexts(); i++)
		{
			UIDEntry asyntax = request.getAbstractSyntax(i);
			boolean acceptedsyntax = false;
			boolean knownsyntax = false;

			for (int j = 0; j < asyntaxes.length; j++)
			{
				if (asyntax.equals(UID.getUIDEntry(asyntaxes[j])))
				{
					knownsyntax = true;

					// transfer syntax
					for (int k = 0; k < request.getTransferSyntaxes(i); k++)
					{
						UIDEntry t = request.getTransferSyntax(i, k);

						for (int m = 0; m < tsyntaxes.length; m++)
						{
							// The outer loop walks the requestor's transfer syntaxes in order, so
							// the first one it proposes that is also supported wins.
							if ((t.getConstant()) == tsyntaxes[m])
							{
								// result 0: accepted
								ackn.addPresentationContext(request.getID(i), 0, tsyntaxes[m]);
								acceptedsyntax = true;

								break;
							}
						}

						if (acceptedsyntax)
							break;
					}
					// result 4: transfer syntaxes not supported
					if (!acceptedsyntax)
						ackn.addPresentationContext(
							request.getID(i),
							4,
							8193);
					break;
				}
				// if abstract syntax found, rest of for-loop is not used anymore
			}
			// if syntax not recognized (result 3: abstract syntax not supported):
			if (!knownsyntax)
				ackn.addPresentationContext(
					request.getID(i),
					3,
					8193);
		}

		// Only result 0 counts as accepted. A request with no contexts at all is rejected as well.
		if (rejectIfNoneAccepted)
		{
			// to decide whether reject pdu will be returned
			boolean noneaccepted = true;

			for (int i = 0; i < ackn.getPresentationContexts(); i++)
			{
				if (ackn.getResult(i) == 0)
				{
					noneaccepted = false;
				}
			}

			if (noneaccepted)
				return
					new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER, Reject.USER_NO_REASON_GIVEN);
		}

		return ackn;
	}

	/**
	 * find the first match. should only be one anyway
	 */
	public static int getResultForAbstractSyntax(
		Request req,
		Acknowledge ackn,
		int asuid)
		throws IllegalValueException
	{
		// Returns the result of the first context proposing asuid. It throws when the syntax isn't
		// requested or the acknowledge lacks that context id.
		final int max = req.getPresentationContexts();

		for (int i = 0; i < max; i++)
		{
			if (req.getAbstractSyntax(i).getConstant() == asuid)
			{
				int pcid = req.getID(i);

				for (int j = 0; j < ackn.getPresentationContexts(); j++)
				{
					if (pcid == ackn.getID(j))
					{
						return ackn.getResult(j);
					}
				}

				throw new IllegalValueException("no matching presentation context id in request and acknowledge for specified abstract syntax");
			}
		}

		throw new IllegalValueException("abstract syntax not in request");
	}

}
