/*
 * Mutable holder for four device identifier strings; each field is filled only by its own setter,
 * is stored as given without checks, and stays null until then.
 */
package ru.ixbevex.Knock.MyFunction;

/** The device identifiers Identify collects. */
public class UUID {
    private String deviceId;
    private String subscriberId;
    private String androidId;
    private String serialnum;

    public UUID() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setSerialnum(String serialnum) {
        this.serialnum = serialnum;
    }
}
