/*
 * Defines the connection states as five anonymous subclasses, each mapping the message just
 * handled to the next state. The path runs from UNCONNECTED to ESTABLISHING_CONNECTION and then to
 * ESTABLISHING_REQUEST. From there, any message other than a DICOM request or reply or a
 * disconnect moves on to SERIES_HEADER_TRANSFER and then to DATA_EXCHANGE, which keeps every
 * message. The private constructor stops other classes from declaring new states.
 */
package com.syrobex.lib.j2cprotocol;

public abstract class State {
	public static final State UNCONNECTED = new State("UNCONNECTED") {
		@Override
		public State getNextState(final Message message) {
			// The later constants are read only inside method bodies, which run after class
			// initialisation, so these forward references are already set.
			return ESTABLISHING_CONNECTION;
		}
	};

	public static final State ESTABLISHING_CONNECTION = new State("ESTABLISHING_CONNECTION") {
		@Override
		public State getNextState(final Message message) {
			return ESTABLISHING_REQUEST;
		}
	};

	public static final State ESTABLISHING_REQUEST = new State("ESTABLISHING_REQUEST") {
		@Override
		public State getNextState(final Message message) {
			// DICOM requests/replies and disconnects keep the association in this state
			if (message instanceof DicomRequestMessage || message instanceof DicomReplyMessage) {
				return ESTABLISHING_REQUEST;
			}
			if (message instanceof DisconnectMessage) {
				return ESTABLISHING_REQUEST;
			}
			return SERIES_HEADER_TRANSFER;
		}
	};

	public static final State SERIES_HEADER_TRANSFER = new State("SERIES_HEADER_TRANSFER") {
		@Override
		public State getNextState(final Message message) {
			return DATA_EXCHANGE;
		}
	};

	public static final State DATA_EXCHANGE = new State("DATA_EXCHANGE") {
		@Override
		public State getNextState(final Message message) {
			return DATA_EXCHANGE;
		}
	};

	private final String mState;

	private State(String state) {
		mState = state;
	}

	public abstract State getNextState(final Message message);

	@Override
	public String toString() {
		return mState;
	}
}
