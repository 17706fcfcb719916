package com.evsario.models.navdrawer;

/**
 * A group as listed in the navigation drawer: its key and its title.
 */
public class Group {

    private String key;
    private String name;

    public Group(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }
}
