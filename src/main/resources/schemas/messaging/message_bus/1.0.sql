-- The message bus of a DBMS (version 1.0): the messages that its applications send and receive,
-- and the record of the schema's migrations.
CREATE SCHEMA IF NOT EXISTS message_bus;

CREATE TABLE message_bus.schema_version (
    major_version integer NOT NULL,
    minor_version integer NOT NULL,
    migration_start timestamp with time zone NOT NULL,
    migration_end timestamp with time zone,
    PRIMARY KEY ( major_version, minor_version )
);
INSERT INTO message_bus.schema_version ( major_version, minor_version, migration_start ) VALUES ( 1, 0, now() );

-- One row a message: its sender's state while it is sent, its receiver's state once it is
-- received (1 new, 2 in transit, 3 acked, 4 read, 5 error, 6 in progress).
CREATE TABLE message_bus.message_list (
    id bigserial PRIMARY KEY,
    command_id uuid NOT NULL,
    source_id uuid NOT NULL,
    dest_app_id uuid NOT NULL,
    dest_service_name varchar NOT NULL,
    sender_state integer,
    receiver_state integer,
    create_time timestamp with time zone NOT NULL DEFAULT now(),
    transmit_time timestamp with time zone,
    command_wire_id integer,
    protocol_wire_id integer,
    command_type integer,
    message bytea
);
