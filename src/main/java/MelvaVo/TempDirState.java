package MelvaVo;

/** Used to determine the state of the temporary directories */
public class TempDirState {
    /**
     * Compared with ==. The private constructor means these three are the only values.
     */
    public static final TempDirState UNSET = new TempDirState();
    public static final TempDirState CREATED = new TempDirState();
    public static final TempDirState DESTROYED = new TempDirState();

    private TempDirState() {
    }
}
