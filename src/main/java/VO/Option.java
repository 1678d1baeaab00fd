/*
 * Graph view data: positioned nodes and edges, both lists created empty for appending.
 */
package VO;

import java.util.ArrayList;

public class Option {
	public ArrayList<ActivityPount> activityPounts;
	public ArrayList<Links> links;
	public Option()
	{
		this.activityPounts = new ArrayList<ActivityPount>();
		this.links = new ArrayList<Links>();
	}
}
