/*
 * Maps the Chat entity to the CHAT table for greenDAO: createTable and dropTable manage the
 * schema, bindValues writes the six fields to statement parameters 1 to 6, and readEntity reads
 * them back from cursor columns offset+0 to offset+5. All columns are nullable and there is no
 * primary key, so the key methods return null or false: nothing is written back after an insert
 * and hasKey is false for every entity. Properties, the CREATE statement, both bindValues
 * overloads and both readEntity methods share one column order and must change together.
 */
package com.s10.camera.for_.galaxy.s10.bean.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.s10.camera.for_.galaxy.s10.bean.Chat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CHAT".
 */
public class ChatDao extends AbstractDao<Chat, Void> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal equals the cursor offset and is one less than the bind index.
         */
        public final static Property Id = new Property(0, Float.class, "id", false, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Role = new Property(3, Integer.class, "role", false, "ROLE");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property ChatFail = new Property(5, Boolean.class, "chatFail", false, "CHAT_FAIL");
    }


    public ChatDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS "CHAT" (", so
        // calling it on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared PRIMARY KEY, which matches the Void key type of this DAO.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" + //
                "\"ID\" REAL," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"CONTENT\" TEXT," + // 2: content
                "\"ROLE\" INTEGER," + // 3: role
                "\"TIME\" TEXT," + // 4: time
                "\"CHAT_FAIL\" INTEGER);"); // 5: chatFail
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chat entity) {
        // Clearing first stops a reused statement from keeping a previous entity's value; fields
        // skipped below because they are null are left unbound and so stored as NULL.
        stmt.clearBindings();
 
        Float id = entity.getId();
        if (id != null) {
            // The Float id is widened to double for the REAL column.
            stmt.bindDouble(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(4, role);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            // Booleans are stored as 1 or 0 in an INTEGER column; null stays NULL.
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chat entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must stay identical.
        stmt.clearBindings();
 
        Float id = entity.getId();
        if (id != null) {
            stmt.bindDouble(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(4, role);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
 
        Boolean chatFail = entity.getChatFail();
        if (chatFail != null) {
            stmt.bindLong(6, chatFail ? 1L: 0L);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so no key is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so null fields survive the round trip; chatFail
        // is true for any non-zero value, e.g. 1 gives true, 0 false and NULL null.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // role
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // chatFail
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getFloat(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChatFail(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Chat entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Chat entity) {
        // Entities carry no key, so null is returned for all of them.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Chat entity) {
        // Without a key column no entity can report having a key.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that Chat rows may be updated.
        return true;
    }
    
}
