/*
 * Policy data holder whose statement collection can grow through addFragment.
 */
package com.a9.cloudsearch.access.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;

public class PolicyImpl implements Policy, Serializable {

    private static final long serialVersionUID = 5796415119122236016L;
    private Collection<Statement> fragments;
	private String id;
	private String version;
	
	
	public PolicyImpl() {
		super();
		// LinkedHashSet keeps statements in insertion order; because StatementImpl does not
		// override equals, it ignores only re-adds of the same object.
		this.fragments = new LinkedHashSet<Statement>();
		this.id = "";
        this.version = AccessPolicyConstants.POLICY_DEFAULT_VERSION;
	}

    public PolicyImpl(String id, String version, Collection<Statement> fragments) {
        super();
		// Stores the given collection itself, so addFragment writes into it; PolicyParser passes
		// an ArrayList, which keeps duplicates.
		this.fragments = fragments;
		this.id = id;
		this.version = version;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public Collection<Statement> getFragments() {
		return fragments;
	}
	public String getId() {
		return id;
	}
	public String getVersion() {
		return version;
	}
	
	public void addFragment(Statement statement) {
		this.fragments.add(statement);
	}

}
