CREATE INDEX {0} command_id_idx ON message_bus.message_list ( command_id );
