/*
 * Collects statements into a PolicyImpl and writes it as JSON text with Jackson. newPolicy resets
 * all state and gives the policy a random UUID id and the default version. Each newStatement files
 * the open statement into the policy and opens the next one with Sid 1, 2, 3 and so on, and the
 * add methods fill in the open statement. serialize files the last statement and writes Version,
 * Id and the Statement array. newPolicy must come before serialize, and before newStatement if the
 * statements are to be kept.
 */
package com.a9.cloudsearch.access.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;

public class JSONBuilder implements Builder {
	private static final Log log = LogFactory.getLog(JSONBuilder.class);
	
	
	/**
	 * Next Sid number; newPolicy resets it to 1.
	 */
	private int stmtId;
	private JsonFactory jsonFactory = new JsonFactory();
	/**
	 * Statement currently being filled; it is null until newStatement and again after it is filed,
	 * so every add method needs a preceding newStatement.
	 */
	protected StatementImpl currentStmt;
	private PolicyImpl policy;

	public void addStatementAction(Action action) {
		currentStmt.setAction(action);
	}

	public void addStatementCondition(Condition condition) {
		currentStmt.setCondition(condition);
	}

	public void addStatementResource(Resource resource) {
		currentStmt.setResource(resource);
	}

	public void addStatementEffect(Effect effect) {
		currentStmt.setEffect(effect);
	}

	public void newPolicy() {
		clearBuilder();
		policy = new PolicyImpl();
		policy.setId(UUID.randomUUID().toString());
        policy.setVersion(AccessPolicyConstants.POLICY_DEFAULT_VERSION);
		stmtId = 1;
	}

	public void newStatement() {
		// finalize current
		finalizeCurrentStatement();
		currentStmt = new StatementImpl();
		currentStmt.setStatementId(Integer.toString(stmtId));
		++stmtId;
	}

	public String serialize() throws IOException {
		// Files the open statement so it appears in the output; a second serialize with no new
		// statement writes the same policy again.
		finalizeCurrentStatement();
		StringWriter writer = new StringWriter();
		if(log.isDebugEnabled())log.debug("Constructing a new JSON policy");
		JsonGenerator generator = this.jsonFactory.createJsonGenerator(writer);
		generator.writeStartObject();
		{
			generator.writeFieldName(TagNames.Version.tagName()); 
			generator.writeString(policy.getVersion());
			
			if (log.isDebugEnabled()) {
				log.debug("Wrote version: " + policy.getVersion());
			}
			
			generator.writeFieldName(TagNames.Id.tagName()); 
			generator.writeString(policy.getId());
			
			if (log.isDebugEnabled()) {
				log.debug("Wrote version: " + policy.getId());
			}

			generator.writeFieldName(TagNames.Statement.tagName());
			generator.writeStartArray();
			{
				// Statements come out in the order they were added because PolicyImpl's no-arg
				// constructor stores them in a LinkedHashSet.
				for (Statement s : policy.getFragments()) {
					if(log.isDebugEnabled())log.debug("Writing statement: " + s);
					addStatement(generator, s);
				}
			}
			generator.writeEndArray();
		}
		generator.writeEndObject();
		generator.close();
		if(log.isDebugEnabled())log.debug("Finished writing policy");
		return writer.toString();
	}

	private void clearBuilder() {
		this.policy = null;
		this.currentStmt = null;
	}

	protected void finalizeCurrentStatement() {
		// Without a policy the statement is discarded rather than stored.
		if (currentStmt != null && policy != null)
			policy.addFragment(currentStmt);
		currentStmt = null;
	}

	/**
	 * Writes one statement object; each statement must have its effect, action, resource and
	 * condition set, because every getter result is dereferenced.
	 */
	private void addStatement(JsonGenerator generator, Statement s) throws JsonGenerationException, IOException {
		generator.writeStartObject();
		{
			generator.writeFieldName(TagNames.Sid.tagName()); generator.writeString(s.getStatementId());
			generator.writeFieldName(TagNames.Effect.tagName()); generator.writeString(s.getEffect().name());
			if(log.isDebugEnabled()) log.debug("Adding Effect: " + s.getEffect().name());
			generator.writeFieldName(TagNames.Action.tagName()); generator.writeString(s.getAction().getValue());
			generator.writeFieldName(TagNames.Resource.tagName()); generator.writeString(s.getResource().getValue());
			if(log.isDebugEnabled())log.debug("Adding conditions");
			addConditions(generator, s);
			
			
			
		}
		generator.writeEndObject();
		
	}

	/**
	 * Produces Condition: {name: {key: [values]}}, for example {"IpAddress": {"aws:SourceIp":
	 * [...]}} when the condition uses those TagNames.
	 */
	private void addConditions(JsonGenerator generator, Statement s) throws JsonGenerationException, IOException {
		generator.writeFieldName(TagNames.Condition.tagName());
		generator.writeStartObject();
		{
			generator.writeFieldName(s.getCondition().getConditionName());
			generator.writeStartObject();
			{
				generator.writeFieldName(s.getCondition().getKey());
				generator.writeStartArray();
				{
					Set<Object> valuesSet = new HashSet<>();
					// write each distinct value once
					for (String value : s.getCondition().getValues()) {
						if (!valuesSet.contains(value)) {
							valuesSet.add(value);
							generator.writeString(value.toString());
						}
					}
				}
				generator.writeEndArray();
			}
			generator.writeEndObject();
		}
		generator.writeEndObject();

	}
}
