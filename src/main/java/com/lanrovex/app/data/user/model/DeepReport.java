/*
 * Holds one deep report as a greenDAO active entity: a creat_time plus nine String fields
 * (sport_rank through food_suggestion). Values come in through the constructors or setters. Once
 * __setDaoSession has attached a non-null session, delete, update and refresh pass this object to
 * that session's DeepReportDao. Before that, or after a null session, they throw DaoException.
 */
package com.lanrovex.app.data.user.model;

import com.lanrovex.app.data.user.DeepReportDao;
import com.lanrovex.app.data.user.UserDaoSession;

import de.greenrobot.dao.DaoException;

public class DeepReport {

    /**
     * Boxed Long, so it can be null. The one-argument constructor sets only this field and leaves
     * every report field null.
     */
    private Long creat_time;
    /**
     * All following values are kept as Strings, even those named like amounts or counts, so any
     * numeric use needs parsing by the caller.
     */
    private String sport_rank;
    private String energy_daily;
    private String energy_total;
    private String unfinish_days;
    private String energy_max_daily;
    private String sport_report;
    private String sleep_report;
    private String diet_report;
    private String food_suggestion;

    /** Used to resolve relations */
    private transient UserDaoSession daoSession;

    /** Used for active entity operations. */
    private transient DeepReportDao myDao;



    /**
     * Leaves every field null and the entity detached, so delete, update and refresh throw until a
     * session is set.
     */
    public DeepReport() {
    }

    public DeepReport(Long creat_time) {
        this.creat_time = creat_time;
    }

    /**
     * Copies each argument into the field of the same name, in declaration order. Arguments are
     * stored as given, nulls included.
     */
    public DeepReport(Long creat_time, String sport_rank, String energy_daily, String energy_total, String unfinish_days, String energy_max_daily, String sport_report, String sleep_report, String diet_report, String food_suggestion) {
        this.creat_time = creat_time;
        this.sport_rank = sport_rank;
        this.energy_daily = energy_daily;
        this.energy_total = energy_total;
        this.unfinish_days = unfinish_days;
        this.energy_max_daily = energy_max_daily;
        this.sport_report = sport_report;
        this.sleep_report = sleep_report;
        this.diet_report = diet_report;
        this.food_suggestion = food_suggestion;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(UserDaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, which detaches the entity and makes the three active
        // operations below throw.
        myDao = daoSession != null ? daoSession.getDeepReportDao() : null;
    }

    public Long getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(Long creat_time) {
        this.creat_time = creat_time;
    }

    public String getSport_rank() {
        return sport_rank;
    }

    public void setSport_rank(String sport_rank) {
        this.sport_rank = sport_rank;
    }

    public String getEnergy_daily() {
        return energy_daily;
    }

    public void setEnergy_daily(String energy_daily) {
        this.energy_daily = energy_daily;
    }

    public String getEnergy_total() {
        return energy_total;
    }

    public void setEnergy_total(String energy_total) {
        this.energy_total = energy_total;
    }

    public String getUnfinish_days() {
        return unfinish_days;
    }

    public void setUnfinish_days(String unfinish_days) {
        this.unfinish_days = unfinish_days;
    }

    public String getEnergy_max_daily() {
        return energy_max_daily;
    }

    public void setEnergy_max_daily(String energy_max_daily) {
        this.energy_max_daily = energy_max_daily;
    }

    public String getSport_report() {
        return sport_report;
    }

    public void setSport_report(String sport_report) {
        this.sport_report = sport_report;
    }

    public String getSleep_report() {
        return sleep_report;
    }

    public void setSleep_report(String sleep_report) {
        this.sleep_report = sleep_report;
    }

    public String getDiet_report() {
        return diet_report;
    }

    public void setDiet_report(String diet_report) {
        this.diet_report = diet_report;
    }

    public String getFood_suggestion() {
        return food_suggestion;
    }

    public void setFood_suggestion(String food_suggestion) {
        this.food_suggestion = food_suggestion;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Checking myDao first turns a call on a detached entity into a DaoException with a clear
        // message instead of a NullPointerException from the null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the stored values over this object's fields, so changes made through setters and
        // not yet written with update are lost.
        myDao.refresh(this);
    }

}
