package com.evsario.models;

/**
 * One group/subgroup pair a puller member belongs to: key is the group ID and name the subgroup
 * ID. Equal when both match, so a member's list holds each pair once.
 */
public class SubGroupBaseForPuller {

    private String key;
    private String name;

    public SubGroupBaseForPuller(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubGroupBaseForPuller that = (SubGroupBaseForPuller) o;
        return (key == null ? that.key == null : key.equals(that.key))
                && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return 31 * (key != null ? key.hashCode() : 0) + (name != null ? name.hashCode() : 0);
    }
}
