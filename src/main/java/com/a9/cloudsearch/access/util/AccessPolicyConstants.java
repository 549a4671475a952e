package com.a9.cloudsearch.access.util;

/**
 * Shared policy defaults; both PolicyImpl and JSONBuilder.newPolicy write this version.
 */
public class AccessPolicyConstants {
    /** The version of the policy format written by default. */
    public static final String POLICY_DEFAULT_VERSION = "2011-10-11";
}
