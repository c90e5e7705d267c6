/*
 * For each DAO class in turn, it reads the table's current columns and renames the table to
 * NAME_TEMP. It then calls the DAO's static createTable to build the new shape, copies the shared
 * columns back and drops the temporary table. A table with no columns found is simply created.
 * Columns are taken in the DAO config's order, and only those also in the old table are copied.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * greenDAO schema upgrade that keeps the rows: each DAO's table is copied aside, created again
 * in its new shape, and the columns both shapes share are copied back.
 */
public class DbUtil {

    @SafeVarargs
    public static void migrateTables(SQLiteDatabase sqLiteDatabase, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqLiteDatabase);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            List<String> oldColumns = columnsOf(db, table);
            // Clears any leftover temp table so the rename below cannot clash with it.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            }
            try {
                // createTable is called reflectively as a static method; true asks greenDAO for IF
                // NOT EXISTS, and a missing method is rethrown unchecked.
                daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create table of " + daoClass.getName(), e);
            }
            if (oldColumns.isEmpty()) {
                continue;
            }
            List<String> common = new ArrayList<>();
            for (String column : config.allColumns) {
                // For example, old columns _id and NAME against new _id, NAME and AGE copy only
                // _id and NAME.
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String columns = TextUtils.join(",", common);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still names the columns; any failure, such as a missing
            // table, gives an empty list.
            cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
