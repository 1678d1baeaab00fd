/*
 * One graph edge between two short window names, for JSON output.
 */
package VO;

public class Links {
	public String source;
	public String target;
}
