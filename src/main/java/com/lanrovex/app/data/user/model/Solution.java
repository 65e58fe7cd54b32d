/*
 * Holds one nullable Long id, set through the constructor or setId.
 */
package com.lanrovex.app.data.user.model;

public class Solution {

    private Long id;

    public Solution() {
    }

    public Solution(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
