// Stand-in for the Fast framework's single-record SQLite access (served by no registry): the table
// access of DbModel plus findWhere, the first matching row.
package Fast.SQLite;

import android.content.Context;

import java.util.List;

public class DataModel<T> extends DbModel<T> {
    public DataModel(Context context) { super(context); }

    /** The first row matching the where clause, or null. */
    public T findWhere(String where) {
        List<T> list = where(where);
        return list.isEmpty() ? null : list.get(0);
    }
}
