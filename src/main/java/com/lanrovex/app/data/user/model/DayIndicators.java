/*
 * Holds one record of day-level values as nullable boxed fields, so an absent value stays null
 * rather than zero: sport text, two sleep figures, diet, a timestamp and a state. The fields are
 * public and also have getters and setters, so both routes read and write the same storage.
 */
package com.lanrovex.app.data.user.model;

import com.lanrovex.app.data.user.UserDaoSession;

public class DayIndicators {

    public Long id;
    public String sport;
    public Integer morning_sleep;
    public Integer night_sleep;
    public Integer diet;
    /**
     * Stored as a Long; this class applies no unit or conversion.
     */
    public Long date_time;
    public Integer state;

    public DayIndicators() {
    }

    /**
     * Arguments are assigned in field order, id first; pass null for id to leave it unset.
     */
    public DayIndicators(Long id, String sport, Integer morning_sleep, Integer night_sleep, Integer diet, Long date_time, Integer state) {
        this.id = id;
        this.sport = sport;
        this.morning_sleep = morning_sleep;
        this.night_sleep = night_sleep;
        this.diet = diet;
        this.date_time = date_time;
        this.state = state;
    }

    /** called by greenDAO on attach; no relations or active-entity calls are used. */
    public void __setDaoSession(UserDaoSession daoSession) {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public Integer getMorning_sleep() {
        return morning_sleep;
    }

    public void setMorning_sleep(Integer morning_sleep) {
        this.morning_sleep = morning_sleep;
    }

    public Integer getNight_sleep() {
        return night_sleep;
    }

    public void setNight_sleep(Integer night_sleep) {
        this.night_sleep = night_sleep;
    }

    public Integer getDiet() {
        return diet;
    }

    public void setDiet(Integer diet) {
        this.diet = diet;
    }

    public Long getDate_time() {
        return date_time;
    }

    public void setDate_time(Long date_time) {
        this.date_time = date_time;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
