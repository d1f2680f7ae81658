/*
 * Lazily opens one greenDAO database on the first getInstance call, using the application context,
 * and gives every caller the same DaoSession built on its writable connection.
 */
package com.lib.common.db;

import com.greendao.DaoMaster;
import com.greendao.DaoSession;
import com.lib.common.AlfApplication;

/**
 * 数据库（greenDAO）：第一次使用时在应用上下文中打开
 */
public class DbHelper {

    private static final String DB_NAME = "alf_db";

    private static DbHelper instance;

    private final DaoSession daoSession;

    private DbHelper() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AlfApplication.getAppContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * synchronized so two threads making the first call at once cannot each open the database.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
