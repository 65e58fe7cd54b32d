/*
 * Holds one health plan for a user as nullable boxed values: body figures, a time span,
 * bookkeeping timestamps and a free-form detail string. MainFragment.getTargetValue selects plans
 * whose uid equals the logged-in user's id. It then parses the detail of the last one as JSON to
 * get daily targets. The empty __setDaoSession lets a session attach the entity without this
 * object keeping a reference.
 */
package com.lanrovex.app.data.user.model;

import com.lanrovex.app.data.user.UserDaoSession;

public class HealthPlan {

    private Long id;
    /**
     * Integer user key; MainFragment matches it against the logged-in user's userId through
     * HealthPlanDao.Properties.Uid.
     */
    private Integer uid;
    private Integer height;
    private Integer weight;
    /**
     * Kept as text and never computed from height and weight here, so nothing keeps it in step
     * with them.
     */
    private String bmi;
    private Long begin_time;
    private Long end_time;
    private Long time_duration;
    private Long create_time;
    private Long update_time;
    /**
     * MainFragment reads this as a JSON object with food_target, sport_target and sleep_target. An
     * empty value or unparsable text leaves that fragment's defaults in place.
     */
    private String detail;
    private Integer state;

    public HealthPlan() {
    }

    /**
     * Twelve arguments in field declaration order. Swapping two of the same type, such as
     * begin_time and end_time, still compiles but stores them in the wrong fields.
     */
    public HealthPlan(Long id, Integer uid, Integer height, Integer weight, String bmi, Long begin_time, Long end_time, Long time_duration, Long create_time, Long update_time, String detail, Integer state) {
        this.id = id;
        this.uid = uid;
        this.height = height;
        this.weight = weight;
        this.bmi = bmi;
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.time_duration = time_duration;
        this.create_time = create_time;
        this.update_time = update_time;
        this.detail = detail;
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

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public Long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(Long begin_time) {
        this.begin_time = begin_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Long end_time) {
        this.end_time = end_time;
    }

    public Long getTime_duration() {
        return time_duration;
    }

    public void setTime_duration(Long time_duration) {
        this.time_duration = time_duration;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
