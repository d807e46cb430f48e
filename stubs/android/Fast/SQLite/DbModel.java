// Stand-in for the Fast framework's SQLite table access (served by no registry): one table per model
// class T (taken from the subclass's generic superclass) in the app's database, a column per public
// field, the @DbKEY field as primary key. Where clauses are used as given; values are bound.
package Fast.SQLite;

import Fast.Activity.BasePage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class DbModel<T> {
    private final Context context;
    private final Class<T> cls;
    private final String table;
    private final List<Field> fields = new ArrayList<Field>();

    @SuppressWarnings("unchecked")
    public DbModel(Context context) {
        this.context = context;
        cls = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        table = "\"" + cls.getName().replaceAll("[^A-Za-z0-9_]", "_") + "\"";
        for (Field f : cls.getFields()) {
            Class<?> t = f.getType();
            boolean stored = t == String.class || t == int.class || t == long.class || t == float.class || t == double.class;
            if (stored && !Modifier.isStatic(f.getModifiers())) fields.add(f);
        }
    }

    private SQLiteDatabase open() {
        BasePage page = BasePage.getInstance();
        String name = (page != null ? page.getConfigAppName() : context.getPackageName()) + ".db";
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER";
            sql.append(i > 0 ? ", " : "").append('"').append(f.getName()).append("\" ").append(type);
            if (f.isAnnotationPresent(DbKEY.class)) sql.append(" PRIMARY KEY");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    /** Inserts the model, replacing the row with the same key. */
    public void save(T model) {
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                cols.append(i > 0 ? ", " : "").append('"').append(f.getName()).append('"');
                marks.append(i > 0 ? ", ?" : "?");
                args[i] = f.get(model);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = open();
        try {
            db.execSQL("INSERT OR REPLACE INTO " + table + " (" + cols + ") VALUES (" + marks + ")", args);
        } finally {
            db.close();
        }
    }

    public void deleteWhere(String where) {
        SQLiteDatabase db = open();
        try {
            db.execSQL("DELETE FROM " + table + " WHERE " + where);
        } finally {
            db.close();
        }
    }

    public List<T> where(String where) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = open();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE " + where, null)) {
            while (c.moveToNext()) {
                T model = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(model, c.getString(i));
                    else if (t == int.class) f.setInt(model, c.getInt(i));
                    else if (t == long.class) f.setLong(model, c.getLong(i));
                    else if (t == float.class) f.setFloat(model, c.getFloat(i));
                    else f.setDouble(model, c.getDouble(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        return list;
    }

    public int getCount() {
        SQLiteDatabase db = open();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
