/*
 * Bug fields nested in each bug list entry, filled by fastjson.
 */
package VO;

public class BugInfo {
	public String pid;
	public String type;
	public String component;
	public String content;
	public String time;
	public String screenShot;
}
