package MelvaVo;

/**
 * The layout settings of a viewer that has no layout applied yet (StudyViewUtilities'
 * null layout): the next applied protocol is the viewer's first load.
 */
public interface StudyWindowGrouping extends ProtocolSearchRequest {
}
