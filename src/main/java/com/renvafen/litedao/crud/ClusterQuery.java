package com.renvafen.litedao.crud;

import android.database.Cursor;

/** A query with conditions: conditions[0] is the WHERE clause, the rest are its arguments. */
public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public int count(Class<?> modelClass) {
        String sql = "SELECT COUNT(*) FROM " + DataSupport.table(modelClass);
        if (conditions.length > 0) sql += " WHERE " + conditions[0];
        Cursor cursor = com.renvafen.litedao.LiteDao.getDatabase().rawQuery(sql, DataSupport.args(conditions));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
