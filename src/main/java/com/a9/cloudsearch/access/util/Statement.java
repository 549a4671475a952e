/*
 * One policy statement: Sid, effect, action, resource and a single condition.
 */
package com.a9.cloudsearch.access.util;

public interface Statement {
	public String getStatementId();
	public Effect getEffect();
	public Action getAction();
	public Resource getResource();
	public Condition getCondition();
}
