package com.evsario.beacon;

import java.io.Serializable;

/**
 * A beacon chosen for a policy: the iBeacon identifiers and a name. The field names are the keys
 * of a policy's "beacon" node. Equal when all four match, since it is used as a map key.
 */
public class SelectedBeacon implements Serializable {

    private String uuid;
    private String name;
    private int major;
    private int minor;

    public SelectedBeacon() {
    }

    public SelectedBeacon(String uuid, String name, int major, int minor) {
        this.uuid = uuid;
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    public String getBeaconUUID() {
        return uuid;
    }

    public String getBeaconName() {
        return name;
    }

    public int getBeaconMajor() {
        return major;
    }

    public int getBeaconMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectedBeacon that = (SelectedBeacon) o;
        return major == that.major && minor == that.minor
                && (uuid == null ? that.uuid == null : uuid.equals(that.uuid))
                && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return 31 * (31 * result + major) + minor;
    }
}
