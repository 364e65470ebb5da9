/*
 * Writes to or reads from server connection settings; either may throw IOException.
 */
package MelvaVo;

import java.io.IOException;

public interface Serializer {

	void writeTo(ServerConnectionSettings settings) throws IOException;

	void readFrom(ServerConnectionSettings settings)throws IOException;

}
