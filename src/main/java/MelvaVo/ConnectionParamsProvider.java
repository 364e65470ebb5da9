/*
 * Supplies the connection parameters to use for a given host name.
 */
package MelvaVo;

import com.syrobex.lib.waveletclient.WaveletConnectionParameters;

public abstract interface ConnectionParamsProvider
{
  public abstract WaveletConnectionParameters getConnectionParameters(String hostName);
}
