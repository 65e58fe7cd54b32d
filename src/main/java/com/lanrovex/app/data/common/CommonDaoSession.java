/*
 * Holds the food suggestion DAO for one session on the common database. The DAO is built from the
 * master's registered config, with the identity scope the caller chose.
 */
package com.lanrovex.app.data.common;

import android.database.sqlite.SQLiteDatabase;

import com.lanrovex.app.data.common.model.FoodSuggestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CommonDaoSession extends AbstractDaoSession {

    private final FoodSuggestionDao foodSuggestionDao;

    public CommonDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloned so that setting this session's identity scope leaves the master's config
        // untouched for later sessions.
        DaoConfig foodSuggestionDaoConfig = daoConfigMap.get(FoodSuggestionDao.class).clone();
        foodSuggestionDaoConfig.initIdentityScope(type);
        foodSuggestionDao = new FoodSuggestionDao(foodSuggestionDaoConfig, this);
        // Registered by entity class so that generic session calls on a FoodSuggestion reach this
        // DAO.
        registerDao(FoodSuggestion.class, foodSuggestionDao);
    }

    public FoodSuggestionDao getFoodSuggestionDao() {
        return foodSuggestionDao;
    }
}
