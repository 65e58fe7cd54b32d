/*
 * Sets up the user-data greenDAO database. It creates and drops the eight tables, and it registers
 * their DAO classes so that each one gets a config in daoConfigMap. It then builds UserDaoSession
 * objects over that map. One static session is cached: the first call to either getter opens the
 * database and creates it, and later calls return it unchanged until resetDaoSession clears it.
 * OpenHelper creates every table for a new database file, and DevOpenHelper drops and rebuilds
 * them when SCHEMA_VERSION rises.
 */
package com.lanrovex.app.data.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanrovex.app.data.model.UserInfo;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class UserDaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to SQLiteOpenHelper. Raising it makes DevOpenHelper.onUpgrade run on
     * existing databases, which discards every stored row.
     */
    public static final int SCHEMA_VERSION = 1;
    public static final String DEFAULT_DATABASE_NAME = "inHealth-user-db";
    /**
     * Both getDefaultDaoSession and getDefaultDaoSessionForUser share this field, so whichever
     * runs first decides which database file the cached session uses.
     */
    private static UserDaoSession defaultDaoSession;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, each of these calls fails if its table is already present;
        // OpenHelper.onCreate uses false.
        UserInfoDao.createTable(db, ifNotExists);
        SolutionDao.createTable(db, ifNotExists);
        HealthPlanDao.createTable(db, ifNotExists);
        EventLogDao.createTable(db, ifNotExists);
        DayIndicatorsDao.createTable(db, ifNotExists);
        BluetoothDataDao.createTable(db, ifNotExists);
        DeepReportDao.createTable(db, ifNotExists);
        TrendDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserInfoDao.dropTable(db, ifExists);
        SolutionDao.dropTable(db, ifExists);
        HealthPlanDao.dropTable(db, ifExists);
        EventLogDao.dropTable(db, ifExists);
        DayIndicatorsDao.dropTable(db, ifExists);
        BluetoothDataDao.dropTable(db, ifExists);
        DeepReportDao.dropTable(db, ifExists);
        TrendDao.dropTable(db, ifExists);
    }

    public UserDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap. UserDaoSession looks up all
        // eight by class, and its lookup would fail for any class not registered here.
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(SolutionDao.class);
        registerDaoClass(HealthPlanDao.class);
        registerDaoClass(EventLogDao.class);
        registerDaoClass(DayIndicatorsDao.class);
        registerDaoClass(BluetoothDataDao.class);
        registerDaoClass(DeepReportDao.class);
        registerDaoClass(TrendDao.class);
    }
    
    @Override
    public UserDaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice through one session
        // returns the same object.
        return new UserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public UserDaoSession newSession(IdentityScopeType type) {
        return new UserDaoSession(db, type, daoConfigMap);
    }

    private static UserDaoSession getDefaultDaoSession(Context context) {
        if (defaultDaoSession == null) {
            DevOpenHelper helper = new DevOpenHelper(context.getApplicationContext(), DEFAULT_DATABASE_NAME, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            UserDaoMaster daoMaster = new UserDaoMaster(db);
            defaultDaoSession = daoMaster.newSession();
        }
        return defaultDaoSession;
    }

    /** Opens a database named after the logged-in user's id and caches its session. */
    public static UserDaoSession getDefaultDaoSessionForUser(Context context) {
        // This only checks for null. A session already cached, whether for another user or from
        // getDefaultDaoSession, is returned as it is, so resetDaoSession has to run before
        // switching users. For example, a userId of 7 produces the file name inHealth-user-db_7.
        if (defaultDaoSession == null) {
            DevOpenHelper helper = new DevOpenHelper(context.getApplicationContext(),
                    DEFAULT_DATABASE_NAME + "_" + UserInfo.loginUser.userId, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            UserDaoMaster daoMaster = new UserDaoMaster(db);
            defaultDaoSession = daoMaster.newSession();
        }
        return defaultDaoSession;
    }

    public static void resetDaoSession() {
        // This only drops the cached reference. The next getter call then builds a new helper,
        // master and session.
        defaultDaoSession = null;
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            UserDaoMaster.dropAllTables(db, true);
            // The tables were just dropped, so onCreate can create them with ifNotExists false
            // without failing.
            onCreate(db);
        }
    }

    public abstract static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            UserDaoMaster.createAllTables(db, false);
        }
    }

}
