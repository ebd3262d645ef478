/*
 * Describes one casting target by id, friendly name, description, type and model. Only the model
 * can change after construction. equals compares all five fields null-safely, and hashCode
 * combines the same five fields in the same order, so equal devices always hash alike.
 */
package com.evlazo.android.fokusonlibrary.model;

public class CastingDevice {

    private String deviceId, friendlyName, description, type, deviceModel;

    public CastingDevice(String deviceId, String friendlyName, String description, String type, String deviceModel) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.description = description;
        this.type = type;
        this.deviceModel = deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * The model takes part in equals and hashCode, so changing it on a device already stored in a
     * hash set or map makes later lookups miss it.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CastingDevice that = (CastingDevice) o;

        // Each field check treats two nulls as equal and a null against a non-null as unequal; the
        // first difference returns false.
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        if (friendlyName != null ? !friendlyName.equals(that.friendlyName) : that.friendlyName != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return deviceModel != null ? deviceModel.equals(that.deviceModel) : that.deviceModel == null;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0. Example: id "a" with all other fields null gives 97 × 31⁴ =
        // 89581537.
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (friendlyName != null ? friendlyName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CastingDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", friendlyName='" + friendlyName + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                '}';
    }
}
