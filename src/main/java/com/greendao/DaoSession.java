/*
 * Owns the single AlfAdsEntityDao of a greenDAO session and registers it, so that generic session
 * operations on AlfAdsEntity reach this DAO.
 */
package com.greendao;

import com.lib.common.entity.AlfAdsEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final AlfAdsEntityDao alfAdsEntityDao;
    private final DaoConfig alfAdsEntityDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must hold an entry for AlfAdsEntityDao; cloning gives this session its own
        // identity scope of the requested type.
        this.alfAdsEntityDaoConfig = daoConfigMap.get(AlfAdsEntityDao.class).clone();
        this.alfAdsEntityDaoConfig.initIdentityScope(type);
        this.alfAdsEntityDao = new AlfAdsEntityDao(this.alfAdsEntityDaoConfig, this);
        registerDao(AlfAdsEntity.class, this.alfAdsEntityDao);
    }

    /**
     * Empties this session's cached AlfAdsEntity instances; the table is not touched.
     */
    public void clear() {
        this.alfAdsEntityDaoConfig.clearIdentityScope();
    }

    public AlfAdsEntityDao getAlfAdsEntityDao() {
        return this.alfAdsEntityDao;
    }
}
