/*
 * Serializer whose writeTo and readFrom both do nothing, so no settings are written or read.
 */
package MelvaVo;

import java.io.IOException;

public class NoOpListener implements Serializer {

    @Override
    public void writeTo(ServerConnectionSettings settings) throws IOException { }

    @Override
    public void readFrom(ServerConnectionSettings settings) throws IOException { }

}
