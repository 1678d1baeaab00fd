/*
 * One recorded user action parsed from the action log, later given a description, a window change
 * note and screenshot links.
 */
package VO;

import java.util.ArrayList;

/*
 * 建立一个TestAction的实体类
 * 用于将json文件中的每一个TestAction转化为对应的Java对象
 */
public class TestAction {
	 public String timeBeforeAction;
	 public String timeAfterAction;
	 public String type;
	 public String message;
     public String activityBeforeAction;
     public String activityAfterAction;
     //注意以下字段为自己添加字段，数据文件中并不不存在
     public String desc;
     public String change;
     public ArrayList<String> screenShot;
     
	/**
	 * Expects screenShot to hold at least three entries.
	 */
	public String toString()
     {
    	 return "message: "+this.message+"\ndesc "+this.desc
    			 +"\nscreenShot: \n"+this.screenShot.get(0)+"\n"+this.screenShot.get(1)
    			 +"\n"+this.screenShot.get(2);
     }
}
