/*
 * One statement condition, written in JSON as name: {key: [values]}.
 */
package com.a9.cloudsearch.access.util;

import java.util.Collection;

public interface Condition {

	public String getConditionName();
	public String getKey();
	public Collection<String> getValues();
}
