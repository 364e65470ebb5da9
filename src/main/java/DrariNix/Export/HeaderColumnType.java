/*
 * Names the two header columns, each carrying a column string, "0" or "1". Each constant passes
 * that string and itself to EnumInstanceMap.register while it is built. getInstance resolves a
 * string through EnumInstanceMap.lookup and turns a null result into
 * InvalidHeaderColumnTypeException. toString also goes through EnumInstanceMap instead of
 * returning the constant name.
 */
package DrariNix.Export;

import com.syrobex.tools.lib.EnumInstanceMap;

public enum HeaderColumnType {
    FIRST_COLUMN("0"),
    SECOND_COLUMN("1");

    private final String mColumn;

    HeaderColumnType(String column) {
        mColumn = column;
        EnumInstanceMap.register(mColumn, this);
    }

    public String getColumn() {
        return mColumn;
    }

    @Override
    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    public static HeaderColumnType getInstance(String name) throws InvalidHeaderColumnTypeException {
        final HeaderColumnType type = (HeaderColumnType)EnumInstanceMap.lookup(HeaderColumnType.class, name);
        if (type == null) {
            throw new InvalidHeaderColumnTypeException("Invalid [" + name + "] column ") {};
        }
        return type;
    }   
}
