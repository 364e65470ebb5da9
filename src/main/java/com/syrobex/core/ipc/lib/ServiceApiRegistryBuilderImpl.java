/*
 * Builds a ServiceApiRegistry by reflecting over the ServiceApi interfaces collected through add
 * and the command-to-job-factory map passed to registerAsyncJobFactories. build runs one pipeline.
 * It first derives a ProtocolInformation per API. It then builds a MethodInfo for every declared
 * method, which resolves the command and reply message types, their wire IDs, how parameters bind
 * to command fields, the reply control type, the declared exceptions and any job factory. After
 * that it creates a command mapper per MethodInfo and indexes the infos by command class and
 * protocol major version. Invalid API definitions fail the build with IllegalArgumentException,
 * IllegalStateException or NullPointerException from the Preconditions checks, and the builder
 * state is cleared after every build attempt.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.util.Types;
import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos.MessageOptions;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.CommonStructures.ProtocolInformation;
import com.syrobex.common.utilities.lib.CommonStructures.SimpleResponse;
import com.syrobex.common.utilities.lib.CommonStructures.Timestamp;
import com.syrobex.common.utilities.lib.CommonStructures.Uuid;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceVersion;
import com.syrobex.core.db.lib.DatabaseJob;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.RpcCommandMapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * Default implementation of {@link ServiceApiRegistryBuilder}.
 *
 * This class analyzes service Apis to extract and map commands, responses, exceptions and method signatures
 */
public class ServiceApiRegistryBuilderImpl implements ServiceApiRegistryBuilder
{
	/**
	 * Return or reply types treated as simple values rather than protobuf messages: a type in this
	 * list makes getReplyType answer SimpleResponse and makes MethodInfo.responseIsPrimitive true;
	 * note that Date, Instant, String and UUID count here alongside the real primitives and their
	 * boxes.
	 */
	@SuppressWarnings("rawtypes")
	private static final ArrayList<Class<?>> PRIMITIVES = Lists.<Class<?>>newArrayList(
		void.class, Void.class, boolean.class, Boolean.class, int.class, Integer.class, long.class,
		Long.class, Date.class, Instant.class, String.class, UUID.class
	);

	/**
	 * Method names are resolved reflectively in the static block below, so a renamed get() or
	 * take() makes class initialisation fail instead of silently looking up a missing method later
	 * in getDeclaredControlExceptions.
	 */
	private static final String METHOD_GET;
	private static final String METHOD_TAKE;

	static {
		try {
			METHOD_GET = RpcReplyFuture.class.getMethod("get").getName();
			METHOD_TAKE = RpcReplyQueue.class.getMethod("take").getName();
		}
		catch (Exception e) {
			// Throwing from a static initializer surfaces as ExceptionInInitializerError the first
			// time the class is used, so no builder can be created while the control types
			// disagree with these names.
			throw new IllegalStateException("The definition of RPC control types ('" //$NON-NLS-1$
				+ RpcReplyFuture.class.getName() + "' and '" + RpcReplyQueue.class.getName() //$NON-NLS-1$
				+ "') differs from the handled control types in class '" //$NON-NLS-1$
				+ ServiceApiRegistryBuilderImpl.class.getName() + "'", e); //$NON-NLS-1$
		}
	}

	/**
	 * Pairs one service method parameter's type with the proto field name from its Field
	 * annotation; the name is the empty string when the parameter has no Field annotation, and is
	 * only consulted when several fields share the parameter's type.
	 */
	private static final class ParameterMap
	{
		private final Class<?> mParameterType;
		private final String mProtoFieldName;

		@SuppressWarnings({"javadoc", "hiding"})
		public ParameterMap(Class<?> parameterType, String protoFieldName)
		{
			mParameterType = parameterType;
			mProtoFieldName = protoFieldName;
		}
	}

	private final ServiceApiHelper mApiHelper;
	private final Protobufs mProtobufs;
	private final RpcCommandMapperFactory mMapperFactory;

	/**
	 * A set, so adding the same API class twice registers its methods once.
	 */
	private Set<Class<? extends ServiceApi>> mServiceApis;
	/**
	 * Keyed by command message class; looked up per service method to find an assisted job
	 * factory, absent entries meaning the method has none.
	 */
	private Map<Class<? extends Message>, Class<?>> mAsychFactories;

	@Inject ServiceApiRegistryBuilderImpl(
			Protobufs protobufUtils,
			RpcCommandMapperFactory mapperFactory,
			ServiceApiHelper apiHelper
	)
	{
		mProtobufs = Preconditions.checkNotNull(protobufUtils);
		mMapperFactory = Preconditions.checkNotNull(mapperFactory);
		mApiHelper = Preconditions.checkNotNull(apiHelper);
		// Initialises the two mutable collections so add and registerAsyncJobFactories can be
		// called straight after construction.
		reset();
	}

	@Override
	public ServiceApiRegistryBuilderImpl add(Class<? extends ServiceApi> serviceApi)
	{
		// Returns the builder for chaining; nothing is validated until build.
		mServiceApis.add(serviceApi);
		return this;
	}

	@Override
	public ServiceApiRegistryBuilder registerAsyncJobFactories(Map<Class<? extends Message>, Class<?>> registeredAsynchFactoryMap)
	{
		// Replaces rather than merges any earlier map; the reference is kept until the next reset.
		mAsychFactories = registeredAsynchFactoryMap;
		return this;
	}

	@Override
	public ServiceApiRegistry build()
	{
		try {
			return newRegistry();
		}
		finally {
			// Reset runs in finally, so a failed build also discards the collected APIs and
			// factories and the next build starts empty.
			reset();
		}
	}

	private void reset()
	{
		mServiceApis = Sets.newHashSet();
		mAsychFactories = Maps.newHashMap();
	}

	private ServiceApiRegistry newRegistry()
	{
		// build all protocols to have their ids as fields in other registry objects
		Map<Class<? extends ServiceApi>, ProtocolInformation> protocols = newProtocols();
		// Order matters: infos embed the protocol information, mappers are created from infos, and
		// the command index is read back from the mappers.
		Map<Method, MethodInfo> infosByMethod = newInfos(protocols);
		Map<Method, RpcCommandMapper> mappersByMethod = newMappers(infosByMethod);
		Map<Class<? extends Message>, Map<Integer, MethodInfo>> infosByCommand = initCommands(mappersByMethod.values());
		return new ServiceApiRegistryImpl(protocols, infosByMethod, infosByCommand, mappersByMethod, mProtobufs);
	}

	private Map<Class<? extends ServiceApi>, ProtocolInformation> newProtocols()
	{
		Map<Class<? extends ServiceApi>, ProtocolInformation> protocols = Maps.newHashMap();
		for (Class<? extends ServiceApi> api : mServiceApis) {
			protocols.put(api, newProtocol(api));
		}
		return protocols;
	}

	private ProtocolInformation newProtocol(Class<? extends ServiceApi> api)
	{
		// Version and protocol name come from the helper; the minor version is stored but only the
		// major version later keys the command index.
		ResourceVersion version = mApiHelper.getVersion(api);
		return ProtocolInformation.newBuilder()
			.setProtocolName(mApiHelper.getProtocolName(api).getName())
			.setProtocolMajorVersion(version.getMajorVersion())
			.setProtocolMinorVersion(version.getMinorVersion())
			.build();
	}

	private Map<Method, RpcCommandMapper> newMappers(Map<Method, MethodInfo> infos)
	{
		Map<Method, RpcCommandMapper> mappers = Maps.newHashMap();
		for (MethodInfo info : infos.values()) {
			// One mapper per method; getCommandMapper decides between field mapping and
			// whole-message passing from the MethodInfo.
			mappers.put(info.getMethod(), getCommandMapper(info));
		}
		return mappers;
	}

	private Map<Method, MethodInfo> newInfos(Map<Class<? extends ServiceApi>, ProtocolInformation> protocols)
	{
		Map<Method, MethodInfo> infos = Maps.newHashMap();
		for (Class<? extends ServiceApi> serviceApi : mServiceApis) {
			// The protocol lookup always succeeds because both maps are built from the same
			// mServiceApis set.
			addInfos(infos, serviceApi, protocols.get(serviceApi));
		}
		return infos;
	}

	private void addInfos(
			Map<Method, MethodInfo> infos,
			Class<? extends ServiceApi> serviceApi,
			ProtocolInformation protocolInformation
	)
	{
		// getDeclaredMethods returns only methods declared directly on the API type, not inherited
		// ones, and every such method must pass all the checks below or the whole build fails.
		for (Method m : serviceApi.getDeclaredMethods()) {
			Request requestData = m.getAnnotation(Request.class);
			Class<? extends Message> commandType = getCommandType(requestData, m.getParameterTypes());
			WireIds commandWireIds = getWireId(commandType);
			// mapFields returns null when the single parameter is the command message itself;
			// otherwise each parameter gets the command field it is bound to.
			Descriptors.FieldDescriptor[] fields = mapFields(serviceApi, commandType, getParameterMap(m.getParameterTypes(), m.getParameterAnnotations()));

			Response responseData = m.getAnnotation(Response.class);
			Class<? extends Message> replyType = getReplyType(responseData, m.getReturnType());
			WireIds responseWiredIds = getWireId(replyType);

			Class<?> genericType = getGenericType(responseData, m.getReturnType());
			Class<?> controlType = getControlType(m.getReturnType(), m, responseData);
			Map<String, Class<? extends Exception>> declaredExceptions = getDeclaredExceptions(m, controlType);
			// Job factories are found by command class, so every method using the same command
			// shares the registered factory.
			Method jobFactoryMethod = getJobFactoryMethod(mAsychFactories.get(commandType), m);
			Class<? extends DatabaseJob> jobClass = getJobClass(jobFactoryMethod);

			// The stored response type is the raw return type only for plain methods; when a
			// control type or container type applies, it is the Response annotation's value, e.g.
			// a Foo future annotated with Bar yields Bar.
			infos.put(m, newMethodInfo(
				protocolInformation,
				m,
				fields,
				mProtobufs.getDefaultInstance(commandType),
				commandWireIds,
				mProtobufs.getDefaultInstance(replyType),
				responseWiredIds,
				(controlType == null && genericType == null) ? m.getReturnType() : responseData.value(),
				controlType,
				declaredExceptions,
				genericType,
				jobFactoryMethod,
				jobClass)
			);
		}
	}

	private Class<? extends DatabaseJob> getJobClass(Method jobFactoryMethod)
	{
		// Methods without a registered job factory have neither factory method nor job class,
		// which makes hasJobClassAndFactory false.
		if (jobFactoryMethod == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Class<? extends DatabaseJob> castedJobClass = (Class<? extends DatabaseJob>)(jobFactoryMethod.getReturnType());
		return castedJobClass;
	}

	/**
	 * Validates a registered assisted factory: it must declare exactly one method whose parameter
	 * types equal the service method's in order, e.g. a service method (UUID, int) needs a factory
	 * method (UUID, int); that method is returned.
	 */
	private Method getJobFactoryMethod(Class<?> jobFactory, Method serviceApiMethod)
	{
		if (jobFactory == null) {
			return null;
		}

		Method[] declaredMethods;
		try {
			declaredMethods = jobFactory.getDeclaredMethods();
		}
		catch (Exception e) {
			throw new IllegalStateException("Unable to retrieve factory builder method from " + jobFactory.getName(), e); //$NON-NLS-1$
		}
		Preconditions.checkState(
			declaredMethods.length == 1,
			"Assisted job factories for DatabaseJobs only support a single builder method. %s has more than one declared method", //$NON-NLS-1$
			jobFactory.getName()
		);
		Preconditions.checkState(
			Arrays.equals(declaredMethods[0].getParameterTypes(), serviceApiMethod.getParameterTypes()),
			"Factory %s builder method %s does not match expected parameters of %s", //$NON-NLS-1$
			jobFactory.getName(),
			Arrays.toString(declaredMethods[0].getParameterTypes()),
			Arrays.toString(serviceApiMethod.getParameterTypes())
		);

		return declaredMethods[0];
	}

	private Map<String, Class<? extends Exception>> getDeclaredControlExceptions(Method m, Class<?> controlType)
	{
		Method controlMethod;
		// A reply future exposes its exceptions through get(); any other control type must be a
		// reply queue, which exposes them through take().
		if (RpcReplyFuture.class.isAssignableFrom(controlType)) {
			try {
				// getMethod finds public methods including inherited ones, so the lookup resolves
				// on the concrete control subclass the service method returns.
				controlMethod = controlType.getMethod(METHOD_GET);
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Control type '" + controlType.getName() //$NON-NLS-1$
					+ "' returned by method [" + m.getName() + "] must have method ." + METHOD_GET + "()", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else {
			Preconditions.checkArgument(RpcReplyQueue.class.isAssignableFrom(controlType), "Control types can only be '%s' or '%s' but it was '%s'", //$NON-NLS-1$
				RpcReplyFuture.class.getName(), RpcReplyQueue.class.getName(), controlType.getName());
			try {
				controlMethod = controlType.getMethod(METHOD_TAKE);
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Control type '" + controlType.getName() //$NON-NLS-1$
					+ "' returned by method [" + m.getName() + "] must have method ." + METHOD_TAKE + "()", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		Map<String, Class<? extends Exception>> declaredExceptions = toExceptionMap(controlMethod);
		// Exceptions declared by the control method replace the service method's own, so
		// IpcException must appear here too for infrastructure failures to remain declared.
		Preconditions.checkArgument(declaredExceptions.values().contains(IpcException.class),
			"Exception '%s' is required in method [%s] as it is thrown by infrastructure failures", //$NON-NLS-1$
			IpcException.class.getName(), controlMethod);
		return declaredExceptions;
	}

	/**
	 * Reads the two wire IDs from protobuf options: the protocol ID from the file-level
	 * protocolOptions extension of the message's enclosing outer class, and the command ID from
	 * the message-level commandOptions extension; a message missing either extension fails the
	 * build.
	 */
	private WireIds getWireId(Class<? extends Message> message)
	{
		Class<?> bundle = message.getEnclosingClass();
		FileDescriptor packageDescriptor = mProtobufs.getFileDescriptorForPackage(bundle);
		boolean hasProtocolWireId = packageDescriptor.getOptions().hasExtension(CommonStructures.protocolOptions);
		Preconditions.checkArgument(hasProtocolWireId,
			"Protobuf message bundle '%s' contains message '%s' but does not have a protocol wire ID",
			bundle.getName(), message.getName());
		int protocolWireId = (packageDescriptor.getOptions().getExtension(CommonStructures.protocolOptions)).getProtocolWireId();
		Descriptor descriptor = mProtobufs.getDescriptor(message);
		MessageOptions options = descriptor.getOptions();

		Preconditions.checkArgument(
			options.hasExtension(CommonStructures.commandOptions),
			"Protobuf message '%s' defined for bundle '%s' (protocol wire ID %s) does not have a command wire ID",
			message.getName(),
			bundle.getName(),
			protocolWireId
		);
		int commandWireId = options.getExtension(CommonStructures.commandOptions).getCommandWireId();
		return new WireIds(protocolWireId, commandWireId);
	}

	/**
	 * Explicit genericType on the Response annotation wins unless it is Class.class, the value
	 * that means unset; otherwise any List return type yields List, and everything else has no
	 * container.
	 */
	private Class<?> getGenericType(Response responseData, Class<?> returnType)
	{
		if (responseData != null && responseData.genericType() != Class.class) {
			return responseData.genericType();
		}

		if (List.class.isAssignableFrom(returnType)) {
			return List.class;
		}

		return null;
	}

	/**
	 * Builds one ParameterMap per parameter, in declaration order, from the parallel type and
	 * annotation arrays reflection supplies.
	 */
	private ParameterMap[] getParameterMap(Class<?>[] parameterTypes, Annotation[][] parameterAnnotations)
	{
		int paramLength = parameterTypes.length;
		ParameterMap[] paramMap = new ParameterMap[paramLength];
		for (int i = 0; i < paramLength; i++) {
			String fieldName = ""; //$NON-NLS-1$
			for (Annotation curAnnotation : parameterAnnotations[i]) {
				// Annotation instances are runtime proxies implementing the annotation interface,
				// hence the assignability test; the first Field annotation found supplies the
				// name.
				if (Field.class.isAssignableFrom(curAnnotation.getClass())) {
					fieldName = ((Field)curAnnotation).value();
					break;
				}
			}

			paramMap[i] = new ParameterMap(parameterTypes[i], fieldName);
		}
		return paramMap;
	}

	/**
	 * Indexes every command field under each Java type a service parameter may use for it: Uuid
	 * fields under UUID, Timestamp fields under both Instant and Date, other messages under their
	 * generated class, enums under the EnumDescriptor class, bytes under ByteString, and scalars
	 * under their default value's class, e.g. Integer for int32.
	 */
	private ListMultimap<Type, FieldDescriptor> mapFieldDescriptors(List<FieldDescriptor> fields)
	{
		ListMultimap<Type, FieldDescriptor> fieldList = ArrayListMultimap.create();
		for (FieldDescriptor fieldDescriptor : fields) {
			boolean repeated = fieldDescriptor.isRepeated();
			switch (fieldDescriptor.getJavaType()) {
				case MESSAGE: {
					Descriptor messageType = fieldDescriptor.getMessageType();
					if (Uuid.getDescriptor().equals(messageType)) {
						fieldList.putAll(getTypes(UUID.class, repeated, fieldDescriptor));
					}
					else if (Timestamp.getDescriptor().equals(messageType)) {
						fieldList.putAll(getTypes(Instant.class, repeated, fieldDescriptor));
						fieldList.putAll(getTypes(Date.class, repeated, fieldDescriptor));
					}
					else {
						fieldList.putAll(getTypes(mProtobufs.getDefaultInstance(messageType).getClass(), repeated, fieldDescriptor));
					}
					break;
				}
				case ENUM: {
					// getEnumType().getClass() is the EnumDescriptor class for every enum field,
					// matching what getProtobufTypeForClass returns for any Java enum parameter,
					// so enum parameters can only be told apart by Field name.
					fieldList.putAll(getTypes(fieldDescriptor.getEnumType().getClass(), repeated, fieldDescriptor));
					break;
				}
				case BYTE_STRING: {
					fieldList.putAll(getTypes(ByteString.class, repeated, fieldDescriptor));
					break;
				}
				default: {
					fieldList.putAll(getTypes(fieldDescriptor.getDefaultValue().getClass(), repeated, fieldDescriptor));
					break;
				}
			}
		}

		return fieldList;
	}

	/**
	 * A repeated field is indexed only as List of its type; a singular field is indexed both as
	 * Optional of its type and as the bare type, e.g. a singular int32 appears under Integer and
	 * Optional of Integer.
	 */
	private Multimap<Type, FieldDescriptor> getTypes(Class<?> raw, boolean isRepeated, FieldDescriptor fieldDescriptor)
	{
		Multimap<Type, FieldDescriptor> types = ArrayListMultimap.create();
		if (isRepeated) {
			types.put(Types.newParameterizedType(List.class, raw), fieldDescriptor);
		}
		else {
			types.put(Types.newParameterizedType(Optional.class, raw), fieldDescriptor);
			types.put(raw, fieldDescriptor);
		}
		return types;
	}

	private RpcCommandMapper getCommandMapper(MethodInfo info)
	{
		// Field-mapped methods get an argument mapper that copies each parameter into its bound
		// field; otherwise the single argument already is the command message.
		if (info.requiresFieldMapping()) {
			return mMapperFactory.newCommandArgumentMapper(info);
		}

		// use message reflection to pass the only argument
		return mMapperFactory.newFullCommandMapper(info);
	}

	/**
	 * An explicit Request annotation names the command type regardless of parameters; without it
	 * the method must take exactly one argument that is itself a protobuf message.
	 */
	private Class<? extends Message> getCommandType(Request requestData, Class<?>[] paramTypes)
	{
		if (requestData != null) {
			return requestData.value();
		}

		// no annotation is specified
		Preconditions.checkArgument(
			paramTypes.length == 1 && Message.class.isAssignableFrom(paramTypes[0]),
			"If annotation '" + Request.class.getName() + //$NON-NLS-1$
			"' is not specified the method can have only 1 argument which is a subclass of '" + //$NON-NLS-1$
			Message.class.getName() + "'" //$NON-NLS-1$
			);

		@SuppressWarnings("unchecked")
		Class<? extends Message> castedType = (Class<? extends Message>)paramTypes[0];
		return castedType;
	}

	/**
	 * The annotation, when present, overrides the return type, which lets a control or List return
	 * type still declare the message that carries the reply.
	 */
	private Class<? extends Message> getReplyType(Response responseData, Class<?> returnType)
	{
		if (responseData == null) {
			// if there is no response, check if return value is a message, primitive or void
			return getReplyType(returnType);
		}

		// if there is a response explicitly specified
		return getReplyType(responseData.value());
	}

	/**
	 * Simple types are carried in SimpleResponse, e.g. a void or boolean return; anything else
	 * must already be a protobuf message class.
	 */
	private Class<? extends Message> getReplyType(Class<?> type)
	{
		if (isPrimitive(type)) {
			return SimpleResponse.class;
		}

		Preconditions.checkArgument(
			Message.class.isAssignableFrom(type),
			"Type must be a subclass of '" + Message.class.getName() + "' but is '" + type.getName() + "'" //$NON-NLS-1$ //$NON-NLS-2$
		);

		@SuppressWarnings("unchecked")
		Class<? extends Message> castedType = (Class<? extends Message>)type;
		return castedType;
	}

	private boolean isPrimitive(Class<?> type)
	{
		return PRIMITIVES.contains(type);
	}

	/**
	 * Binds each service parameter to one command field by type, using the Field annotation name
	 * only when its type matches several fields; version fields are removed first so they are
	 * never bound to parameters.
	 */
	private Descriptors.FieldDescriptor[] mapFields(
		Class<? extends ServiceApi> serviceApi,
		Class<? extends Message> commandType,
		ParameterMap[] parameterTypes
	)
	{
		// special case where there is only 1 arg and
		// it is the protobuf message - no need to map anything
		if (parameterTypes.length == 1 && parameterTypes[0].mParameterType.equals(commandType)) {
			return null;
		}

		// field mapping required
		Message defaultInstance = mProtobufs.getDefaultInstance(commandType);
		List<FieldDescriptor> fields = Lists.newArrayList(defaultInstance.getDescriptorForType().getFields());
		fields.remove(mProtobufs.getMajorVersionField(defaultInstance));
		fields.remove(mProtobufs.getMinorVersionField(defaultInstance));

		// map the fields in the proto message according to their type
		ListMultimap<Type, FieldDescriptor> fieldMap = mapFieldDescriptors(fields);

		// do a one-pass mapping of fields to the method arguments.
		Descriptors.FieldDescriptor[] mappedFields = new Descriptors.FieldDescriptor[parameterTypes.length];
		// Each parameter is resolved independently against the full field index, e.g. for (UUID
		// id, int count) against a message with one Uuid and two int32 fields, id binds directly
		// while count needs a Field name choosing one int32 field.
		for (int i = 0; i < parameterTypes.length; i++) {
			ParameterMap param = parameterTypes[i];
			// Boxing here lets an int parameter match an int32 field indexed under Integer.
			Class<?> protobufParamType = getProtobufTypeForClass(param.mParameterType);
			List<FieldDescriptor> descriptors = getEligibleDescriptors(fieldMap, protobufParamType);
			if (descriptors.size() > 1) {
				mappedFields[i] = getFieldDescriptorByName(serviceApi, descriptors, param.mProtoFieldName, commandType.getName());
			}
			else if (descriptors.size() == 1) {
				mappedFields[i] = descriptors.get(0);
			}
			else {
				// A parameter whose type matches no remaining field fails the build rather than
				// being left unbound.
				throw new IllegalArgumentException(
					"No fields of type '" + protobufParamType.getName() //$NON-NLS-1$
						+ "' in message '" + commandType.getName() //$NON-NLS-1$
						+ "' for api '" + serviceApi.getName() + "'" //$NON-NLS-1$ //$NON-NLS-2$
				);
			}
		}
		return mappedFields;
	}

	/**
	 * List and Optional parameters are raw classes here, so they match by container only: a List
	 * parameter is eligible for every repeated field whatever its element type, and an Optional
	 * parameter for every singular field.
	 */
	private List<FieldDescriptor> getEligibleDescriptors(ListMultimap<Type, FieldDescriptor> fieldMap, Class<?> protobufParamType)
	{
		if (protobufParamType.equals(List.class)) {
			return getEligibleGenerics(fieldMap, List.class);
		}
		else if (protobufParamType.equals(Optional.class)) {
			return getEligibleGenerics(fieldMap, Optional.class);
		}
		else {
			// Plain types use the exact index key, so a parameter type not produced by
			// mapFieldDescriptors finds no candidates.
			return fieldMap.get(protobufParamType);
		}
	}

	/**
	 * Collects fields whose index key is a parameterized type with the given raw type, skipping
	 * duplicates while keeping the index's order.
	 */
	private List<FieldDescriptor> getEligibleGenerics(ListMultimap<Type, FieldDescriptor> fieldMap, Class<?> raw)
	{
		List<FieldDescriptor> descriptors = Lists.newArrayList();
		for (Entry<Type, FieldDescriptor> fieldDescriptor : fieldMap.entries()) {
			Type type = fieldDescriptor.getKey();
			if (type instanceof ParameterizedType && raw.equals(((ParameterizedType)type).getRawType())
				&& !descriptors.contains(fieldDescriptor.getValue())) {
				descriptors.add(fieldDescriptor.getValue());
			}
		}
		return descriptors;
	}

	/**
	 * Converts a parameter class into the key used by the field index: primitives to their boxes,
	 * enums to the EnumDescriptor class, everything else unchanged.
	 */
	private Class<?> getProtobufTypeForClass(Class<?> javaType)
	{
		if (javaType.equals(int.class)) {
			return Integer.class;
		}

		if (javaType.equals(long.class)) {
			return Long.class;
		}

		if (javaType.equals(boolean.class)) {
			return Boolean.class;
		}

		if (Message.class.isAssignableFrom(javaType)) {
			return javaType;
		}

		if (Enum.class.isAssignableFrom(javaType)) {
			return EnumDescriptor.class;
		}

		return javaType;
	}

	/**
	 * Picks the candidate whose proto field name equals the parameter's Field value exactly; when
	 * none matches, including a parameter with no Field annotation, the build fails naming the
	 * message and API.
	 */
	private FieldDescriptor getFieldDescriptorByName(
		Class<? extends ServiceApi> serviceApi,
		List<FieldDescriptor> descriptors,
		String fieldName,
		String messageName
	)
	{
		for (FieldDescriptor fieldDescriptor : descriptors) {
			if (fieldDescriptor.getName().equals(fieldName)) {
				return fieldDescriptor;
			}
		}
		throw new IllegalArgumentException(
			"Unable to retrieve field with name '" + fieldName + //$NON-NLS-1$
			"' in message '" + messageName + //$NON-NLS-1$
			"' while analyzing api '" + serviceApi.getName() + "'" //$NON-NLS-1$ //$NON-NLS-2$
		);
	}

	/**
	 * A future or queue return type marks a controlled reply; it must be a proper subclass, which
	 * is where the reply's get or take exceptions get declared, and it needs a Response annotation
	 * naming the reply. Any other return type yields null.
	 */
	private Class<?> getControlType(Class<?> returnType, Method m, Response responseData)
	{
		if (RpcReplyFuture.class.isAssignableFrom(returnType)) {
			Preconditions.checkArgument(!returnType.equals(RpcReplyFuture.class),
				"'%s' must be subclassed in order to fully specify the exceptions of its method .get()", RpcReplyFuture.class.getName()); //$NON-NLS-1$

			Preconditions.checkNotNull(responseData,
				"The return type of method [%s] is '%s', and therefore annotation '%s' is required", //$NON-NLS-1$
				m.getName(), returnType.getName(), Response.class.getName()
			);
			return returnType;
		}

		if (RpcReplyQueue.class.isAssignableFrom(returnType)) {
			Preconditions.checkArgument(!returnType.equals(RpcReplyQueue.class),
				"'%s' must be subclassed in order to fully specify the exceptions of its method .take()", RpcReplyQueue.class.getName()); //$NON-NLS-1$

			Preconditions.checkNotNull(responseData,
				"The return type of method [%s] is '%s', and therefore annotation '%s' is required", //$NON-NLS-1$
				m.getName(), returnType.getName(), Response.class.getName()
			);
			return returnType;
		}

		return null;
	}

	/**
	 * Every service method must declare IpcException. A plain method keeps its own throws clause.
	 * A method returning a control type must declare nothing else, and its exceptions are taken
	 * from the control type's get or take method instead.
	 */
	private Map<String, Class<? extends Exception>> getDeclaredExceptions(Method m, Class<?> controlType)
	{
		Map<String, Class<? extends Exception>> exceptions = toExceptionMap(m);
		Preconditions.checkArgument(exceptions.values().contains(IpcException.class),
			"Exception '%s' is required for service methods '%s' since it is thrown when infrastructure failures occur", //$NON-NLS-1$
			IpcException.class.getName(), m.getName()
		);

		if (controlType == null) {
			return exceptions;
		}

		Preconditions.checkArgument(exceptions.size() == 1,
			"Method [%s] must only declare the infrastructure exception '%s' since control type '%s' is responsible for declaring potential service exceptions", //$NON-NLS-1$
			m.getName(), IpcException.class.getName(), controlType.getName()
		);

		return getDeclaredControlExceptions(m, controlType);
	}

	/**
	 * Captures the resolved values in an anonymous MethodInfo, so each answer is fixed at build
	 * time; the boolean queries are derived from nulls among the captured values.
	 */
	private MethodInfo newMethodInfo(final ProtocolInformation protocolInformation,
		final Method method,
		final Descriptors.FieldDescriptor[] fields,
		final Message defaultCommand,
		final WireIds commandIds,
		final Message defaultResponse,
		final WireIds responseIds,
		final Class<?> returnType,
		final Class<?> controlType,
		final Map<String, Class<? extends Exception>> declaredExceptions,
		final Class<?> containerClass,
		final Method jobFactoryMethod,
		final Class<? extends DatabaseJob> jobClass)
	{
		return new MethodInfo() {
			@Override
			public boolean responseIsPrimitive()
			{
				// Tests the stored response type, which for controlled or container replies is the
				// annotation's value rather than the method's return type.
				return isPrimitive(returnType);
			}

			@Override
			public boolean hasResponseControl()
			{
				return controlType != null;
			}

			@Override
			public Class<?> getResponseType()
			{
				return returnType;
			}

			@Override
			public Class<? extends DatabaseJob> getJobClass()
			{
				return jobClass;
			}

			@Override
			public Method getJobFactoryMethod()
			{
				return jobFactoryMethod;
			}

			@Override
			public boolean hasJobClassAndFactory()
			{
				// A job is usable only when both the factory method and its return class were
				// resolved, which happens together in addInfos.
				return getJobClass() != null && getJobFactoryMethod() != null;
			}

			@Override
			public Class<?> getResponseControlType()
			{
				return controlType;
			}

			@Override
			public Method getMethod()
			{
				return method;
			}

			@Override
			public FieldDescriptor[] getFieldMapping()
			{
				return fields;
			}

			@Override
			public Message getDefaultResponseInstance()
			{
				return defaultResponse;
			}

			@Override
			public WireIds getDefaultResponseWireIds()
			{
				return responseIds;
			}

			@Override
			public Message getDefaultCommandInstance()
			{
				return defaultCommand;
			}

			@Override
			public WireIds getDefaultCommandWireIds()
			{
				return commandIds;
			}

			@Override
			public ProtocolInformation getProtocolInformation()
			{
				return protocolInformation;
			}

			@Override
			public boolean requiresFieldMapping()
			{
				// Non-null exactly when mapFields bound parameters to fields, which is the case
				// getCommandMapper checks.
				return fields != null;
			}

			@Override
			public Map<String, Class<? extends Exception>> getDeclaredExceptions()
			{
				return declaredExceptions;
			}

			@Override
			public boolean hasResponseContainer()
			{
				// Set when getGenericType resolved a container, e.g. List for a List return type.
				return containerClass != null;
			}

			@Override
			public Class<?> getResponseContainer()
			{
				return containerClass;
			}
		};
	}

	/**
	 * Indexes infos by concrete command class, then by protocol major version; the same command
	 * may serve different major versions, but two methods sharing one command and major version
	 * fail the build, e.g. two APIs at versions 1.0 and 1.3 both using one command clash, while
	 * 1.x and 2.x coexist.
	 */
	private Map<Class<? extends Message>, Map<Integer, MethodInfo>> initCommands(Iterable<RpcCommandMapper> mappers)
	{
		Map<Class<? extends Message>, Map<Integer, MethodInfo>> commands = Maps.newHashMap();
		for (RpcCommandMapper mapper : mappers) {
			MethodInfo info = mapper.getMethodInfo();
			@SuppressWarnings("unchecked")
			Class<? extends Message> commandClass = (Class<? extends Message>)info.getDefaultCommandInstance().getClass();
			Map<Integer, MethodInfo> methodsByVersion = commands.get(commandClass);
			if (methodsByVersion == null) {
				methodsByVersion = Maps.newHashMap();
				commands.put(commandClass, methodsByVersion);
			}
			Integer majorVersion = info.getProtocolInformation().getProtocolMajorVersion();
			// put returns any earlier entry, which detects the duplicate without a separate
			// lookup.
			MethodInfo previousInfo = methodsByVersion.put(majorVersion, info);
			if (previousInfo != null) {
				throw new IllegalStateException("Command '" + commandClass + "' has already been registered with '" //$NON-NLS-1$ //$NON-NLS-2$
					+ previousInfo.getMethod().getName() + "' and can't be registered again with '" //$NON-NLS-1$
					+ info.getMethod().getName() + "' in protocol '" //$NON-NLS-1$
					+ info.getProtocolInformation().getProtocolName() + "' version " + majorVersion); //$NON-NLS-1$
			}
		}
		return commands;
	}

	/**
	 * Keys the method's throws clause by fully qualified class name in a HashMap, so declaration
	 * order is not kept.
	 */
	private static Map<String, Class<? extends Exception>> toExceptionMap(Method m)
	{
		Map<String, Class<? extends Exception>> exceptions = Maps.newHashMap();
		for (Class<?> exception : m.getExceptionTypes()) {
			@SuppressWarnings("unchecked")
			Class<? extends Exception> type = (Class<? extends Exception>)exception;
			exceptions.put(exception.getName(), type);
		}
		return exceptions;
	}
}
