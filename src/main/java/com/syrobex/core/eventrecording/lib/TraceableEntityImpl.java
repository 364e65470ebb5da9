/*
 * Holds one entity's identity and the data recorded against it. The id is taken once from the
 * injected generator, and the class id comes in through assisted injection. Emitter arguments are
 * appended to a synchronized list, and created and serviced remote commands go into two concurrent
 * maps keyed by each command's request UUID, so several threads may add to the same entity.
 */
package com.syrobex.core.eventrecording.lib;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.common.utilities.lib.IdGenerator;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base object for all our entities. Provides ids.
 *
 */
public class TraceableEntityImpl implements TraceableEntity {

	private final UUID mId;
	private final UUID mClassId;
	private final List<EmitterArgument<?>> mValues;
	private final Map<UUID, ProtobufAndMetadata> mCreatedRemoteCommands;
	private final Map<UUID, ProtobufAndMetadata> mServicedRemoteCommands;

	@Inject
	TraceableEntityImpl(IdGenerator idGenerator, @Assisted UUID classId) {
		mId = idGenerator.defaultRandomUuid();
		mClassId = classId;
		// Wrapping the list keeps concurrent addValue calls from corrupting it. Insertion order is
		// kept and duplicates are allowed.
		mValues = Collections.synchronizedList(Lists.newArrayList());
		// Guava's concurrent maps reject null keys and values, so a command whose request UUID is
		// null fails on put.
		mCreatedRemoteCommands = Maps.newConcurrentMap();
		mServicedRemoteCommands = Maps.newConcurrentMap();
	}

	@Override
	public UUID getId() {
		return mId;
	}

	@Override
	public UUID getClassId() {
		return mClassId;
	}

	@Override
	public <T> void addValue(EmitterArgument<T> value) {
		mValues.add(value);
	}

	@Override
	public void addCreatedRemoteCommand(ProtobufAndMetadata command) {
		// A second command with the same request UUID replaces the first, so each UUID maps to
		// only the last command added.
		mCreatedRemoteCommands.put(command.getMetadata().getRequest().getCommandUuid(), command);
	}

	@Override
	public void addServicedRemoteCommand(ProtobufAndMetadata command) {
		mServicedRemoteCommands.put(command.getMetadata().getRequest().getCommandUuid(), command);
	}
}
