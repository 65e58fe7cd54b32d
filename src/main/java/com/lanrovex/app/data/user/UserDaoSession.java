/*
 * Builds one working set of the eight user-data DAOs over a single database, using the config map
 * that UserDaoMaster supplies. The constructor first clones each config and gives the clone its
 * own identity scope of the requested type. It then creates each DAO with its clone and this
 * session, and finally registers each DAO under its entity class for the base session's generic
 * methods. clear empties those in-memory scopes without touching the database, while delete
 * removes the rows from all eight tables and leaves the tables and scopes' configs in place.
 */
package com.lanrovex.app.data.user;

import android.database.sqlite.SQLiteDatabase;

import com.lanrovex.app.data.user.model.BluetoothData;
import com.lanrovex.app.data.user.model.DayIndicators;
import com.lanrovex.app.data.user.model.DeepReport;
import com.lanrovex.app.data.user.model.EventLog;
import com.lanrovex.app.data.user.model.HealthPlan;
import com.lanrovex.app.data.user.model.Solution;
import com.lanrovex.app.data.user.model.Trend;
import com.lanrovex.app.data.user.model.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class UserDaoSession extends AbstractDaoSession {

    /**
     * These cloned configs keep this session's identity scopes apart from those of other sessions
     * built from the same master.
     */
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig solutionDaoConfig;
    private final DaoConfig healthPlanDaoConfig;
    private final DaoConfig eventLogDaoConfig;
    private final DaoConfig dayIndicatorsDaoConfig;
    private final DaoConfig bluetoothDataDaoConfig;
    private final DaoConfig deepReportDaoConfig;
    private final DaoConfig trendDaoConfig;

    private final UserInfoDao userInfoDao;
    private final SolutionDao solutionDao;
    private final HealthPlanDao healthPlanDao;
    private final EventLogDao eventLogDao;
    private final DayIndicatorsDao dayIndicatorsDao;
    private final BluetoothDataDao bluetoothDataDao;
    private final DeepReportDao deepReportDao;
    private final TrendDao trendDao;

    public UserDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone must come before initIdentityScope. The master's map is shared by every
        // session, and initializing it directly would give all sessions one common cache.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        solutionDaoConfig = daoConfigMap.get(SolutionDao.class).clone();
        solutionDaoConfig.initIdentityScope(type);

        healthPlanDaoConfig = daoConfigMap.get(HealthPlanDao.class).clone();
        healthPlanDaoConfig.initIdentityScope(type);

        eventLogDaoConfig = daoConfigMap.get(EventLogDao.class).clone();
        eventLogDaoConfig.initIdentityScope(type);

        dayIndicatorsDaoConfig = daoConfigMap.get(DayIndicatorsDao.class).clone();
        dayIndicatorsDaoConfig.initIdentityScope(type);

        bluetoothDataDaoConfig = daoConfigMap.get(BluetoothDataDao.class).clone();
        bluetoothDataDaoConfig.initIdentityScope(type);

        deepReportDaoConfig = daoConfigMap.get(DeepReportDao.class).clone();
        deepReportDaoConfig.initIdentityScope(type);

        trendDaoConfig = daoConfigMap.get(TrendDao.class).clone();
        trendDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config is ready, and each receives this session;
        // HealthPlanDao passes it on to the entities it loads.
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        solutionDao = new SolutionDao(solutionDaoConfig, this);
        healthPlanDao = new HealthPlanDao(healthPlanDaoConfig, this);
        eventLogDao = new EventLogDao(eventLogDaoConfig, this);
        dayIndicatorsDao = new DayIndicatorsDao(dayIndicatorsDaoConfig, this);
        bluetoothDataDao = new BluetoothDataDao(bluetoothDataDaoConfig, this);
        deepReportDao = new DeepReportDao(deepReportDaoConfig, this);
        trendDao = new TrendDao(trendDaoConfig, this);

        // Registering lets the base class find the matching DAO from an entity's class, for
        // example when it is handed a HealthPlan object.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Solution.class, solutionDao);
        registerDao(HealthPlan.class, healthPlanDao);
        registerDao(EventLog.class, eventLogDao);
        registerDao(DayIndicators.class, dayIndicatorsDao);
        registerDao(BluetoothData.class, bluetoothDataDao);
        registerDao(DeepReport.class, deepReportDao);
        registerDao(Trend.class, trendDao);
    }
    
    /**
     * This empties only the in-memory caches. Afterwards, loads return fresh objects read from the
     * database, and objects obtained earlier are no longer the cached instances.
     */
    public void clear() {
        userInfoDaoConfig.getIdentityScope().clear();
        solutionDaoConfig.getIdentityScope().clear();
        healthPlanDaoConfig.getIdentityScope().clear();
        eventLogDaoConfig.getIdentityScope().clear();
        dayIndicatorsDaoConfig.getIdentityScope().clear();
        bluetoothDataDaoConfig.getIdentityScope().clear();
        deepReportDaoConfig.getIdentityScope().clear();
        trendDaoConfig.getIdentityScope().clear();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public SolutionDao getSolutionDao() {
        return solutionDao;
    }

    public HealthPlanDao getHealthPlanDao() {
        return healthPlanDao;
    }

    public EventLogDao getEventLogDao() {
        return eventLogDao;
    }

    public DayIndicatorsDao getDayIndicatorsDao() {
        return dayIndicatorsDao;
    }

    public BluetoothDataDao getBluetoothDataDao() {
        return bluetoothDataDao;
    }

    public DeepReportDao getDeepReportDao() {
        return deepReportDao;
    }

    public TrendDao getTrendDao() {
        return trendDao;
    }


    /**
     * Deletes all rows one table at a time in the listed order. The tables themselves, the DAOs
     * and this session stay usable afterwards.
     */
    public void delete() {
        userInfoDao.deleteAll();
        solutionDao.deleteAll();
        healthPlanDao.deleteAll();
        eventLogDao.deleteAll();
        dayIndicatorsDao.deleteAll();
        bluetoothDataDao.deleteAll();
        deepReportDao.deleteAll();
        trendDao.deleteAll();
    }
}
