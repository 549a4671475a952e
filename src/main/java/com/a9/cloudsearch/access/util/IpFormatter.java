/*
 * Checks an IPv4 address, or an address/mask string, and keeps both parts so toString renders them
 * as address/mask. Only the static parse method sets the fields, so a directly constructed
 * instance prints its built-in defaults. The address is checked with the JDK's IPv4 literal test
 * and the mask with two regular expressions. Any failure raises CSInvalidArgumentException.
 */
package com.a9.cloudsearch.access.util;

import com.a9.cloudsearch.exception.CSInvalidArgumentException;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.net.util.IPAddressUtil;

/**
 * Wrapper class to validate IP and correctly format it.
 * 
 */
public class IpFormatter implements Serializable {

    private static final long serialVersionUID = -4827899459899312719L;
    /**
     * Dotted quad with each octet from 0 to 255, which lets parse accept a mask written as a
     * netmask such as 255.255.255.0.
     */
    private static final Pattern IP_PATTERN = Pattern
            .compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
    /**
     * Prefix length from 0 to 32; parse uses matches(), so the whole text must fit and 33 or 024
     * fail.
     */
    private static final Pattern BITMASK_PATTERN = Pattern.compile("([0-2]?[0-9]|3[0-2])");
    private String originalIp_ = "169.254.0.1";
    private String originalMask_ = "32";


    /** returns formatted IP. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(originalIp_);
        sb.append("/");
        sb.append(originalMask_);
        return sb.toString();
    }

    public static final IpFormatter parse(final String cidr) throws CSInvalidArgumentException {
        if (cidr == null || cidr.length() == 0) {
            throw new CSInvalidArgumentException(cidr);
        }
        IpFormatter net = new IpFormatter();
        if (cidr.contains("/")) {
            String[] parts = cidr.split("/");
            if (parts.length != 2) {
                throw new CSInvalidArgumentException(cidr);
            }

            net.originalIp_ = parts[0];
            net.originalMask_ = parts[1];
            if (!IPAddressUtil.isIPv4LiteralAddress(parts[0])) {
                throw new CSInvalidArgumentException(parts[0] + " is not a valid IPv4 address");
            }
            Matcher m = IP_PATTERN.matcher(parts[1]);
            boolean ipMatches = m.matches();
            m = BITMASK_PATTERN.matcher(parts[1]);
            boolean bitmaskMatches = m.matches();
            if (!(ipMatches || bitmaskMatches)) {
                throw new CSInvalidArgumentException(cidr);
            }
        } else {
            net.originalIp_ = cidr;
            if (!IPAddressUtil.isIPv4LiteralAddress(cidr)) {
                throw new CSInvalidArgumentException(cidr + " is not a valid IPv4 address");
            }
        }

        return net;
    }
}
