/*
 * Opens the shared SQLite database, which is not tied to one user, and builds greenDAO sessions
 * over it. The constructor registers the FOOD_SUGGESTION DAO so that newSession can pass its
 * config to every session. getDefaultDaoSession creates the database on the first call and caches
 * one session in a static field for later calls.
 */
package com.lanrovex.app.data.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the common (not per-user) DAOs, schema version 1.
 */
public class CommonDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;
    public static final String DEFAULT_DATABASE_NAME = "inHealth-common-db";
    private static CommonDaoSession defaultDaoSession;

    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FoodSuggestionDao.class);
    }

    @Override
    public CommonDaoSession newSession() {
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }

    public static CommonDaoSession getDefaultDaoSession(Context context) {
        if (defaultDaoSession == null) {
            // The application context keeps the cached helper from holding on to an activity.
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), DEFAULT_DATABASE_NAME, null, SCHEMA_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    FoodSuggestionDao.createTable(db, false);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A version change drops and recreates the table, so stored food suggestions
                    // are lost on upgrade.
                    FoodSuggestionDao.dropTable(db, true);
                    onCreate(db);
                }
            };
            // getWritableDatabase opens or creates the file here, running onCreate on first use.
            defaultDaoSession = new CommonDaoMaster(helper.getWritableDatabase()).newSession();
        }
        return defaultDaoSession;
    }
}
