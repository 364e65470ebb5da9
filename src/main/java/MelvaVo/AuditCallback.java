package MelvaVo;

/**
 * Records an audit entry for one exported series.
 */
public interface AuditCallback {

    /**
     * One call records one audit entry for the named series.
     */
    void audit(String series);
}
