package com.syrobex.datamodels.user;

import java.util.Date;

/**
 * Interface for items that keeps track of the creation and modification of an entity.
 *
 */
public interface ModificationTracked {

  /**
   * @return the creation date
   */
  Date getCreateTime();

  /**
   * @return the modify time
   */
  Date getModifyTime();

  /**
   * @return the description of the application that created the entity
   */
  String getCreateSource();

  /**
   * @return the description of the application that modified the entity
   */
  String getModifySource();

}
