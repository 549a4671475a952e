/*
 * Formats and checks ARNs of the form arn:aws:cs:region:client-id:service/domain. getArn fills in
 * the format. validate matches the pattern and compares the parts with the expected region, client
 * id and domain. getService extracts the service part as a Service constant.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSInvalidTypeException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArnHelper {
  public static enum Service {
    doc, search
  }

  private static final String arnFormat = "arn:aws:cs:%s:%s:%s/%s"; 
  /**
   * The groups are greedy, so extra colons land in the region: arn:aws:cs:a:b:c:d/e gives region
   * a:b, client id c, service d and domain e.
   */
  private static final Pattern arnPattern = Pattern.compile("arn:aws:cs:(.*):(.*):(.*)/(.*)");

  public static final String getArn(String region, String clientId, String domainName, Service service) {
    // The service goes before the slash and the domain after it, so (us-east-1, 123, mydomain,
    // doc) gives arn:aws:cs:us-east-1:123:doc/mydomain.
    return String.format(arnFormat, region, clientId, service, domainName);
  }

  public static final String getArn(String region, String clientId, String domainName, String operation) {
    return String.format(arnFormat, region, clientId, operation, domainName);
  }

  public static void validate(String arn, String region, String clientId, String domainName) 
  throws CSInvalidTypeException {
    // wild cards are supported, so just return in that case
    if (arn.equals("*")) return;

    // match skeleton
    Matcher m = arnPattern.matcher(arn);
    if (!m.matches())
      throw new CSInvalidTypeException("The arn " + arn + " does not match regex " + arnPattern.pattern());

    // match region, client id, and domain
    validateArnSubstring(arn, "region", m.group(1), region);
    validateArnSubstring(arn, "client-id",  m.group(2), clientId);
    validateArnSubstring(arn, "domain name", m.group(4), domainName);

    // check that the service is a proper enum
    String service = m.group(3);
    try { 
      // Enum.valueOf is case-sensitive, so only the exact names doc and search pass.
      Enum.valueOf(Service.class, service);
    } catch (IllegalArgumentException e) {
      throw new CSInvalidTypeException(
        "Invalid service " + service + " in arn " + arn + ". Expected one of: " + ArnHelper.getServices());
    }
  }

  /** can return null if arn is only wild cards */
  public static Service getService(String arn) {
    if (arn.equals("*")) return null;
    Matcher m = arnPattern.matcher(arn);
    if (!m.matches()) return null; // if we get here and arn doesn't match, something went wrong in validate
    String service = m.group(3);
    // If a matching ARN's service part is not a Service name, valueOf throws
    // IllegalArgumentException.
    return Enum.valueOf(Service.class, service);
  }

  private static void validateArnSubstring(
  String arn, 
  String substringType, 
  String received, 
  String expected) 
  throws CSInvalidTypeException {
    if (!received.equals(expected))
      throw new CSInvalidTypeException(
        "Invalid " + substringType + " " + received + " in arn " + arn + ". Expected: " + expected);
  }

  public static final List<String> getServices() {
    List<String> services = new LinkedList<String>();
    for (Service service: Service.values())
      services.add(service.toString());
    return services;
  }
}
