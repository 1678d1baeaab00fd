/*
 * Runs action.main in-process as a user would, inside one folder per test method under ./tasks,
 * and captures what it prints through ActionTest.printed. usageAndErrorExits covers three exits:
 * no argument, no report file, and a failing bb2h step. writesReport lays out two devices' logs
 * and screenshots, an empty third device and a bug list, then checks bb2h.json and the rewritten
 * reportData.json. After each test, cleanUp deletes the task folder and ./bb2h.json. writesReport
 * also reads ./tasks/ExceptionType.json, which no test here creates.
 */
package analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import VO.ExceptionDesc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/*
 * 以用户的方式运行main：用法、出错退出以及一次完整的报告
 */
public class MainTest {
	/**
	 * Supplies the running method's name, which makes each task folder unique.
	 */
	@Rule
	public TestName name = new TestName();

	String task(){
		return "MainTest_"+name.getMethodName();
	}

	/**
	 * Parent directories are created first, because Files.write fails without them.
	 */
	void write(String path, String text) throws Exception{
		File file = new File("./tasks/"+task()+"/"+path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String run(String... args){
		return ActionTest.printed(() -> action.main(args));
	}

	@After
	public void cleanUp(){
		// Paths are relative, so the tests assume the working directory is the project root.
		delete(new File("./tasks/"+task()));
		new File("./bb2h.json").delete();
	}

	/**
	 * Children go before their folder, because File.delete fails on a non-empty directory;
	 * listFiles returns null for files, which ends the recursion.
	 */
	static void delete(File file){
		File[] files = file.listFiles();
		if(files!=null)
			for(File f : files)
				delete(f);
		file.delete();
	}

	@Test
	public void usageAndErrorExits() throws Exception{
		assertEquals("File path,Please!\n", run());

		// The bug list exists but reportData.json does not, so reading the report fails.
		write("bugList.json", "[]");
		assertEquals("读取reportData文件出错，已正常退出\n", run(task()));

		// Both files now exist, but device d has no folder.
		write("reportData.json", "{\"taskId\":\"1\"}");
		write("bugList.json", "["+ActionTest.bug("d", "A", "X", "crash", "10:00:00")+"]");
		assertEquals("bb2h发生错误，已正常退出\n", run(task()));
		// After the failure, the report file keeps its old content and no bb2h.json is written.
		assertEquals("{\"taskId\":\"1\"}", action.readTestData("./tasks/"+task()+"/reportData.json"));
		assertFalse(new File("./bb2h.json").exists());
	}

	@Test
	public void writesReport() throws Exception{
		// Four moves: Main to Login, an input staying in Login, Login to Home, and Home back to
		// Main.
		String log = ActionTest.line("10:00:00", "CLICK", "Click at [10:20]", "com.x.MainActivity", "com.x.LoginActivity")+"\n"
				+ActionTest.line("10:00:02", "INPUT", "Input id/user with value admin", "com.x.LoginActivity", "com.x.LoginActivity")+"\n"
				+ActionTest.line("10:00:04", "CLICK", "Click Confirm button", "com.x.LoginActivity", "com.x.HomeActivity")+"\n"
				+ActionTest.line("10:00:06", "CLICK", "Click Return button", "com.x.HomeActivity", "com.x.MainActivity")+"\n";
		// dev1 and dev2 get identical logs and shots; dev3 is only an empty folder.
		for(String device : new String[]{"dev1", "dev2"}){
			write(device+"/TestAction.log", log);
			for(String time : new String[]{"10:00:03", "09:59:59", "10:00:01"})
				write(device+"/ScreenShots/"+ActionTest.shot(time), "");
		}
		new File("./tasks/"+task()+"/dev3").mkdirs();
		// Of dev2's two bugs, the noise message is expected to be dropped, leaving one task per
		// device.
		write("bugList.json", "["+ActionTest.bug("dev1", "HomeActivity", "X", "java.lang.NullPointerException: boom", "10:00:05")+","
				+ActionTest.bug("dev2", "LoginActivity", "X", "weird crash", "10:00:05")+","
				+ActionTest.bug("dev2", "LoginActivity", "X", "Skipping invisible child", "10:00:05")+"]");
		write("reportData.json", "{\"taskId\":\"42\"}\n");

		// A successful run prints nothing.
		assertEquals("", run(task()));

		JSONObject bb2h = JSON.parseObject(action.readTestData("./bb2h.json"));
		JSONArray list = bb2h.getJSONArray("list");
		assertEquals(2, list.size());
		JSONObject npe = list.getJSONObject(0), other = list.getJSONObject(1);
		// List order is not fixed, so the entries are matched by the device prefix of their ids.
		if(npe.getString("id").startsWith("dev2")){
			npe = list.getJSONObject(1);
			other = list.getJSONObject(0);
		}
		// Ids are device, task name and the bug's index within that device.
		assertEquals("dev1_"+task()+"_0", npe.getString("id"));
		assertEquals("dev2_"+task()+"_0", other.getString("id"));
		String zh = null;
		for(ExceptionDesc desc : action.getExceptionDesc(action.readTestData("./tasks/ExceptionType.json")))
			if(desc.name.equals("NullPointerException"))
				zh = desc.zh;
		assertNotNull(zh);
		assertEquals(zh, npe.getString("bugDesc"));
		assertEquals("非Android触发的问题，可能来自于第三方库，请Google查询.", other.getString("bugDesc"));
		// Reaching HomeActivity takes the first click and then Confirm; the input is not a step
		// because it stays in LoginActivity.
		assertEquals(2, npe.getJSONArray("steps").size());
		assertEquals("Click at [10:20]", npe.getJSONArray("steps").getJSONObject(0).getString("message"));
		assertEquals("Click Confirm button", npe.getJSONArray("steps").getJSONObject(1).getString("message"));
		assertEquals(1, other.getJSONArray("steps").size());
		String url = "http://trace-bucket.example/trace_data/"+task()+"/";
		// The first action gets the shots at 09:59:59, 10:00:01 and 10:00:03, in time order.
		assertEquals(Arrays.asList(url+ActionTest.shot("09:59:59"), url+ActionTest.shot("10:00:01"), url+ActionTest.shot("10:00:03")),
				other.getJSONArray("steps").getJSONObject(0).getJSONArray("screenShot"));

		// Nodes use short activity names in first-seen order, and links follow the order the moves
		// occur.
		assertEquals(Arrays.asList("MainActivity", "LoginActivity", "HomeActivity"), JSONPath.eval(bb2h, "$.option.activityPounts.name"));
		assertEquals("[{\"source\":\"MainActivity\",\"target\":\"LoginActivity\"},{\"source\":\"LoginActivity\",\"target\":\"HomeActivity\"},"
				+"{\"source\":\"HomeActivity\",\"target\":\"MainActivity\"}]", bb2h.getJSONObject("option").getJSONArray("links").toJSONString());

		// The report keeps its taskId and gains the whole bb2h object under crowdsourcingNeeds.
		JSONObject report = JSON.parseObject(action.readTestData("./tasks/"+task()+"/reportData.json"));
		assertEquals("42", report.getString("taskId"));
		assertEquals(bb2h, report.getJSONObject("crowdsourcingNeeds"));
	}
}
