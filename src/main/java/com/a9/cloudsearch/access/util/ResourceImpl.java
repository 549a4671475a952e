/*
 * Mutable holder for one resource string, read by getValue and replaceable with setValue.
 */
package com.a9.cloudsearch.access.util;

public class ResourceImpl implements Resource {
	
	public void setValue(String resource) {
		this.resource = resource;
	}

	private String resource;

	public ResourceImpl(String resource) {
		super();
		this.resource = resource;
	}

	public String getValue() {
		return resource;
	}

}
