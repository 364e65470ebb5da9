/*
 * Part of the image server's stand-in: the orders of the worklists, read from the data folder's
 * orders.yaml when there is one and kept in memory, where the workflow services change them. The
 * file holds the worklist services' properties and the orders, each as its properties by their
 * names in the program's models (WorklistOrder, its Patient, its RequestedProcedureList of
 * WorklistRequestedProcedure, their ScheduledProcedureStepList and AudioInfoList). A date is a time
 * stamp or a time before the file was read ("-2h", "-3d", "-30m"); a user or person is a user name
 * or "Last, First". The order statuses that the workflow sets are the codes of
 * control/InteleWorklist.cfg's [ORDER_STATUS_CODES]. Recorded audio is kept in memory; an audio
 * of the file is read from the data folder's audio/ folder. The orders that the workflow service
 * links are kept in memory too, beside the file's predefinedLinks.
 */
package imageserver;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.worklistservice.lib.exception.AudioNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.WorkflowServiceException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.Yaml;

final class Orders
{
	/** The model of each item of the list properties that hold models. */
	private static final Map<String, Class<?>> ITEM_CLASSES = Map.of(
			WorklistOrder.RequestedProcedureList.getName(), WorklistRequestedProcedure.class,
			WorklistRequestedProcedure.ScheduledProcedureStepList.getName(), WorklistScheduledProcedureStep.class,
			WorklistRequestedProcedure.AudioInfoList.getName(), WorklistAudioInfo.class,
			WorklistOrder.ImpressionList.getName(), WorklistImpression.class);
	private static final Pattern RELATIVE_DATE = Pattern.compile("-(\\d+)([mhd])");

	private final List<WorklistOrder> orders = new ArrayList<>();
	private final Map<String, Object> worklistProperties = new HashMap<>();
	private final Map<String, Object> transcriptionistProperties = new HashMap<>();
	private final Map<String, String> statusCodes = new HashMap<>();
	private final Map<String, WorklistAudioData> recordings = new HashMap<>();
	private final Map<String, WorklistDraft> drafts = new HashMap<>();
	/** The linked orders as dictated together, and as the file predefines them: accession numbers, the leading one first. */
	private final List<List<String>> links = new ArrayList<>();
	private final List<List<String>> predefinedLinks = new ArrayList<>();
	private final File audioFolder;
	private final Users users;
	private final long readTime = System.currentTimeMillis();

	Orders(File dataFolder, Users users) throws IOException
	{
		this.users = users;
		audioFolder = new File(dataFolder, "audio");
		File control = new File(dataFolder, "control/InteleWorklist.cfg");
		if (control.isFile()) {
			ControlFile controlFile = new ControlFile(control.getPath());
			try {
				controlFile.Read();
			} catch (ControlFileException e) {
				throw new IOException("Cannot read " + control, e);
			}
			Map codes = controlFile.GetSection("ORDER_STATUS_CODES");
			if (codes != null) {
				statusCodes.putAll(codes);
			}
		}
		File file = new File(dataFolder, "orders.yaml");
		if (!file.isFile()) {
			return;
		}
		Map<String, Object> content;
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			content = (Map<String, Object>) new Yaml().load(reader);
		}
		addProperties((Map<String, Object>) content.get("worklistServiceProperties"), worklistProperties);
		addProperties((Map<String, Object>) content.get("transcriptionistServiceProperties"), transcriptionistProperties);
		for (Object order : (List<?>) content.getOrDefault("orders", Collections.emptyList())) {
			orders.add((WorklistOrder) toModel(WorklistOrder.class, (Map<String, Object>) order));
		}
		for (Object link : (List<?>) content.getOrDefault("predefinedLinks", Collections.emptyList())) {
			List<String> accessionNumbers = new ArrayList<>();
			((List<?>) link).forEach(accessionNumber -> accessionNumbers.add(String.valueOf(accessionNumber)));
			predefinedLinks.add(accessionNumbers);
		}
	}

	/** The properties as the services send them: whole numbers as Long. */
	private static void addProperties(Map<String, Object> properties, Map<String, Object> into)
	{
		if (properties != null) {
			properties.forEach((name, value) -> into.put(name, value instanceof Integer ? Long.valueOf((Integer) value) : value));
		}
	}

	private DataModel toModel(Class<?> modelClass, Map<String, Object> values)
	{
		DataModel model;
		try {
			model = (DataModel) modelClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(modelClass + " is no model", e);
		}
		for (Iterator it = model.getProperties().iterator(); it.hasNext();) {
			ModelProperty property = (ModelProperty) it.next();
			Object value = values.get(property.getName());
			if (value == null && property.getValueClass() == List.class) {
				value = Collections.emptyList();
			}
			if (value != null) {
				model.setProperty(property, toValue(property, value));
			}
		}
		for (String name : values.keySet()) {
			if (model.getProperties().stream().noneMatch(property -> ((ModelProperty) property).getName().equals(name))) {
				throw new IllegalArgumentException(modelClass.getSimpleName() + " has no property " + name);
			}
		}
		return model;
	}

	private Object toValue(ModelProperty property, Object value)
	{
		Class<?> type = property.getValueClass();
		if (type == List.class) {
			List<Object> items = new ArrayList<>();
			Class<?> itemClass = ITEM_CLASSES.get(property.getName());
			for (Object item : (List<?>) value) {
				items.add(itemClass == null ? String.valueOf(item) : toModel(itemClass, (Map<String, Object>) item));
			}
			return items;
		} else if (DataModel.class.isAssignableFrom(type)) {
			return toModel(type, (Map<String, Object>) value);
		} else if (type == Date.class) {
			return toDate(value);
		} else if (type == Long.class) {
			return ((Number) value).longValue();
		} else if (type == Integer.class) {
			return ((Number) value).intValue();
		} else if (type == WorklistPersonName.class) {
			return WorklistPersonName.createPersonName(String.valueOf(value));
		} else if (type == WorklistUser.class) {
			return user(String.valueOf(value));
		} else if (type == WorklistAudioId.class) {
			return new PacsAudioId(String.valueOf(value), value + ".mp3");
		} else if (type == String.class) {
			return String.valueOf(value);
		}
		return value;
	}

	private Date toDate(Object value)
	{
		if (value instanceof Date) {
			return (Date) value;
		}
		Matcher matcher = RELATIVE_DATE.matcher(String.valueOf(value));
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Not a date: " + value);
		}
		TimeUnit unit = matcher.group(2).equals("m") ? TimeUnit.MINUTES : matcher.group(2).equals("h") ? TimeUnit.HOURS : TimeUnit.DAYS;
		return new Date(readTime - unit.toMillis(Long.parseLong(matcher.group(1))));
	}

	/** The user of the name, named as the users file names it. */
	WorklistUser user(String username)
	{
		try {
			String first = users.get(username, "firstName");
			String last = users.get(username, "lastName");
			return new WorklistUser(username, new WorklistPersonName(first == null ? username : first, last == null ? "" : last));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The users whose privileges hold the privilege. */
	List<WorklistUser> getUsers(String privilege)
	{
		List<WorklistUser> found = new ArrayList<>();
		try {
			for (String name : users.withPrivilege(privilege)) {
				found.add(user(name));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return found;
	}

	List<WorklistOrder> getOrders()
	{
		return orders;
	}

	Map<String, Object> getWorklistProperties()
	{
		return worklistProperties;
	}

	Map<String, Object> getTranscriptionistProperties()
	{
		return transcriptionistProperties;
	}

	/** The parked drafts, by the accession number of each of their orders. */
	Map<String, WorklistDraft> getDrafts()
	{
		return drafts;
	}

	/**
	 * Links the orders of the ids, dictated together, the first leading; the group replaces the
	 * groups that hold one of them. A single order is linked to none.
	 */
	void link(List ids)
	{
		List<String> group = new ArrayList<>();
		for (Object id : ids) {
			group.add(((WorkflowItemId) id).getAccessionNumber());
		}
		if (group.size() > 1) {
			links.removeIf(link -> !Collections.disjoint(link, group));
			links.add(group);
		}
	}

	/** The groups of linked orders (predefined: those of orders.yaml's predefinedLinks), accession numbers, leading first. */
	List<List<String>> getLinks(boolean predefined)
	{
		return predefined ? predefinedLinks : links;
	}

	/** The order of the id. */
	WorklistOrder find(WorkflowItemId id) throws WorkflowServiceException
	{
		for (WorklistOrder order : orders) {
			if (order.getAccessionNumber().equals(id.getAccessionNumber())
					&& (id.getPatientId() == null || id.getPatientId().equals(order.getPatient().getPatientId()))) {
				return order;
			}
		}
		throw new WorkflowServiceException("No order " + id);
	}

	/**
	 * Sets the order's status, and its steps', to the code of the status key ("ORDER_DICTATED_STATUS"...);
	 * without a code in InteleWorklist.cfg the status stays.
	 */
	void setStatus(WorklistOrder order, String statusKey)
	{
		String code = statusCodes.get(statusKey);
		if (code == null) {
			return;
		}
		order.setProperty(WorklistOrder.ComputedOrderStatus, code);
		for (Object procedure : order.getRequestedProcedures()) {
			for (Object step : ((WorklistRequestedProcedure) procedure).getScheduledProcedureSteps()) {
				((WorklistScheduledProcedureStep) step).setProperty(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus, code);
			}
		}
	}

	/** The code of the status key ("ORDER_TRANSCRIBED_STATUS"...) in InteleWorklist.cfg, or null. */
	String statusCode(String statusKey)
	{
		return statusCodes.get(statusKey);
	}

	/**
	 * Moves the procedures from one of the states, held by no one or by the user, to the new state
	 * and owner (a null state leaves them as they are). Nothing moves unless all may; the first that
	 * may not is returned.
	 */
	static WorklistRequestedProcedure move(List<WorklistRequestedProcedure> procedures, Set<String> from, String user,
			String to, WorklistUser owner)
	{
		for (WorklistRequestedProcedure procedure : procedures) {
			WorklistUser holder = (WorklistUser) procedure.getProperty(WorklistRequestedProcedure.LockOwner);
			if (!from.contains(procedure.getProperty(WorklistRequestedProcedure.LockState))
					|| holder != null && !holder.getUsername().equals(user)) {
				return procedure;
			}
		}
		for (WorklistRequestedProcedure procedure : to == null ? Collections.<WorklistRequestedProcedure>emptyList() : procedures) {
			procedure.setProperty(WorklistRequestedProcedure.LockState, to);
			procedure.setProperty(WorklistRequestedProcedure.LockOwner, owner);
		}
		return null;
	}

	/** Keeps a recording and gives the id of its audio. */
	PacsAudioId record(WorklistAudioData data)
	{
		String key = UUID.randomUUID().toString();
		recordings.put(key, data);
		return new PacsAudioId(key, key + ".mp3");
	}

	/** The audio of the id: recorded, or the file of the audio folder. */
	WorklistAudioData getAudio(WorklistAudioId audioId) throws AudioNotFoundServiceException
	{
		PacsAudioId id = (PacsAudioId) audioId;
		WorklistAudioData data = recordings.get(id.getPacsKey());
		File file = new File(audioFolder, new File(id.getFilename()).getName());
		if (data == null && file.isFile()) {
			try {
				data = new WorklistAudioData(WorklistAudioData.MP3_CONTENT_TYPE, Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				throw new AudioNotFoundServiceException("Cannot read " + file, e);
			}
		}
		if (data == null) {
			throw new AudioNotFoundServiceException("No audio " + id);
		}
		return data;
	}
}
