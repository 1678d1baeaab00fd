/*
 * Models an app window as a graph node whose outgoing edges list the windows reached from it, with
 * equality by name alone.
 */
package VO;

import java.util.ArrayList;

public class AppActivity {
	public String name; //活动名
	public ArrayList<AppActivity> nextActivity; //可跳往的下一个活动
	/**
	 * Path string to this node, written by the breadth-first search before the node is queued.
	 */
	public String last;
	public AppActivity(String name){
		this.name = name;
		nextActivity = new ArrayList<AppActivity>();
	}
	public String toString(){
		String re = "name: "+this.name+"\n";
		re += "nextActivity : ";
		for(int i=0;i<nextActivity.size();i++){
			re += nextActivity.get(i).name+" ";
		}
		return re;
	}
	
	/**
	 * 重写equals方法，按活动名判断是否相同
	 */
	public boolean equals(Object obj){
		if(obj instanceof AppActivity){
			if(this.name.equals(((AppActivity) obj).name)){
				return true;
			}
			else
				return false;
		}else{
			return false;
		}
	}
	
	public int hashCode(){
		// A constant hash sends every lookup to equals, so name decides.
		return 1;
	}
}
