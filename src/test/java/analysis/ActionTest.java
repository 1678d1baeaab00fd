/*
 * Unit tests that drive the static helpers of action one step at a time: describing logged
 * actions, filtering bug reports, building the window graph and fewest-edge paths, pairing actions
 * with screenshots, and assembling tasks with bug descriptions. The string builders line and bug
 * produce the JSON records those helpers parse, so each test feeds hand-made input whose times and
 * activities decide the expected result. MainTest reuses line, bug, printed and shot, so they must
 * stay static and visible in the package. The only per-test state is a temporary folder.
 */
package analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import VO.AppActivity;
import VO.BugDetail;
import VO.ExceptionDesc;
import VO.Task;
import VO.TestAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * 各个步骤函数的测试：操作描述、bug过滤、窗口图与最短路径、截图、task生成
 */
public class ActionTest {
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards; only the screenshot
	 * test uses it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds one action record with no separator, so calls can be concatenated into one string;
	 * time must be HH:mm:ss, and the after-time is the same second plus 500 ms. Arguments are not
	 * escaped, so a quote in one would break the JSON.
	 */
	static String line(String time, String type, String message, String before, String after){
		return "{\"timeBeforeAction\":\"2026-01-01 "+time+",000\",\"timeAfterAction\":\"2026-01-01 "+time+",500\",\"type\":\""+type
				+"\",\"message\":\""+message+"\",\"activityBeforeAction\":\""+before+"\",\"activityAfterAction\":\""+after+"\"}";
	}

	/**
	 * Builds a single bug object, so callers wrap a comma-joined list in brackets; its time uses a
	 * dot before milliseconds, unlike the comma in action times.
	 */
	static String bug(String udid, String activity, String component, String content, String time){
		return "{\"currentActivity\":\""+activity+"\",\"bugInfo\":{\"component\":\""+component+"\",\"content\":\""+content
				+"\",\"time\":\"2026-01-01 "+time+".000\"},\"deviceInfo\":{\"udid\":\""+udid+"\"}}";
	}

	@Test
	public void describesEachKindOfAction(){
		// Five records are joined without newlines and are still expected to come back as five
		// actions.
		ArrayList<TestAction> actions = action.getTestAction(
				line("10:00:00", "CLICK", "Click Cancel button", "A", "A")
				+line("10:00:01", "CLICK", "Click Return button", "A", "B")
				+line("10:00:02", "CLICK", "Click Confirm button", "B", "B")
				+line("10:00:03", "CLICK", "Click at [10,20]", "B", "B")
				+line("10:00:04", "INPUT", "Input id/user with value admin", "B", "C"));
		assertEquals(5, actions.size());
		// Cancel, Return and Confirm clicks map to fixed phrases, while other clicks and inputs
		// get generic text built from position and value.
		assertEquals("点击应用弹窗中的取消按钮", actions.get(0).desc);
		assertEquals("点击设备返回按钮", actions.get(1).desc);
		assertEquals("点击应用弹窗中的确认按钮", actions.get(2).desc);
		// The comma inside the brackets of "Click at [10,20]" does not survive into the
		// description, giving [1020].
		assertEquals("进行点击操作，位置为[1020]", actions.get(3).desc);
		assertEquals("进行输入操作，位置为id/user，值为admin", actions.get(4).desc);
		// change is set for the click from A to B but stays null for the input from B to C, so a
		// changed activity alone does not fill it.
		assertEquals("从当前窗口：A跳往B", actions.get(1).change);
		assertNull(actions.get(0).change);
		assertNull(actions.get(4).change);
	}

	@Test
	public void dropsNoiseAndRepeatsWithinTwoMinutes(){
		// Eight reports on one device and activity: three known noise messages and the
		// QueryController component are expected to be dropped.
		ArrayList<BugDetail> bugs = action.getBugDetail("["
				+bug("d", "A", "X", "Error opening trace file: No such file or directory", "10:00:00")+","
				+bug("d", "A", "QueryController", "q", "10:00:00")+","
				+bug("d", "A", "X", "Skipping invisible child", "10:00:00")+","
				+bug("d", "A", "X", "Matched selector", "10:00:00")+","
				+bug("d", "A", "X", "crash", "10:00:00")+","
				+bug("d", "A", "X", "other", "10:00:30")+","
				+bug("d", "A", "X", "crash", "10:02:00")+","
				+bug("d", "A", "X", "crash", "10:02:01")+"]");
		// Content "other" at 10:00:30 is kept although it falls inside the window. The crash at
		// 10:02:00, exactly 120 s after the first, is dropped as a repeat, but the one at 10:02:01
		// is kept, so the window includes its end.
		assertEquals(3, bugs.size());
		assertEquals("2026-01-01 10:00:00.000", bugs.get(0).bugInfo.time);
		assertEquals("other", bugs.get(1).bugInfo.content);
		assertEquals("2026-01-01 10:02:01.000", bugs.get(2).bugInfo.time);
	}

	@Test
	public void buildsGraphAndFewestEdgePaths(){
		// Edges A→B, B→C, C→C, C→D, D→.Launcher, D→E and B→E, in that order.
		ArrayList<TestAction> actions = action.getTestAction(
				line("10:00:00", "CLICK", "Click Confirm button", "A", "B")
				+line("10:00:01", "CLICK", "Click Confirm button", "B", "C")
				+line("10:00:02", "CLICK", "Click Confirm button", "C", "C")
				+line("10:00:03", "CLICK", "Click Confirm button", "C", "D")
				+line("10:00:04", "CLICK", "Click Return button", "D", ".Launcher")
				+line("10:00:05", "CLICK", "Click Confirm button", "D", "E")
				+line("10:00:06", "CLICK", "Click Cancel button", "B", "E"));
		ArrayList<AppActivity> activities = action.getAppActivity(actions);
		// Activities are listed in first-seen order and .Launcher never becomes a node.
		assertEquals("[A, B, C, D, E]", names(activities));
		assertEquals("[C, E]", names(activities.get(1).nextActivity));
		// The C→C self-loop does not make C its own neighbour.
		assertEquals("[D]", names(activities.get(2).nextActivity));
		assertEquals("[E]", names(activities.get(3).nextActivity));

		// The cast relies on the returned map being a HashMap keyed by activity name.
		HashMap<String,LinkedList<TestAction>> paths = (HashMap<String,LinkedList<TestAction>>) action.getShortestPath(activities, actions);
		// Every activity reachable from the start A gets an entry, but A itself does not.
		assertEquals(4, paths.size());
		assertEquals(Arrays.asList(actions.get(0)), paths.get("B"));
		assertEquals(Arrays.asList(actions.get(0), actions.get(1)), paths.get("C"));
		assertEquals(Arrays.asList(actions.get(0), actions.get(1), actions.get(3)), paths.get("D"));
		// E is reached through B in two actions instead of three through C and D, so fewer edges
		// wins over recording order.
		assertEquals(Arrays.asList(actions.get(0), actions.get(6)), paths.get("E"));

		// Every action gets three screenshot entries, so each printed step has something to show.
		for(TestAction testAction : actions)
			testAction.screenShot = new ArrayList<String>(Arrays.asList("p", "c", "n"));
		String out = printed(() -> action.outputShortestPath(paths));
		// printed strips carriage returns, so the newline check holds on any line separator.
		for(String activity : new String[]{"B", "C", "D", "E"})
			assertTrue(out.contains("路径： "+activity+"\n"));

		ArrayList<TestAction> stay = action.getTestAction(line("10:00:00", "CLICK", "Click Confirm button", "A", "A")
				+line("10:00:01", "CLICK", "Click Return button", "A", ".Launcher"));
		// Staying in A and then leaving only to the launcher leaves nothing reachable, so the map
		// is empty.
		assertTrue(action.getShortestPath(action.getAppActivity(stay), stay).isEmpty());
	}

	/**
	 * Joins activity names in list order for compact comparison with strings such as [A, B].
	 */
	static String names(ArrayList<AppActivity> activities){
		ArrayList<String> names = new ArrayList<String>();
		for(AppActivity activity : activities)
			names.add(activity.name);
		return names.toString();
	}

	/**
	 * Captures what run writes to System.out, decoded as UTF-8 so Chinese output compares
	 * correctly; finally restores the old stream even when run throws.
	 */
	static String printed(Runnable run){
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try{
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			run.run();
			return bytes.toString("UTF-8").replace("\r", "");
		}catch(java.io.UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}finally{
			System.setOut(old);
		}
	}

	@Test
	public void pairsActionsWithShotsInTimeOrder() throws Exception{
		// The shots are created out of time order.
		File dir = folder.newFolder("ScreenShots");
		String[] times = {"10:00:05", "09:59:59", "10:00:03", "10:00:01"};
		for(String time : times)
			new File(dir, shot(time)).createNewFile();
		// Another prefix: the order is by time, not by name.
		String other = shot("10:00:01").replace("shot_", "z_");
		// The z_ prefix sorts after shot_, so sorting by file name would put this 10:00:01 shot
		// last.
		new File(dir, shot("10:00:01")).renameTo(new File(dir, other));
		// The actions are not in time order either: 10:00:00, then 09:59:50, then 10:00:09.
		ArrayList<TestAction> actions = action.getTestAction(
				line("10:00:00", "CLICK", "Click Confirm button", "A", "A")
				+line("09:59:50", "CLICK", "Click Confirm button", "A", "A")
				+line("10:00:09", "CLICK", "Click Confirm button", "A", "A"));
		action.addScreenShot(actions, action.getScreenShots(dir.getPath()), "t");
		String url = "http://trace-bucket.example/trace_data/t/";
		// Each URL is a fixed prefix, the task id "t" and the file name.
		assertEquals(Arrays.asList(url+shot("09:59:59"), url+other, url+shot("10:00:03")), actions.get(0).screenShot);
		assertEquals(Arrays.asList(url+shot("09:59:59"), url+other), actions.get(1).screenShot);
		assertNull(actions.get(2).screenShot);
	}

	/**
	 * Names a shot after the stamp dateToStamp gives for that time, using the comma-millisecond
	 * pattern of action times.
	 */
	static String shot(String time) throws Exception{
		return "shot_"+action.dateToStamp("2026-01-01 "+time+",000", "yyyy-MM-dd HH:mm:ss,SSS")+".png";
	}

	@Test
	public void buildsTasksWithStepsAndDescriptions(){
		LinkedList<TestAction> login = new LinkedList<TestAction>();
		// One default action is enough to check that the login path becomes the task's steps.
		login.add(new TestAction());
		HashMap<String,LinkedList<TestAction>> paths = new HashMap<String,LinkedList<TestAction>>();
		paths.put("com.x.LoginActivity", login);
		paths.put("com.x.HomeActivity", new LinkedList<TestAction>());
		// Bug activities are short names and path keys are qualified, so LoginActivity is expected
		// to match com.x.LoginActivity, while SettingsActivity has no path.
		ArrayList<BugDetail> bugs = action.getBugDetail("["+bug("d", "LoginActivity", "X", "java.lang.NullPointerException", "10:00:00")
				+","+bug("d", "SettingsActivity", "X", "weird", "10:00:00")+"]");
		ArrayList<Task> tasks = action.getTasks(bugs, paths, true);
		assertEquals(login, tasks.get(0).steps);
		// A bug with no matching path still gets a task, with an empty step list rather than null.
		assertTrue(tasks.get(1).steps.isEmpty());

		// The last entry has no desc field; NullPointerException content should pick the specific
		// entry over the generic Exception.
		ArrayList<ExceptionDesc> descs = action.getExceptionDesc("[{\"name\":\"Exception\",\"desc\":\"d1\",\"zh\":\"异常\"},"
				+"{\"name\":\"NullPointerException\",\"desc\":\"d2\",\"zh\":\"空指针\"},{\"name\":\"OutOfMemoryError\",\"zh\":\"内存\"}]");
		action.addBugDesc(descs, tasks);
		assertEquals("空指针", tasks.get(0).bugDesc);
		// Content naming no known exception gets this fixed text about third-party libraries.
		assertEquals("非Android触发的问题，可能来自于第三方库，请Google查询.", tasks.get(1).bugDesc);
	}
}
