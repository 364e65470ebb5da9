/*
 * An immutable event from a Viewer that carries a name and an optional FilmBox payload; hasPayload
 * tells whether the payload is null.
 */
package MelvaVo;

import java.util.EventObject;

public class PresentationStateEvent extends EventObject {
	private final String name;
	private final FilmBox payload;

	public PresentationStateEvent(Viewer source, String name, FilmBox payload) {
		super(source);
		this.name = name;
		this.payload = payload;
	}

	public String getName() {
		return name;
	}

	public FilmBox getPayload() {
		return payload;
	}

	public boolean hasPayload() {
		return payload != null;
	}
}
