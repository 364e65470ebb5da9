/*
 * Builds a "close study" PeerVueMessage whose root gets PacsID, PatientID and AccessionNumber
 * children in that order; the three-argument constructor stamps the message with the current time.
 */
package MelvaVo;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

public final class CloseStudyMessage extends PeerVueMessage {

	 public CloseStudyMessage(Date timestamp, String pacsId, String patientId, String accessionNumber) throws ParserConfigurationException {
		 super(timestamp, "close study");
		 addChildToRoot(pacsId, "PacsID");
		 addChildToRoot(patientId, "PatientID");
		 addChildToRoot(accessionNumber, "AccessionNumber");
	 }
	 
	 public CloseStudyMessage(String pacsId, String patientId, String accessionNumber) throws ParserConfigurationException {
		 this(new Date(), pacsId, patientId, accessionNumber);
	 }
}
