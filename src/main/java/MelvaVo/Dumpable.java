package MelvaVo;

import java.io.PrintStream;

/**
 * A component that can write its state to a debug dump, indented by the given depth.
 */
public interface Dumpable
{
    void dump(PrintStream out, int indent);
}
