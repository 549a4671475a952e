/*
 * Reads policy JSON text back into a PolicyImpl, the reverse of what JSONBuilder writes. Id and
 * Version become null when absent. The Statement field may be an array or a single object. Each
 * statement is rebuilt from its Sid, Effect, Action, Resource and its source IP list, and no other
 * condition is read.
 */
package com.a9.cloudsearch.access.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PolicyParser {
	
	public PolicyParser() {
	}

	public static Policy getPolicy(String policyString) throws JsonProcessingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = mapper.readTree(policyString);
		
		String id = node.get(TagNames.Id.tagName()) == null? null: node.get(TagNames.Id.tagName()).getTextValue();
		String version = node.get(TagNames.Version.tagName()) == null? null:  node.get(TagNames.Version.tagName()).getTextValue();
		
		Collection<Statement> fragments = getAllFragmentsFromStatementsNode(node.get(TagNames.Statement.tagName()));
		
		return new PolicyImpl(id, version, fragments);
		
	}

	private static Collection<Statement> getAllFragmentsFromStatementsNode(
			JsonNode stmtsNode) {
		Collection<Statement> fragmentColln = new ArrayList<Statement>();
		
		// A lone statement object is treated as a one-element list; the Statement field must be
		// present, because a missing field makes this node null.
		if(stmtsNode.isArray()){
			for(JsonNode stmtNode : stmtsNode) {
				fragmentColln.add(getFragmentFromAStatementNode(stmtNode));
			}
		} else {
			fragmentColln.add(getFragmentFromAStatementNode(stmtsNode));
		}
		return fragmentColln;
	}

	private static Statement getFragmentFromAStatementNode(JsonNode stmtNode) {
		String stmtId = stmtNode.get(TagNames.Sid.tagName()) == null? null : stmtNode.get(TagNames.Sid.tagName()).getTextValue();
		// valueOf needs the exact text Allow or Deny; any other text, such as allow, throws
		// IllegalArgumentException.
		Effect effect = Effect.valueOf(stmtNode.get(TagNames.Effect.tagName()).getTextValue());
		
		Action action = new ActionImpl(stmtNode.get(TagNames.Action.tagName()).getTextValue());
		Resource resource = new ResourceImpl(stmtNode.get(TagNames.Resource.tagName()).getTextValue());
		
		// Only Condition, then IpAddress, then aws:SourceIp is read, and all three levels must
		// exist.
		JsonNode awsSrcIps = stmtNode.get(TagNames.Condition.tagName()).get(TagNames.IpAddress.tagName()).get(TagNames.AwsSrcIp.tagName());
		
		Collection<String> colln = new ArrayList<String>();
		
		// The source IP may be one string or an array of strings; either way the values end up in
		// the list.
		if(awsSrcIps.isArray()) {
			for(JsonNode awsSrcIp : awsSrcIps) {
				colln.add(awsSrcIp.getTextValue());
			}
		} else {
			colln.add(awsSrcIps.getTextValue());	
		}
		
		Condition condition = new ConditionImpl(TagNames.IpAddress.tagName(), TagNames.AwsSrcIp.tagName(), colln);
		return new StatementImpl(stmtId, effect, action, resource, condition);
	}

}
