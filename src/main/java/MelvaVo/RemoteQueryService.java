/*
 * Remote lookup that reports availability and finds studies or series for a string.
 */
package MelvaVo;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface RemoteQueryService {

	boolean isAvailable();

	List findStudies(String song) throws ServiceException;

	List findSeries(String song) throws ServiceException;

}
