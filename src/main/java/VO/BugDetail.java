/*
 * Holds one reported bug with its device and windows, and decides when two reports count as one.
 * Equal content within two minutes means duplicate.
 */
package VO;

import analysis.action;

import java.text.ParseException;

public class BugDetail {
	public String preActivity;
	public String currentActivity;
	public String nextActivity;
	public BugInfo bugInfo;
	public TestAction[] preActions;
	public DeviceInfo deviceInfo;
	public String toString(){
		return "BugInfo: "+this.bugInfo.content
				+"\nBugTime: "+this.bugInfo.time
				+"\nDeviceInfo: "+this.deviceInfo.udid;
	}
	//固定hashCode，使比较交由equals完成
	public int hashCode(){
		return 1;
	}
	/**
	 * 重写equals方法，时间在2分钟内且content一致的bug算为相同
	 */
	public boolean equals(Object obj){
		if(obj instanceof BugDetail) {
			if(this.bugInfo.content.equals(((BugDetail) obj).bugInfo.content)){
			
				try {
					// Bug times use a dot before milliseconds; e.g. 12:00:00.000 and 12:01:59.999
					// differ by 119999 ms, inside the 120000 ms limit.
					Long t1 = Long.parseLong(action.dateToStamp(this.bugInfo.time, "yyyy-MM-dd HH:mm:ss.SSS"));
					Long t2 = Long.parseLong(action.dateToStamp(((BugDetail) obj).bugInfo.time, "yyyy-MM-dd HH:mm:ss.SSS"));
				
					//两分钟内时间
					if(Math.abs(t1-t2)<=(1000*60*2))
						return true;	
					else
						return false;
				} catch (ParseException e) {
					// With equal content, an unparseable time makes the two reports count as the
					// same bug.
					e.printStackTrace();
					return true;
				}
			}else
				return false;
		}
		else
			return true;
	}
}
