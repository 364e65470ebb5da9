/*
 * The two CAD mark styles that ReportIndex maps to different mark factories.
 */
package MelvaVo;

public enum MarkStyle
{
    RIGHT_ON,
    PEER_VIEW
}
