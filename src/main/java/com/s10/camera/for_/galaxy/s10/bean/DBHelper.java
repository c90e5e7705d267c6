/*
 * Process-wide singleton around a greenDAO session on the database O2Cam, used to store, list and
 * replace Chat rows. init creates the single instance once. The chat methods reach the DAO through
 * getChatDao, which runs init on demand, while getDaoSession does not and needs init to have run
 * first. Writes are serialized on LOCK_CHAT, while getAllChats takes no lock. Schema upgrades go
 * through DbUtil.migrateTables for the chat table.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.library.application.BaseApplication;
import com.s10.camera.for_.galaxy.s10.bean.dao.ChatDao;
import com.s10.camera.for_.galaxy.s10.bean.dao.DaoMaster;
import com.s10.camera.for_.galaxy.s10.bean.dao.DaoSession;
import com.s10.camera.for_.galaxy.s10.framework.common.util.DbUtil;

import java.util.List;

public class DBHelper {
    private static final String TAG = DBHelper.class.getName();
    private static final String DB_NAME = "O2Cam";
    private DaoSession daoSession;
    private static DBHelper dbInstance;

    private DBHelper(Context context) {
        // The context argument is not used, because the helper is opened with BaseApplication.a().
        // getWritableDatabase opens or creates the file, and runs any upgrade, on the calling
        // thread.
        DaoMaster.OpenHelper helper = new Helper(BaseApplication.a(), DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static void deleteAllChats() {
        synchronized (LOCK_CHAT) {
            // Deletes every Chat row in one statement, while entities already loaded into the
            // session stay attached.
            getChatDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public static List<Chat> getAllChats() {
        return getChatDao().queryBuilder().orderDesc(ChatDao.Properties.Id).list();
    }

    private static ChatDao getChatDao() {
        // isSecurity checks only that the instance and its session exist; when they do not, init
        // runs with BaseApplication.a().
        if (!isSecurity()) {
            init(BaseApplication.a());
        }
        return dbInstance.daoSession.getChatDao();
    }

    public static DaoSession getDaoSession() {
        // Throws NullPointerException if init has never run, since nothing here creates the
        // instance.
        return dbInstance.daoSession;
    }

    public static synchronized void init(Context context) {
        if (null == dbInstance) {
            dbInstance = new DBHelper(context);
        }
    }

    /**
     * Static fields are initialised before any static method runs, so this lock exists even though
     * it is declared below its first use.
     */
    private static final Object LOCK_CHAT = new Object();

    public static void insertChat(Chat chat) {
        synchronized (LOCK_CHAT) {
            getChatDao().insert(chat);
        }
    }

    /**
     * 先清空聊天 然后再把新的插入
     */
    public static void insertChat(List<Chat> chats) {
        synchronized (LOCK_CHAT) {
            // Java monitors are re-entrant, so the nested lock in deleteAllChats does not block.
            // Holding LOCK_CHAT across the delete and the insert keeps other writers from running
            // between the two steps.
            deleteAllChats();
            getChatDao().insertInTx(chats);
        }
    }

    public static boolean isSecurity() {
        return null != dbInstance && null != dbInstance.daoSession;
    }

    private static class Helper extends DaoMaster.DevOpenHelper {
        public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Replaces DevOpenHelper's default upgrade, which drops and recreates the tables, with
            // a migration of the ChatDao table.
            DbUtil.migrateTables(db, ChatDao.class);
        }
    }
}
