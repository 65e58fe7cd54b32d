/*
 * Holds one nullable Long id, set through either constructor or the setter.
 */
package com.lanrovex.app.data.user.model;

public class BluetoothData {

    private Long id;

    public BluetoothData() {
    }

    public BluetoothData(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
