/*
 * Serializable data for one selectable entry: a name, a description, a selected flag and an
 * integer connection state, all public fields set by the single constructor.
 */
package com.evlazo.android.model;

import java.io.Serializable;

public class Item implements Serializable {

    public String name;
    public boolean selected = false;
    public String description;
    /**
     * -1 is only the field default; the constructor always overwrites it.
     */
    public int connectionState = -1;



    public Item(String name, String description, boolean selected, int connectionState) {
        this.name = name;
        this.description = description;
        this.selected = selected;
        this.connectionState = connectionState;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getSelected() {
        return selected;
    }

    public int getConnectionState() { return connectionState; }
}
