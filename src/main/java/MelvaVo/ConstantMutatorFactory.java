/*
 * Hands every table model the single EditableRowMutator given at construction. create casts the
 * GenericModel to TableSource, and getMutator ignores that source and returns the stored mutator.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.guiutilities.table.generic.MutatorFactory;

public class ConstantMutatorFactory
  implements MutatorFactory
{
  private final EditableRowMutator mutator;

  public ConstantMutatorFactory(EditableRowMutator mutator)
  {
    this.mutator = mutator;
  }

  public EditableRowMutator getMutator(TableSource source)
  {
    return this.mutator;
  }

  public Mutator create(GenericModel source)
  {
    return getMutator((TableSource) source);
  }
}
