/*
 * Maps model classes to SQLite tables through reflection. Each operation first calls table, which
 * creates the class's table if it is missing and adds columns for new fields, then reads or writes
 * rows. fields decides which instance fields are stored, and sqlType and values turn them into
 * column values. query, read and newInstance turn rows back into objects. Each object keeps its id
 * after an insert or a query, and save uses it to choose between update and insert. Conditions
 * come as arrays whose first entry is the WHERE clause and whose other entries are the bound
 * arguments.
 */
package com.renvafen.litedao.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvafen.litedao.LiteDao;
import com.renvafen.litedao.util.BaseUtility;
import com.renvafen.litedao.util.DBUtility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Base of the stored models: one table per class, one column per field, plus an autoincrement id.
 * Its own state is transient, as Gson creates and prints these objects too.
 */
public class DataSupport {
    /**
     * Zero until the object is inserted or loaded; because the field is transient, fields leaves
     * it out, and the table gets its own id column.
     */
    private transient long id;

    /** Inserts this object, or updates its row when it was saved or found before. */
    public boolean save() {
        SQLiteDatabase db = LiteDao.getDatabase();
        String table = table(getClass());
        ContentValues values = values(this);
        // If the row with this id is gone, the update changes no rows, and a new row is inserted
        // with a new id.
        if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) return true;
        long rowId = db.insert(table, null, values);
        // insert returns -1 on failure, which leaves the id unchanged and makes save return false.
        if (rowId > 0) id = rowId;
        return rowId > 0;
    }

    /** Updates the rows matching the conditions, or inserts this object when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        // Matching rows are updated, but this object's id is not set from them, so a later save
        // inserts unless the object already had an id.
        int rows = LiteDao.getDatabase().update(table(getClass()), values(this), conditions[0], args(conditions));
        return rows > 0 || save();
    }

    public static <T> T findLast(Class<T> modelClass) {
        // Returns the row with the highest id, or null when the table is empty.
        List<T> list = query(modelClass, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) return query(modelClass, null, null, "id", null);
        // Example: ids {3, 7} give "id IN (?,?)" with the arguments "3" and "7".
        StringBuilder where = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, where.append(')').toString(), args, "id", null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions == null ? new String[0] : conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        boolean any = conditions != null && conditions.length > 0;
        // With no conditions every row is deleted; the number of deleted rows is returned.
        return LiteDao.getDatabase().delete(table(modelClass), any ? conditions[0] : null, any ? args(conditions) : null);
    }

    static String[] args(String[] conditions) {
        // Example: {"name = ?", "Bob"} gives {"Bob"}; a clause alone gives null, meaning no bound
        // arguments.
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The table name of the class, creating the table if it is missing. */
    static String table(Class<?> modelClass) {
        // Example: com.example.Note becomes note; the name is the simple class name in lower case,
        // so two classes with the same simple name share a table.
        String name = BaseUtility.changeCase(DBUtility.getTableNameByClassName(modelClass.getName()));
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
        SQLiteDatabase db = LiteDao.getDatabase();
        db.execSQL(sql.append(')').toString());
        // LIMIT 0 returns no rows, only the column names, which are used to find fields added
        // since the table was made.
        Cursor cursor = db.rawQuery("SELECT * FROM " + name + " LIMIT 0", null);
        List<String> existing;
        try {
            existing = Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
        for (Field f : fields(modelClass)) {
            // Columns are only ever added here, never removed or retyped.
            if (!existing.contains(column(f))) db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + column(f) + ' ' + sqlType(f.getType()));
        }
        return name;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        // Walks from the class up to, but not including, DataSupport, so fields inherited by a
        // model are stored too.
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Fields of types that sqlType does not map are skipped rather than causing an
                // error.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String column(Field f) {
        // Example: a field userName is stored in the column username.
        return BaseUtility.changeCase(f.getName());
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        // Booleans and Dates are stored as INTEGER, as 1 or 0 and as milliseconds since the epoch.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String col = column(f);
                // Floats go through doubleValue and other Numbers through longValue, matching
                // their column types; chars and strings are stored by toString.
                if (v == null) values.putNull(col);
                else if (v instanceof Boolean) values.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Date) values.put(col, ((Date) v).getTime());
                else if (v instanceof Double || v instanceof Float) values.put(col, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(col, ((Number) v).longValue());
                else values.put(col, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        String table = table(modelClass);
        List<Field> fields = fields(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = LiteDao.getDatabase().query(table, null, where, args, null, null, order, limit);
        try {
            while (cursor.moveToNext()) {
                // The model is cast to DataSupport to set its id, so modelClass must extend
                // DataSupport.
                T model = newInstance(modelClass);
                ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(column(f));
                    // A NULL or missing column leaves the field at the value the constructor gave
                    // it.
                    if (index >= 0 && !cursor.isNull(index)) f.set(model, read(cursor, index, f.getType()));
                }
                list.add(model);
            }
        } catch (Exception e) {
            // Reflection and cursor errors are rethrown unchecked, and the cursor is still closed.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        // A char is read back as the first character of its stored text.
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        // Any other type reaching here is Date, the only remaining type that sqlType maps.
        return new Date(c.getLong(i));
    }

    /** Builds a row object through the constructor with the fewest parameters, given 0/false/null. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws Exception {
        Constructor<?> best = null;
        for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
            // Synthetic constructors are skipped; among constructors with the same count the first
            // one found wins.
            if (!c.isSynthetic() && (best == null || c.getParameterTypes().length < best.getParameterTypes().length)) best = c;
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // Reference parameters keep the array's null default; example: a (String, int)
            // constructor gets (null, 0).
            if (t == boolean.class) params[i] = false;
            else if (t == char.class) params[i] = '\0';
            else if (t == long.class) params[i] = 0L;
            else if (t == double.class) params[i] = 0d;
            else if (t == float.class) params[i] = 0f;
            else if (t == short.class) params[i] = (short) 0;
            else if (t == byte.class) params[i] = (byte) 0;
            else if (t == int.class) params[i] = 0;
        }
        // Allows private constructors to be used as well.
        best.setAccessible(true);
        return (T) best.newInstance(params);
    }
}
