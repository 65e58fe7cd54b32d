/*
 * Plain data object for one FOOD_SUGGESTION row: a nullable id, a content text and a diet type.
 * FoodSuggestionDao fills it through the full constructor or the setters.
 */
package com.lanrovex.app.data.common.model;

public class FoodSuggestion {

    /**
     * Null until an insert, when the DAO copies in the row id.
     */
    private Long id;
    private String content;
    private Integer diet_type;

    public FoodSuggestion() {
    }

    /**
     * The argument order matches the DAO's column order 0, 1, 2.
     */
    public FoodSuggestion(Long id, String content, Integer diet_type) {
        this.id = id;
        this.content = content;
        this.diet_type = diet_type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getDiet_type() {
        return diet_type;
    }

    public void setDiet_type(Integer diet_type) {
        this.diet_type = diet_type;
    }
}
