-- The last local event of the blackboard on each instance id, a scoped identifier (its scope,
-- then its values), by topic and application.
CREATE TABLE message_bus.blackboard_timestamp_processed_event (
    application uuid NOT NULL,
    topic uuid NOT NULL,
    instance_id varchar[] NOT NULL,
    event uuid NOT NULL,
    update_timestamp timestamp with time zone NOT NULL DEFAULT now(),
    PRIMARY KEY ( application, topic, instance_id )
);

-- The rows of a two-dimensional array, one array each.
CREATE OR REPLACE FUNCTION message_bus.reduce_dim( anyarray )
RETURNS SETOF anyarray AS $$
DECLARE
    row_values $1%TYPE;
BEGIN
    IF cardinality( $1 ) = 0 THEN
        RETURN;
    END IF;
    FOREACH row_values SLICE 1 IN ARRAY $1 LOOP
        RETURN NEXT row_values;
    END LOOP;
END;
$$ LANGUAGE plpgsql IMMUTABLE;
