/*
 * Holds a Bluetooth device's serial code, name, address and BluetoothDevice handle, and carries it
 * two ways. Through Android Parcels, the Parcel constructor and CREATOR rebuild what writeToParcel
 * wrote. Through ValueStorage as JSON, save writes under the device address and loadBlueToothModel
 * reads back by key. The JSON round trip keeps only the three strings, so a loaded model has no
 * device handle.
 */
package com.lanrovex.app.data.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wjq.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothModel implements Parcelable {
    public String snCode;
    public String deviceName;
    public String deviceAddress;
    public BluetoothDevice device;

    public BlueToothModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every value into the wrong field.
     */
    public BlueToothModel(Parcel model) {
        this.snCode = model.readString();
        this.deviceName = model.readString();
        this.deviceAddress = model.readString();
        this.device = model.readParcelable(ClassLoader.getSystemClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snCode);
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeParcelable(device, flags);
    }

    public void save() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceName", deviceName);
            json.put("snCode", snCode);
            json.put("deviceAddress", deviceAddress);
            // The storage key is deviceAddress, so loadBlueToothModel must be given that address
            // to find this entry; a null value makes JSONObject.put leave its key out, which is
            // why deviceName is read only when present.
            ValueStorage.put(deviceAddress, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static BlueToothModel loadBlueToothModel(String key) {
        BlueToothModel bluetoothMode = new BlueToothModel();
        String jsonStr = ValueStorage.getString(key);
        // A missing or empty entry returns a model with every field null rather than null itself;
        // on a JSON error, fields read before the failing key keep their values.
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject json;
            try {
                bluetoothMode = new BlueToothModel();
                json = new JSONObject(jsonStr);
                bluetoothMode.deviceAddress = json.getString("deviceAddress");
                bluetoothMode.snCode = json.getString("snCode");
                if (json.has("deviceName")){
                    bluetoothMode.deviceName = json.getString("deviceName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bluetoothMode;
    }

    public static final Creator<BlueToothModel> CREATOR = new Creator<BlueToothModel>() {
        public BlueToothModel createFromParcel(Parcel in) {
            return new BlueToothModel(in);
        }

        public BlueToothModel[] newArray(int size) {
            return new BlueToothModel[size];
        }
    };
}
