/*
 * Statement holder that is either built whole, as PolicyParser does, or built empty and filled
 * through setters, as JSONBuilder does. It does not override equals or hashCode, so collections of
 * statements compare them by object identity.
 */
package com.a9.cloudsearch.access.util;

public class StatementImpl implements Statement {

	public StatementImpl(String stmtId, Effect effect, Action action, Resource resource, Condition condition) {
        super();
        this.stmtId = stmtId;
        this.effect = effect;
        this.action = action;
        this.resource = resource;
        this.condition = condition;
    }

    private Effect effect;
    private Action action;
    private Resource resource;
    private Condition condition;
    /**
     * Kept as text; JSONBuilder stores its counter here as a decimal string.
     */
    private String stmtId;
    /**
     * Leaves every field null, and JSONBuilder needs all of them set before serializing.
     */
    public StatementImpl() {
    }
    public void setStatementId(String stmtId) {
        this.stmtId = stmtId;
    }
    public void setCondition(Condition condition) {
        this.condition = condition;
    }
    public void setAction(Action action) {
        this.action = action;
    }
    public void setEffect(Effect effect) {
        this.effect = effect;
    }
    public void setResource(Resource resource) {
        this.resource = resource;
    }
    @Override
    public Action getAction() {
        return action;
    }
    @Override
    public Condition getCondition() {
        return condition;
    }
    @Override
    public Effect getEffect() {
        return effect;
    }
    @Override
    public Resource getResource() {
        return resource;
    }
    @Override
    public String getStatementId() {
        return stmtId;
    }
}
