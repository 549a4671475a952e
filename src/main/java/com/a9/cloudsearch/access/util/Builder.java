/*
 * Assembles a policy step by step: newPolicy first, then newStatement before each statement's add
 * calls, and serialize last to get the text.
 */
package com.a9.cloudsearch.access.util;

import java.io.IOException;

public interface Builder {
	public void addStatementAction(Action action);
	public void addStatementCondition(Condition condition);
	public void addStatementEffect(Effect effect);
	public void addStatementResource(Resource resource);
	public void newPolicy();
	public void newStatement();
	public String serialize() throws IOException;
}
