/*
 * One exception type: name is matched in bug content, zh used as description.
 */
package VO;

public class ExceptionDesc {
	public String name;
	public String desc;
	public String zh;
}
