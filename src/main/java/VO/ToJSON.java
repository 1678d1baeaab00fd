/*
 * Root object serialized as the final output: graph view plus task list.
 */
package VO;

import java.util.ArrayList;

public class ToJSON {
	public Option option;
	public ArrayList<Task> list;
	public ToJSON()
	{
		option = new Option();
		list = new ArrayList<Task>();
	}
}
