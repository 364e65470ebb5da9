/*
 * Hands out fresh Object tokens as keys of a synchronized WeakHashMap. A token counts until it is
 * released, the pool is cleared, or it is garbage-collected once no longer strongly referenced.
 */
package MelvaVo;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakTokenPool {
	private final Map tokens= Collections.synchronizedMap(new WeakHashMap());

	public Object createToken() {
		Object newToken= new Object();
		tokens.put(newToken, null);
		return newToken;
	}

	public void releaseToken(Object token) {
		tokens.remove(token);
	}

	public boolean isEmpty() {
		return tokens.size() == 0;
	}

	/**
	 * Drops every token, so nothing holds the pixels any more.
	 */
	public void release() {
		tokens.clear();
	}
}
