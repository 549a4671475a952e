/*
 * Converts between policy JSON text and Policy objects for search domain access rules that are
 * built on source-IP conditions. toPolicy parses text, and validate walks each parsed statement,
 * checking its resource through ArnHelper and requiring the wildcard action and the IpAddress
 * source-IP condition. Both buildAccessPolicy overloads drive a JSONBuilder through newPolicy,
 * newStatement and the statement parts, then serialize it. They pass the result through
 * makeAllIpsCollections so that a lone aws:SourceIp string comes out as a JSON array.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Action;
import com.a9.cloudsearch.access.util.ActionImpl;
import com.a9.cloudsearch.access.util.Builder;
import com.a9.cloudsearch.access.util.Condition;
import com.a9.cloudsearch.access.util.ConditionImpl;
import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.JSONBuilder;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.PolicyImpl;
import com.a9.cloudsearch.access.util.PolicyParser;
import com.a9.cloudsearch.access.util.Resource;
import com.a9.cloudsearch.access.util.ResourceImpl;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.access.util.TagNames;
import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ContainerNode;
import org.codehaus.jackson.node.ObjectNode;

public class AccessPolicyHelper {
  private static final Logger logger = Logger.getLogger(AccessPolicyHelper.class);

  public static Policy toPolicy(String policyDocument) throws CSInvalidTypeException {
    // An empty document yields an empty PolicyImpl without parsing. Any failure from PolicyParser,
    // of any exception type, becomes a CSInvalidTypeException whose message carries the cause's
    // text.
    if (policyDocument.equals("")) return new PolicyImpl();

    try {
      return PolicyParser.getPolicy(policyDocument);
    } catch (Exception e) {
      throw new CSInvalidTypeException("Could not parse policy document: " + e);
    }
  }

  // throws if there are unsupported arns or conditions in this policy document
  public static void validate(String policyDocument, String region, String clientId, String domainName)
  throws CSInvalidTypeException {
    // Statements are checked in order and the first failing check throws, so later statements are
    // not examined.
    Policy policy = toPolicy(policyDocument);
    for (Statement statement: policy.getFragments()) {
      String resource = statement.getResource().getValue();
      // A wildcard resource passes; otherwise the ARN's region, client id and domain must equal
      // the arguments, and its service must name a Service constant.
      ArnHelper.validate(resource, region, clientId, domainName);
      ArnHelper.getService(resource);

      String actionValue = statement.getAction().getValue();
      // The action, condition name and condition key are compared exactly, case included, with the
      // same TagNames values that the single-statement buildAccessPolicy writes.
      if (!actionValue.equals(TagNames.WildCard.tagName())) {
        throw new CSInvalidTypeException(
          "Invalid action " + actionValue + ". Should be " + TagNames.WildCard.tagName());
      }

      String conditionName = statement.getCondition().getConditionName();
      if (!conditionName.equals(TagNames.IpAddress.tagName())) {
        throw new CSInvalidTypeException("Invalid condition " + conditionName + ". "
          + TagNames.IpAddress.tagName() + " is the only supported condition.");
      }

      String key = statement.getCondition().getKey();
      if (!key.equals(TagNames.AwsSrcIp.tagName())) {
        throw new CSInvalidTypeException("Invalid condition key " + key + "." 
          + TagNames.AwsSrcIp.tagName() + " is the only supported key.");
      }
    }
	}

  public static String buildAccessPolicy(
  ArnHelper.Service service, 
  String res, 
  Collection<String> ips, 
  Effect effect) throws JsonProcessingException, IOException {
    // All of ips goes into the one IpAddress condition of the single statement, which always gets
    // the wildcard action.
    Builder builder = new JSONBuilder();
    Resource resource = new ResourceImpl(res);
    Condition condition = new ConditionImpl(
      TagNames.IpAddress.tagName(), 
      TagNames.AwsSrcIp.tagName(), 
      ips);
    Action action = new ActionImpl(TagNames.WildCard.tagName());

    builder.newPolicy();
    builder.newStatement();
    builder.addStatementEffect(effect);
    builder.addStatementAction(action); 
    builder.addStatementResource(resource);
    builder.addStatementCondition(condition);

    return makeAllIpsCollections(builder.serialize());
  }

  /** 
    * Build access policy for a list of statements
    */
  public static String buildAccessPolicy(Collection<StatementWrapper> statements)
  throws JsonProcessingException, IOException {
    Builder builder = new JSONBuilder();
    builder.newPolicy();

    // There is one statement per wrapper, in the collection's iteration order, and each carries
    // its own action, effect, resource and IP set.
    for (StatementWrapper s: statements) {
      Resource resource = new ResourceImpl(s.getResource());
      Condition condition = new ConditionImpl(
        TagNames.IpAddress.tagName(),
        TagNames.AwsSrcIp.tagName(), 
        s.getIps());
      Action  action = new ActionImpl(s.getAction());

      builder.newStatement();
      builder.addStatementResource(resource);
      builder.addStatementEffect(s.getEffect());
      builder.addStatementCondition(condition);
      builder.addStatementAction(action);
    }

    return makeAllIpsCollections(builder.serialize());
  }
  
  // Rewrites every single textual aws:SourceIp value as an array holding that IP
  private static String makeAllIpsCollections(String policy) 
  throws JsonProcessingException, IOException { 
    logger.debug("makeAllIpsCollections called with policy: " +  policy);

    ObjectMapper mapper = new ObjectMapper();
    // The serialized text is reparsed into a tree and walked by the literal keys Statement,
    // Condition, IpAddress and aws:SourceIp.
    JsonNode root = mapper.readTree(policy);

    JsonNode stmtArray = root.get("Statement");
    for (JsonNode stmtNode: stmtArray) {
      JsonNode condition = stmtNode.get("Condition");
      JsonNode ipAddress = condition.get("IpAddress");
      JsonNode awsIp = ipAddress.get("aws:SourceIp");
      if (awsIp.isTextual()) {
        ((ContainerNode) ipAddress).removeAll();
        String ip = awsIp.getValueAsText();
        ArrayNode n = ((ObjectNode) ipAddress).putArray("aws:SourceIp"); 
        n.add(ip); 
      }
    }

    StringWriter writer = new StringWriter();
    mapper.writeTree(new JsonFactory().createJsonGenerator(writer), root);
    String policyOut = writer.toString();
    logger.debug("makeAllIpsCollections return policy: " +  policyOut);
    return policyOut;
  }
}
