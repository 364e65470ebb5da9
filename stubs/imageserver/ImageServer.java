/*
 * Plain stand-in for the image server, which is not part of this repository: an HTTP server on
 * this machine that answers the client's requests from the files of a data folder. Each endpoint
 * is its own class in this folder; no answer is fixed in the code.
 *
 *     java -cp "$(cat cp):target/classes" imageserver.ImageServer DATA_FOLDER PORT
 */
package imageserver;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.criticalresultservice.lib.CriticalResultProtocol1;
import com.syrobex.criticalresultservice.lib.CriticalResultProtocol2;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessProtocol1;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessProtocol2;
import com.syrobex.ivservice.protocol.intelevieweruserservice.MelvaVoUserServiceProtocol1;
import com.syrobex.multimethodreporting.lib.ReportTemplateProtocol3;
import com.syrobex.noteservice.lib.NoteProtocol1;
import com.syrobex.orderlinkingservice.lib.OrderLinkingProtocol1;
import com.syrobex.orderlinkingservice.lib.OrderLinkingProtocol2;
import com.syrobex.roamingprofiles.RoamingProfileProtocol2;
import com.syrobex.scanneddocservice.lib.ScannedDocumentProtocol1;
import com.syrobex.scanneddocservice.lib.ScannedDocumentProtocol2;
import com.syrobex.studyclassifierservice.lib.StudyClassifierProtocol1;
import com.syrobex.teachingfile.TeachingFileProtocol1;
import com.syrobex.teachingfile.TeachingFileProtocol2;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowProtocol2;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistProtocol1;
import com.syrobex.transcriptionistworklistservice.lib.dictionaryservice.DictionaryServiceProtocol1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateProtocol1;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateProtocol2;
import com.syrobex.workflowqualityservice.lib.PeerReviewProtocol1;
import com.syrobex.workflowqualityservice.lib.PeerReviewProtocol2;
import com.syrobex.workflowqualityservice.lib.TechReviewProtocol1;
import com.syrobex.workflowqualityservice.lib.TechReviewProtocol2;
import com.syrobex.worklistservice.lib.SigningProtocol1;
import com.syrobex.worklistservice.lib.SigningProtocol2;
import com.syrobex.worklistservice.lib.WorkflowProtocol5;
import com.syrobex.worklistservice.lib.WorklistProtocol4;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ImageServer
{
	private ImageServer()
	{
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2) {
			System.err.println("Usage: ImageServer DATA_FOLDER PORT");
			System.exit(2);
		}
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Image server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the stand-in on the port (0 for any free one) and returns it; stop() ends it. */
	public static HttpServer start(File dataFolder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/cgi-bin/readControlfile.cgi", new ControlFileEndpoint(dataFolder));
		Users users = new Users(dataFolder);
		// The XML data servlet's actions, by the name of their "action" parameter
		Map<String, XmlDataServlet.Action> actions = new LinkedHashMap<>();
		actions.put("getUser", new GetUserAction(users));
		actions.put("extendSession", new ExtendSessionAction(users));
		actions.put("killSession", new KillSessionAction(users));
		actions.put("getRisData", new GetRisDataAction(dataFolder, users));
		actions.put("uploadLogFiles", new UploadLogFilesAction(dataFolder, users));
		server.createContext("/XmlDataServlet/XmlDataServlet.Execute", new XmlDataServlet(actions));
		server.createContext("/XmlDataServlet/availableActions", new AvailableActionsEndpoint(actions));
		server.createContext("/RoamingProfiles/Services", new BurlapServiceEndpoint(users, RoamingProfiles.class,
				user -> new RoamingProfiles(dataFolder), RoamingProfileProtocol2.getInstance()));
		StudyAccess access = new StudyAccess(dataFolder);
		server.createContext("/InteleBrowser/InteleBrowser.Search", new SearchEndpoint(dataFolder, access));
		server.createContext("/TeachingFile/Services", new BurlapServiceEndpoint(users, TeachingFiles.class,
				user -> new TeachingFiles(dataFolder, user), TeachingFileProtocol2.getInstance(), TeachingFileProtocol1.getInstance()));
		// the series mover servlet where the data folder's control file names it
		server.createContext("/SeriesMover/SeriesMover.Execute", new SeriesMoverEndpoint(dataFolder));
		// The worklist services, over the orders of the data folder
		Orders orders = new Orders(dataFolder, users);
		server.createContext("/WorklistService/WorklistService", new SerializedServiceEndpoint(orders)
				.add(CriticalResultProtocol2.getInstance(), user -> new CriticalResultService(dataFolder, orders, user))
				.add(CriticalResultProtocol1.getInstance(), user -> new CriticalResultService(dataFolder, orders, user))
				.add(PeerReviewProtocol2.getInstance(), user -> new PeerReviewService(dataFolder, orders, user))
				.add(PeerReviewProtocol1.getInstance(), user -> new PeerReviewService(dataFolder, orders, user))
				.add(TechReviewProtocol2.getInstance(), user -> new TechReviewService(dataFolder, orders, user))
				.add(TechReviewProtocol1.getInstance(), user -> new TechReviewService(dataFolder, orders, user))
				.add(NoteProtocol1.getInstance(), user -> new NoteService(dataFolder, orders, user))
				.add(ScannedDocumentProtocol2.getInstance(), user -> new ScannedDocumentService(dataFolder))
				.add(ScannedDocumentProtocol1.getInstance(), user -> new ScannedDocumentService(dataFolder))
				.add(OrderLinkingProtocol1.getInstance(), user -> new OrderLinkingService(orders))
				.add(OrderLinkingProtocol2.getInstance(), user -> new OrderLinkingService(orders))
				.add(SigningProtocol1.getInstance(), user -> new SigningService(orders, user))
				.add(SigningProtocol2.getInstance(), user -> new SigningService(orders, user))
				.add(StudyClassifierProtocol1.getInstance(), user -> new StudyClassifierService(dataFolder))
				.add(WorklistProtocol4.getInstance(), user -> new WorklistService(orders))
				.add(WorkflowProtocol5.getInstance(), user -> new WorkflowService(orders, user)));
		server.createContext("/TranscriptionistWorklistService/TranscriptionistWorklistService", new SerializedServiceEndpoint(orders)
				.add(TranscriptionistWorklistProtocol1.getInstance(), user -> new TranscriptionistWorklistService(orders))
				.add(TranscriptionistWorkflowProtocol2.getInstance(), user -> new TranscriptionistWorkflowService(orders, user))
				.add(DictionaryServiceProtocol1.getInstance(), user -> new TranscriptionistDictionaryService(dataFolder))
				.add(TranscriptionistReportTemplateProtocol1.getInstance(), user -> new TranscriptionistTemplateService(dataFolder, user))
				.add(TranscriptionistReportTemplateProtocol2.getInstance(), user -> new TranscriptionistTemplateService(dataFolder, user)));
		// The report distribution's rendered report and the emergency impressions servlet
		server.createContext("/ReportDistribution/RenderReport", new RenderReportEndpoint(dataFolder, orders, users));
		server.createContext("/Eit/Eit.Execute", new EitEndpoint(dataFolder, users));
		// The viewer's own services: break-glass access and the user service (the Messaging tab's Set Location)
		server.createContext("/MelvaVoService/MelvaVoService", new SerializedServiceEndpoint(users)
				.add(BreakGlassAccessProtocol1.getInstance(), user -> new BreakGlassAccessService(dataFolder, access, user))
				.add(BreakGlassAccessProtocol2.getInstance(), user -> new BreakGlassAccessService(dataFolder, access, user))
				.add(MelvaVoUserServiceProtocol1.getInstance(), user -> new MelvaVoUserService(users)));
		// The multi-method reporting service: its report templates and quick texts (the transcriptionist's files)
		server.createContext("/MultiMethodReportingService/MultiMethodReportingService", new SerializedServiceEndpoint(users)
				.add(ReportTemplateProtocol3.getInstance(), user -> new MultiMethodTemplateService(dataFolder, user)));
		server.start();
		// The chat server, where the control file names its domain
		ChatServer.start(dataFolder, users, "localhost");
		return server;
	}
}
