/*
 * Exercises the access-policy helpers end to end. It builds policy JSON with AccessPolicyHelper,
 * reads it back through toPolicy and PolicyParser, and runs validate against one fixed region,
 * client id and domain. It also edits statements through StatementWrapper and checks ARN and
 * IP-range formatting. The policy builder and assertInvalid let each rejection case differ from a
 * valid document in one field only.
 */
package com.a9.cloudsearch.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.access.util.Policy;
import com.a9.cloudsearch.access.util.PolicyParser;
import com.a9.cloudsearch.access.util.Statement;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AccessPolicyTest {
  /**
   * This ARN carries the region "us-east-1", client id "123" and domain "mydomain" that
   * assertInvalid validates against. Changing any one of those parts makes validation fail.
   */
  private static final String ARN = "arn:aws:cs:us-east-1:123:search/mydomain";

  /**
   * Builds a one-statement policy with Sid "1". The condition is spliced in raw, so callers must
   * pass a JSON object for it.
   */
  private static String policy(String effect, String action, String resource, String condition) {
    return "{\"Statement\":[{\"Sid\":\"1\",\"Effect\":\"" + effect + "\",\"Action\":\"" + action
        + "\",\"Resource\":\"" + resource + "\",\"Condition\":" + condition + "}]}";
  }

  /**
   * Passes only if validate throws CSInvalidTypeException. Any other exception propagates and
   * fails the test as an error.
   */
  private static void assertInvalid(String document) {
    try {
      AccessPolicyHelper.validate(document, "us-east-1", "123", "mydomain");
      fail("accepted " + document);
    } catch (CSInvalidTypeException expected) {
    }
  }

  @Test
  public void buildsReadsAndValidatesPolicy() throws Exception {
    String document = AccessPolicyHelper.buildAccessPolicy(
        ArnHelper.Service.search, ARN, Collections.singletonList("1.2.3.4/32"), Effect.Deny);
    assertTrue(document, document.contains("\"Action\":\"*\""));
    assertTrue(document, document.contains("\"aws:SourceIp\":[\"1.2.3.4/32\"]"));

    AccessPolicyHelper.validate(document, "us-east-1", "123", "mydomain");
    Policy policy = AccessPolicyHelper.toPolicy(document);
    // A version is expected in the parsed policy even though buildAccessPolicy takes none as an
    // argument.
    assertEquals("2011-10-11", policy.getVersion());
    Statement statement = policy.getFragments().iterator().next();
    assertEquals("1", statement.getStatementId());
    assertEquals(Effect.Deny, statement.getEffect());
    assertEquals(ARN, statement.getResource().getValue());
    assertEquals(Arrays.asList("1.2.3.4/32"), statement.getCondition().getValues());

    // Here aws:SourceIp is a single string rather than an array, and the resource is "*". The
    // parser is still expected to give a one-element value list and a null Id.
    Policy single = PolicyParser.getPolicy(policy("Allow", "*", "*", "{\"IpAddress\":{\"aws:SourceIp\":\"5.6.7.8\"}}"));
    assertNull(single.getId());
    Statement allow = single.getFragments().iterator().next();
    assertEquals(Effect.Allow, allow.getEffect());
    assertEquals(Arrays.asList("5.6.7.8"), allow.getCondition().getValues());
  }

  @Test
  public void rejectsUnsupportedOrUnparseablePolicies() throws Exception {
    String ip = "{\"IpAddress\":{\"aws:SourceIp\":[\"1.2.3.4\"]}}";
    // Each of these five cases changes one ARN part: region, client id, domain, the service's case
    // ("Search"), or the whole form. Each part must therefore match exactly, with the service
    // compared case-sensitively.
    assertInvalid(policy("Allow", "*", "arn:aws:cs:eu-west-1:123:search/mydomain", ip));
    assertInvalid(policy("Allow", "*", "arn:aws:cs:us-east-1:999:search/mydomain", ip));
    assertInvalid(policy("Allow", "*", "arn:aws:cs:us-east-1:123:search/other", ip));
    assertInvalid(policy("Allow", "*", "arn:aws:cs:us-east-1:123:Search/mydomain", ip));
    assertInvalid(policy("Allow", "*", "not-an-arn", ip));
    // Only "*" is accepted as the action. A named action such as cs:search is rejected, and so is
    // a StringEquals condition in place of IpAddress.
    assertInvalid(policy("Allow", "cs:search", ARN, ip));
    assertInvalid(policy("Allow", "*", ARN, "{\"StringEquals\":{\"aws:SourceIp\":[\"1.2.3.4\"]}}"));
    // Truncated JSON must also come out as CSInvalidTypeException.
    assertInvalid("{\"Statement\": [");
    // An empty string reads as a policy with no statements rather than as an error.
    assertTrue(AccessPolicyHelper.toPolicy("").getFragments().isEmpty());
    // A resource of "*" passes validation for any region, client id and domain.
    AccessPolicyHelper.validate(policy("Allow", "*", "*", ip), "us-east-1", "123", "mydomain");
  }

  @Test
  public void makesAndReadsArns() throws Exception {
    assertEquals(ARN, ArnHelper.getArn("us-east-1", "123", "mydomain", ArnHelper.Service.search));
    // getArn takes either a Service value or a plain service name. Both give
    // arn:aws:cs:region:client:service/domain.
    assertEquals("arn:aws:cs:us-east-1:123:doc/mydomain",
        ArnHelper.getArn("us-east-1", "123", "mydomain", "doc"));
    ArnHelper.validate(ARN, "us-east-1", "123", "mydomain");
    assertEquals(ArnHelper.Service.search, ArnHelper.getService(ARN));
    // "*" is not an ARN, so getService returns null instead of throwing.
    assertNull(ArnHelper.getService("*"));
    assertEquals(Arrays.asList("doc", "search"), ArnHelper.getServices());
  }

  @Test
  public void editsStatementsAndWritesThemBack() throws Exception {
    String document = AccessPolicyHelper.buildAccessPolicy(
        ArnHelper.Service.doc, ARN, Arrays.asList("1.1.1.1", "2.2.2.2"), Effect.Allow);
    StatementWrapper wrapper = new StatementWrapper(
        AccessPolicyHelper.toPolicy(document).getFragments().iterator().next());
    // The upper-cased ARN still matches, so equalsIgnoreIps compares resources without regard to
    // case and ignores the IP lists.
    StatementWrapper other = new StatementWrapper(ARN.toUpperCase(), "*", Effect.Allow, Arrays.asList("3.3.3.3"));
    assertTrue(wrapper.equalsIgnoreIps(other));

    wrapper.add(other);
    wrapper.remove(new StatementWrapper(ARN, "*", Effect.Allow, Arrays.asList("1.1.1.1", "9.9.9.9")));
    assertFalse(wrapper.hasIp("1.1.1.1"));
    assertTrue(wrapper.hasIp("3.3.3.3"));
    assertTrue(wrapper.toString(), wrapper.toString().startsWith(
        "[StatementWrapper] Resource: (" + ARN + ") Action: * Effect: Allow IPs: ("));

    try {
      // A statement with another effect is refused with IllegalArgumentException, even though its
      // resource and action match.
      wrapper.add(new StatementWrapper(ARN, "*", Effect.Deny, null));
      fail("added a statement with another effect");
    } catch (IllegalArgumentException expected) {
    }

    StatementWrapper deny = new StatementWrapper("*", "*", Effect.Deny, Arrays.asList("4.4.4.4"));
    // Statements are written in list order with Sids numbered from 1, so the deny statement gets
    // "2".
    Policy written = AccessPolicyHelper.toPolicy(AccessPolicyHelper.buildAccessPolicy(Arrays.asList(wrapper, deny)));
    List<Statement> statements = (List<Statement>) written.getFragments();
    assertEquals(2, statements.size());
    assertEquals("2", statements.get(1).getStatementId());
    assertEquals(Effect.Deny, statements.get(1).getEffect());
    assertEquals(Arrays.asList("4.4.4.4"), statements.get(1).getCondition().getValues());
    assertEquals(2, statements.get(0).getCondition().getValues().size());
  }

  @Test
  public void checksAndWritesIpRanges() throws Exception {
    assertEquals("10.0.0.0/8", IpFormatter.parse("10.0.0.0/8").toString());
    // Prefix-length and dotted-mask forms are both kept as written; only a bare address gains
    // "/32".
    assertEquals("192.168.1.0/255.255.255.0", IpFormatter.parse("192.168.1.0/255.255.255.0").toString());
    assertEquals("1.2.3.4/32", IpFormatter.parse("1.2.3.4").toString());
    // Null, a host name with or without a prefix, a prefix above 32, and a second slash must all
    // throw CSInvalidArgumentException.
    for (String bad : new String[] {null, "host", "host/8", "1.2.3.4/33", "1.2.3.4/8/1"}) {
      try {
        IpFormatter.parse(bad);
        fail("accepted " + bad);
      } catch (CSInvalidArgumentException expected) {
      }
    }
  }
}
