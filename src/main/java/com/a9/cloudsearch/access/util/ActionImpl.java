/*
 * Mutable holder for one action string; getValue returns whatever the constructor or setValue last
 * stored, including null.
 */
package com.a9.cloudsearch.access.util;

public class ActionImpl implements Action {

    private String action;

    public ActionImpl(String action) {
        super();
        this.action = action;
    }

    public void setValue(String action) {
        this.action = action;
    }

    public String getValue() {
        return action;
    }
}
