/*
 * Holds one logged event as nullable boxed fields: a creation time, a category id, a provider id,
 * free-text detail and a state code. It has no behaviour beyond accessors over its six fields.
 */
package com.lanrovex.app.data.user.model;

public class EventLog {

    private Long id;
    /**
     * Kept as a Long; this class implies no unit.
     */
    private Long create_time;
    private Integer health_action_cat_id;
    private Integer provider_id;
    private String detail;
    private Integer state;

    public EventLog() {
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order; a null id leaves the record
     * without a key.
     */
    public EventLog(Long id, Long create_time, Integer health_action_cat_id, Integer provider_id, String detail, Integer state) {
        this.id = id;
        this.create_time = create_time;
        this.health_action_cat_id = health_action_cat_id;
        this.provider_id = provider_id;
        this.detail = detail;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Integer getHealth_action_cat_id() {
        return health_action_cat_id;
    }

    public void setHealth_action_cat_id(Integer health_action_cat_id) {
        this.health_action_cat_id = health_action_cat_id;
    }

    public Integer getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(Integer provider_id) {
        this.provider_id = provider_id;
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
