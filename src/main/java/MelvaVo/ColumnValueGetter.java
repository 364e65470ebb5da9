/*
 * Strategy that computes one column's cell value from a DataModel item.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

public interface ColumnValueGetter {

   public Object getValue(DataModel item);
}
