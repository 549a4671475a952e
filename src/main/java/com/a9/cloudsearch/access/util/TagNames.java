/*
 * JSON field names shared by JSONBuilder and PolicyParser; tagName gives the exact text, which for
 * AwsSrcIp differs from the constant's name.
 */
package com.a9.cloudsearch.access.util;

public enum TagNames {
	Version("Version"), 
	Id("Id"),
	Statement("Statement"),
	Sid("Sid"), 
	Effect("Effect"),
	Action("Action"),
	Resource("Resource"),
	Condition("Condition"),
	IpAddress("IpAddress"),
	AwsSrcIp("aws:SourceIp"),
	WildCard("*");
	
	private final String tagName;
	
	TagNames(String tagName) {
		this.tagName = tagName;
	}
	
	public String tagName() {
		return tagName;
	}

}
