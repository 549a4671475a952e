/*
 * Read-only condition holder that keeps the given values collection itself rather than a copy, so
 * later changes to that collection show through getValues.
 */
package com.a9.cloudsearch.access.util;

import java.util.Collection;

public class ConditionImpl implements Condition {
	
	public ConditionImpl(String conditionName, String key, Collection<String> values) {
		super();
		this.conditionName = conditionName;
		this.key = key;
		this.values = values;
	}
	
	private String conditionName;
	private String key;
	private Collection<String> values;

	public String getConditionName() {
		return conditionName;
	}
	public String getKey() {
		return key;
	}
	public Collection<String> getValues() {
		return values;
	}
}
