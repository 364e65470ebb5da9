package MelvaVo;

public interface TimeSource
{
    /**
     * A fixed clock that always reports 0.
     */
    public static final TimeSource ZERO = new TimeSource() {
        @Override
        public long getTime() {
            return 0L;
        }
    };
    
    long getTime();
}
