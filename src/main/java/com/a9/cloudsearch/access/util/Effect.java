/*
 * Allow or Deny for a statement; names are written and parsed verbatim.
 */
package com.a9.cloudsearch.access.util;

public enum Effect {
    Deny, Allow;
}
