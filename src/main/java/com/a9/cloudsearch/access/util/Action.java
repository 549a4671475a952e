/*
 * Supplies the action string written as a statement's Action field.
 */
package com.a9.cloudsearch.access.util;

public interface Action {
    String getValue();
}
