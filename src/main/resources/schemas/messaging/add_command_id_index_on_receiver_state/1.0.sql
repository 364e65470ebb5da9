CREATE INDEX {0} command_id_on_receiver_state ON message_bus.message_list ( command_id, receiver_state );
