/*
 * Plain stand-in for the image server, which is not part of this repository: an HTTP server on
 * this machine that answers the client's requests from the files of a data folder. Each endpoint
 * is its own class in this folder; no answer is fixed in the code.
 *
 *     java -cp "$(cat cp):target/classes" imageserver.ImageServer DATA_FOLDER PORT
 */
package imageserver;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowProtocol2;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistProtocol1;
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
		server.createContext("/RoamingProfiles/Services", new RoamingProfileEndpoint(dataFolder, users));
		server.createContext("/TeachingFile/Services", new TeachingFileEndpoint(dataFolder, users));
		server.createContext("/InteleBrowser/InteleBrowser.Search", new SearchEndpoint(dataFolder));
		// the series mover servlet where the data folder's control file names it
		server.createContext("/SeriesMover/SeriesMover.Execute", new SeriesMoverEndpoint(dataFolder));
		// The worklist services, over the orders of the data folder
		Orders orders = new Orders(dataFolder, users);
		server.createContext("/WorklistService/WorklistService", new SerializedServiceEndpoint(orders)
				.add(WorklistProtocol4.getInstance(), user -> new WorklistService(orders))
				.add(WorkflowProtocol5.getInstance(), user -> new WorkflowService(orders, user)));
		server.createContext("/TranscriptionistWorklistService/TranscriptionistWorklistService", new SerializedServiceEndpoint(orders)
				.add(TranscriptionistWorklistProtocol1.getInstance(), user -> new TranscriptionistWorklistService(orders))
				.add(TranscriptionistWorkflowProtocol2.getInstance(), user -> new TranscriptionistWorkflowService(orders, user)));
		server.start();
		// The chat server, where the control file names its domain
		ChatServer.start(dataFolder, users, "localhost");
		return server;
	}
}
