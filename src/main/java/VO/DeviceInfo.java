/*
 * Device fields of a bug; udid names the device's folder.
 */
package VO;

public class DeviceInfo {
	public String udid;
	public String os;
	public String deviceModel;
	public String brand;
	public String deviceName;
	public String resolution;
	public String power;
}
