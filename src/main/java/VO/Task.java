/*
 * One reconstructed bug scenario: the bug, its device, and the recorded actions leading to the
 * window where it occurred.
 */
package VO;

import java.util.LinkedList;

/*
 * 建立一个Task的实体类
 * 用于转化为json输出
 */
public class Task {
	public String label;
	public String id;
	public String type;
	public String bugContent;
	public String bugDesc;
	public String bugScreenShot;
	public LinkedList<TestAction> steps;
	public String currentActivity;
	public DeviceInfo deviceInfo;

}
