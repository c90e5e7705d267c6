/*
 * Per-session holder of the ChatDao. It clones the master's config so that identity scopes stay
 * per session, and registers the DAO under the Chat entity class.
 */
package com.s10.camera.for_.galaxy.s10.bean.dao;

import com.s10.camera.for_.galaxy.s10.bean.Chat;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the session's DAO objects.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatDaoConfig;

    private final ChatDao chatDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A clone is taken so that this session's identity scope does not share cached entities
        // with other sessions built from the same map.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        chatDao = new ChatDao(chatDaoConfig, this);

        // Maps the Chat class to its DAO so that the session's generic entity methods can find it.
        registerDao(Chat.class, chatDao);
    }

    public void clear() {
        // Empties the cache of loaded Chat objects, so later reads load fresh objects from the
        // database.
        chatDaoConfig.clearIdentityScope();
    }

    public ChatDao getChatDao() {
        return chatDao;
    }
}
