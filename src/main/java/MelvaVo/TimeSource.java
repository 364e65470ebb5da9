/*
 * Supplies a time and a timestamp that defaults to the same value; ZERO returns 0 for both.
 */
package MelvaVo;

public interface TimeSource
{
    public static final TimeSource ZERO = new TimeSource() {
        @Override
        public long getTime() {
            return 0L;
        }

        @Override
        public long getTimestamp() {
            return 0L;
        }
    };
    
    long getTime();

    default long getTimestamp() {
        return getTime();
    }
}
