/*
 * Supplies the resource string written as a statement's Resource field.
 */
package com.a9.cloudsearch.access.util;

public interface Resource {
	String getValue();
}
