/*
 * Server URL preference bound to the fixed thin-client launch path and a remote URL.
 */
package MelvaVo;

public class ResolutionLauncher extends ServerUrlPreference
{

    public ResolutionLauncher(ProtocolRepository view, String remoteUrl)
    {
        super(view, "/Launch3rdParty/ResolutionMDThinClient", remoteUrl);
    }
}
