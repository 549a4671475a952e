/*
 * Holds one policy statement's resource, action, effect and a HashSet of its IPs, built from a
 * parsed Statement or from separate values. add and remove merge or subtract another wrapper's
 * IPs. They only accept a wrapper whose action and resource match this one ignoring case and whose
 * effect is the same.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.Statement;

import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;

/** Wrapper for AmazonCloudSearch policy framework. For convenience, and allows statements to be replaced
  * or modified in new policy documents without losing track of original statement.
  */
public final class StatementWrapper {
  private static Logger log = Logger.getLogger(StatementWrapper.class);
  private String resource;
  private String action;
  private Effect effect;
  private Collection<String> ips;

  public StatementWrapper(Statement statement) {
    this.resource = statement.getResource().getValue();
    this.action = statement.getAction().getValue();
    this.effect = statement.getEffect();
    // The condition values are copied into a HashSet, which drops duplicates and loses their
    // order.
    this.ips = new HashSet(statement.getCondition().getValues()); 
  }

  public StatementWrapper(String resource, String action, Effect effect, Collection<String> ips) {
    this.resource = resource;
    this.action = action;
    this.effect = effect;
    // A null ips gives an empty set; otherwise the values are copied, so add and remove never
    // change the caller's collection.
    if (ips == null)
      this.ips = new HashSet();
    else 
      this.ips = new HashSet(ips);
  }

  public boolean hasIp(String ip) {
    return this.ips.contains(ip);
  }

  public boolean equalsIgnoreIps(StatementWrapper stmt) {
    return stmt.action.equalsIgnoreCase(this.action) &&
       stmt.effect == this.effect &&
       stmt.resource.equalsIgnoreCase(this.resource);
  }

  public void add(StatementWrapper stmt) {
    // The null check comes first because equalsIgnoreIps reads stmt's fields directly.
    if (stmt == null || !equalsIgnoreIps(stmt))
      throw new IllegalArgumentException("Mismatched Statements, can't add.");
    
    Collection<String> ips = stmt.getIps();
    for (String ip: ips)
      this.ips.add(ip);
  }

  public void remove(StatementWrapper stmt) {
    if (stmt == null || !equalsIgnoreIps(stmt))
      throw new IllegalArgumentException("Mismatched Statements, can't remove.");
    
    Collection<String> ips = stmt.getIps();
    for (String ip: ips)
      this.ips.remove(ip);
  }

  public String getResource() { return resource; }

  public String getAction() { return action; }

  public Effect getEffect() { return effect; }

  /**
   * Returns the field itself, so changes through it alter this wrapper's IPs.
   */
  public Collection<String> getIps() { return ips; }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[StatementWrapper] Resource: (").append(resource).append(")")
      .append(" Action: ").append(action)
      .append(" Effect: ").append(String.valueOf(effect))
      .append(" IPs: (");
    Object [] ipsArray = ips.toArray();
    int ipsSize = ipsArray.length;
    for (int i = 0; i < ipsSize; i++){
      sb.append(ipsArray[i].toString());
      if (i != (ipsSize - 1)){
        sb.append(", ");
      }
    }
    sb.append(")");
    return sb.toString();
  }
}
