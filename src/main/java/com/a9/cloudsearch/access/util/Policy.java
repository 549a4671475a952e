/*
 * Read access to a policy's id, version and statements.
 */
package com.a9.cloudsearch.access.util;

import java.util.Collection;

public interface Policy {

	public Collection<Statement> getFragments();
	public String getId();
	public String getVersion();
}
