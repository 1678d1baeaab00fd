/*
 * Turns one crowd-testing run into a JSON report: per-device action logs and screenshots, plus a
 * shared bug list, are read from a folder under ./tasks. For each device with bugs, actions are
 * parsed and described, matched to screenshots and linked into a window graph, and a breadth-first
 * search from the first window gives the action path to each reachable window. Each bug becomes a
 * Task whose steps are the path to its window, with a description looked up from
 * ExceptionType.json. All devices share one graph view and task list, written to bb2h.json and
 * also appended to reportData.json as a crowdsourcingNeeds field.
 */
package analysis;

import VO.ActivityPount;
import VO.AppActivity;
import VO.BugDetail;
import VO.ExceptionDesc;
import VO.Links;
import VO.Task;
import VO.TestAction;
import VO.ToJSON;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Every method is static and the class has no fields; only the last field of passed-in graph nodes
 * carries state between calls.
 */
public class action {
	/**
	 * 读取UTF-8文本文件，按行拼接（不保留换行）
	 */
	public static String readTestData(String path) throws IOException{
		// The stream is decoded as UTF-8 and readLine strips terminators, so JSON spread over
		// lines reads as one string; an empty file gives an empty string.
		InputStreamReader isr = new InputStreamReader(new FileInputStream(path),"UTF-8");  
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sbf = new StringBuilder();
	    String tempStr;
		while ((tempStr = reader.readLine()) != null) {  
	    	sbf.append(tempStr);
	    }  
	    isr.close();
	    reader.close();
	    return sbf.toString();
	}
	
	/*
	 * 该函数实现了读出来的数据文件中的测试指令转化为JAVA中的对象
	 *实现将TestAction中的每一步操作转化为一个TestAction对象记录
	 *多个TestAction构成一个ArrayList
	 */
	public static ArrayList<TestAction> getTestAction(String data){
		// Splitting on every closing brace and re-adding it yields one JSON object per piece,
		// which holds only while actions contain no nested objects or braces inside strings.
		String[] actions = data.split("}");
		for(int i=0;i<actions.length;i++){
			actions[i] += "}";
			// Removes the two-character text backslash-n, not real line breaks, which readTestData
			// already dropped.
			actions[i] = actions[i].replace("\\n", "");
		}
		ArrayList<TestAction> testActions = new ArrayList<TestAction>();
		for(int i=0;i<actions.length;i++){
			testActions.add(JSON.parseObject(actions[i],TestAction.class));
		}
		// Descriptions are filled in place before returning, so each returned action has desc set.
		addDescription(testActions);
		return testActions;
	}
	
	/**
	 * 为每一步操作生成具体描述
	 */
	 public static void addDescription(ArrayList<TestAction> testActions){
		 int length = testActions.size();
		 for(int i=0;i<length;i++){
		   TestAction testAction = testActions.get(i);
		   // Commas are stripped first so the space-separated tokens read below carry no trailing
		   // commas.
		   testAction.message = testAction.message.replace(",", "");
		   // Only CLICK is tested; every other type is treated as an input action.
		   if(testAction.type.equals("CLICK")){
			   // Known button phrases get fixed texts; any other click takes its position from the
			   // third space-separated token of message.
			   if(testAction.message.contains("Click Cancel button"))
					   testAction.desc = "点击应用弹窗中的取消按钮";
				   else if(testAction.message.contains("Click Return button"))	
					   testAction.desc = "点击设备返回按钮";
				   else if(testAction.message.contains("Click Confirm button"))
					   testAction.desc = "点击应用弹窗中的确认按钮";
				   else
				   		testAction.desc = "进行点击操作，位置为"+(testAction.message.split(" "))[2];
			   
			   // change is set only when the window differs and otherwise stays null.
			   if(!(testAction.activityAfterAction.equals(testAction.activityBeforeAction)))
				testAction.change = "从当前窗口："+testAction.activityBeforeAction+"跳往"+testAction.activityAfterAction;			
		   }else{
			   // Input messages need at least five tokens: token 1 is read as the position and
			   // token 4 as the value.
			   testAction.desc = "进行输入操作，位置为"+(testAction.message.split(" "))[1]+"，值为"+(testAction.message.split(" "))[4];
		   }
		 }	
	 }
	 
	 /**
	  * 构建本次app的窗口，以及窗口之间的跳转关系
	  */
	 public static ArrayList<AppActivity> getAppActivity(ArrayList<TestAction> testActions){
		 int length = testActions.size();
		 ArrayList<AppActivity> activities = new ArrayList<AppActivity>();
		 for(int i=0;i<length;i++)
		 {
			TestAction testAction = testActions.get(i);
			// A fresh node is built only for the name lookup; if one exists, the stored instance
			// is used so all edges gather on a single object.
			AppActivity appActivity = new AppActivity(testAction.activityBeforeAction);
			if(!activities.contains(appActivity)){
				activities.add(appActivity);
			}else{
				appActivity = activities.get(activities.indexOf(appActivity));
			}
			// Self-transitions and jumps to .Launcher add no edge.
			if(!(testAction.activityBeforeAction.equals(testAction.activityAfterAction))&&!(testAction.activityAfterAction.equals(".Launcher"))){
				AppActivity temp = new AppActivity(testAction.activityAfterAction);
				// Duplicate edges are skipped, and the edge points at the instance already in
				// activities so the graph links the real nodes.
				if(!appActivity.nextActivity.contains(temp)){
					if(activities.contains(temp)){
						appActivity.nextActivity.add(activities.get(activities.indexOf(temp)));
					}else{
						activities.add(temp);
						appActivity.nextActivity.add(temp);
					}
				}
			}
		 }	
		 // Order is first appearance, so index 0 is the window before the first action, which
		 // getShortestPath uses as the start.
		 return activities;
	 }
	 
	 
	 /**
	  * 采用广度优先搜索一次进行路径记录，从每一个开始点开始遍历
	  * 最短路径就是第一个找到该节点的点路径
	  * @param set 已经访问过的节点记录
	  */
	 public static void bfs(Set<AppActivity> set,ArrayList<String> load,LinkedList<AppActivity> queue){
		 // queue holds nodes whose last already names the path to their parent; set marks nodes
		 // whose path has been recorded.
		 while(queue.size()>0){
			AppActivity current = queue.poll();
			
			if(set.contains(current))
				continue;
			else
				set.add(current);
			
			// Paths grow one hop per level, e.g. last A->B and name C give A->B->C; seeds have
			// only the start name in last, giving two-part paths.
			String currentLoad = (current.last)+"->"+current.name;
			// load lists paths in visiting order, so a node's path always comes after its
			// parent's.
			load.add(currentLoad);
			
			for(int i=0;i<current.nextActivity.size();i++){
				AppActivity temp = current.nextActivity.get(i);
				if(!set.contains(temp)){
					// A node already waiting keeps its first, and so shortest, path.
					if(!queue.contains(temp)){
						// last is written on the shared node object and stays there after the
						// search returns.
						temp.last = currentLoad;
						queue.addLast(temp);
					}
				}
			}
		 }
	 }
	 
	 /**
	  * 采用广度优先遍历方法记录到达每一个节点的最短路经
	  */
	 public static Map<String,LinkedList<TestAction>> getShortestPath(ArrayList<AppActivity> activities,ArrayList<TestAction> testActions)
	 {
		 //默认enter为广度优先搜索的开始节点
		 AppActivity enter = activities.get(0);//需要为第一个窗口
		 // The start is marked visited before the search so no path leads back to it.
		 Set<AppActivity> set = new HashSet<AppActivity>();
		 ArrayList<String> load = new ArrayList<String>();
		 LinkedList<AppActivity> queue = new LinkedList<AppActivity>();
		 // Seeds are the start's direct successors with last set to its name.
		 for(int i=0;i<enter.nextActivity.size();i++){
			 AppActivity temp = enter.nextActivity.get(i);
			 temp.last = enter.name;
			 queue.addLast(temp);
		 }
		 set.add(enter);
		 bfs(set,load,queue);
		 // A start with no outgoing edge reaches nothing, so there are no paths.
		 if(load.isEmpty())
			 return new HashMap<String,LinkedList<TestAction>>();
		 
		 //到达第一个窗口的最短路径
		 String first = load.get(0);
		 // The first path has two parts, so its action is the earliest logged one with that
		 // from/to pair.
		 TestAction firstAction = null;
		 for(int i=0;i<testActions.size();i++){
			if(testActions.get(i).activityBeforeAction.equals(first.split("->")[0])
					&&testActions.get(i).activityAfterAction.equals(first.split("->")[1])){
				firstAction = testActions.get(i);
				break;
			} 
		 }
		 
		 // LinkedHashMap keeps load's order, so a parent's list is stored before any child reads
		 // it.
		 Map<String,LinkedList<TestAction>> map = new LinkedHashMap<String,LinkedList<TestAction>>();
		 LinkedList<TestAction> linkedList = new LinkedList<TestAction>();
		 linkedList.addLast(firstAction);
		 map.put(first, linkedList);
		 
		 //最外层循环用于遍历load
		 for(int i=1;i<load.size();i++){
			//切割字符串找到from  to窗口
			String[] temp = load.get(i).split("->");
			// For longer paths the parent key is every part but the last, rejoined; e.g. A->B->C
			// gives A->B, whose list is copied and then extended by the first B to C action.
			String last = "";
			// A two-part path starts at the entry window, so its list is just the matching action.
			if(temp.length==2){
				//temp长度为2直接在testAction中寻找该操作即可
				TestAction testAction = null;
				for(int j=0;j<testActions.size();j++){
					if(testActions.get(j).activityBeforeAction.equals(temp[0])
							&&testActions.get(j).activityAfterAction.equals(temp[1])){
						testAction = testActions.get(j);
						break;
					}
				}
				LinkedList<TestAction> linkedList1 = new LinkedList<TestAction>();
				linkedList1.addLast(testAction);
				map.put(load.get(i), linkedList1);
			}else{
				//拼接字符串找到上一个节点
				for(int j=0;j<temp.length-2;j++)
					last += temp[j]+"->";
				last += temp[temp.length-2];
				
				//在Map中找到前面的值
				LinkedList<TestAction> lastList = map.get(last);
				// The parent's list is copied, not shared, so extending it leaves the parent's
				// entry unchanged.
				LinkedList<TestAction> currentList = new LinkedList<TestAction>();
				for(int j=0;j<lastList.size();j++){
					currentList.addLast(lastList.get(j));
				}
				for(int j=0;j<testActions.size();j++){
					if(testActions.get(j).activityBeforeAction.equals(temp[temp.length-2])
							&&testActions.get(j).activityAfterAction.equals(temp[temp.length-1])){
						currentList.addLast(testActions.get(j));
						break;
					}
				}
				map.put(load.get(i), currentList);
			}	
		 }
		 
		 //重新对键值对赋值，key改为路径最后到达的窗口
		 //例如路径为A->B->C，则key为"C"，值为该路径上的操作
		 Set<String> keySet = map.keySet();
		 Iterator<String> iterator = keySet.iterator();
		 // Keys become the final window name; each window is visited once, so no two paths end at
		 // the same name.
		 HashMap<String,LinkedList<TestAction>> result = new HashMap<String,LinkedList<TestAction>>();
		 while(iterator.hasNext()){
			 String temp = iterator.next();
			 String[] array = temp.split("->");
			 String newKey = array[array.length-1];
			 result.put(newKey, map.get(temp));
		 }
		 
		 // Both returns are HashMap instances, which the cast in main relies on; the start window
		 // itself has no entry.
		 return result;
	 }
	 
	 /**
	  * 逐行输出ArrayList中的每一个元素
	  */
	 @SuppressWarnings("rawtypes")
	public static void outputArrayList(ArrayList arrayList){
		 // Prints each element through its toString.
		 for(int i=0;i<arrayList.size();i++){
			 System.out.println(arrayList.get(i));
		 }
	 }
	 /**
	  * 输出需要的最小路径方法
	  */
	public static void outputShortestPath(HashMap<String,LinkedList<TestAction>> shortestPath){
		 // Prints each target window, then its actions through TestAction.toString.
		 Set<String> key = shortestPath.keySet();
		 Iterator<String> iterator = key.iterator();
		 while(iterator.hasNext()){
			 String ac = iterator.next();
			 LinkedList<TestAction> actions = shortestPath.get(ac);
			 System.out.println("路径： "+ac);
			 for(int i=0;i<actions.size();i++){
				 System.out.println(actions.get(i));
			 }			 
		 }
	 }
	 
	 /**
	  * Parses the JSON array of bugs, drops noise through bugFilter, and keeps the first report of
	  * each duplicate group in input order.
	  */
	 public static ArrayList<BugDetail> getBugDetail(String data){
		 JSONArray jsonArray = JSONArray.parseArray(data);
		 ArrayList<BugDetail> bugDetails = new ArrayList<BugDetail>();
		 Set<BugDetail> set = new HashSet<BugDetail>();
		 for(int i=0;i<jsonArray.size();i++){
			 BugDetail temp = JSON.parseObject(jsonArray.get(i).toString(),BugDetail.class);
			 // contains uses BugDetail.equals, so order matters: same-content bugs at 0, 1.5 and 3
			 // minutes keep the first and third, since the dropped second is never in the set.
			 if(bugFilter(temp)&&!set.contains(temp)){
				 bugDetails.add(temp);
				 set.add(temp);
			 }
		 }
		 return bugDetails;
	 }
	 
	 /**
	  * Returns false for entries whose content holds one of three fixed phrases or whose component
	  * mentions QueryController; both fields must be non-null.
	  */
	 public static boolean bugFilter(BugDetail bugDetail){
		 if(!(bugDetail.bugInfo.content.contains("Error opening trace file: No such file or directory")
				 ||bugDetail.bugInfo.component.contains("QueryController")
				 ||bugDetail.bugInfo.content.contains("Skipping invisible child")
				 ||bugDetail.bugInfo.content.contains("Matched selector")))
			 return true;
		 else{
			 return false;
		 }
	 }
	 
	 /**
	  * 读入一个截图目录的路径，然后得到每一个截图名字
	  */
	 public static ArrayList<String> getScreenShots(String path) throws IOException{
		 File file = new File(path);
		 ArrayList<String> result = new ArrayList<String>();
		 // A path that is not a directory raises IOException, which ends the whole run in main.
		 if(file.isDirectory()){
			 // listFiles is null for an unreadable directory. The names are sorted by the millis of
			 // prefix_millis.ext, the time that addScreenShot reads.
			 File[] files = file.listFiles();
			 for(int i=0;i<files.length;i++)
				 result.add(files[i].getName());
			 Collections.sort(result,new Comparator<String>(){
				 public int compare(String a,String b){
					 // Comparing as longs keeps numeric order, e.g. a_20.png sorts before
					 // a_100.png, which plain string order would reverse.
					 return Long.compare(Long.parseLong(a.split("_")[1].split("\\.")[0]),Long.parseLong(b.split("_")[1].split("\\.")[0]));
				 }
			 });
		 }else
			 throw new IOException(path+"is not a Directory");
		 return result;
	 }
	 
	 /**
	  * 为每个操作配上以其时间为标准的前一个、当前、后一个截图地址
	  */
	 //id是为了构建每一个URL前缀
	 public static void addScreenShot(ArrayList<TestAction> testActions,ArrayList<String> screenShots,String id) throws ParseException{
		 // Each action gets the first screenshot whose time is at or after its start, plus that
		 // shot's neighbours where they exist, so the list holds one to three links.
		 for(int i=0;i<testActions.size();i++){
			 TestAction testAction = testActions.get(i);
			 // Action times use a comma before milliseconds, unlike the dot in bug times.
			 String time =  dateToStamp(testAction.timeBeforeAction,"yyyy-MM-dd HH:mm:ss,SSS");
			 for(int j=0;j<screenShots.size();j++){
				 String temp = screenShots.get(j).split("_")[1].split("\\.")[0];
				 // The list must be sorted by time, as getScreenShots returns it, for the first
				 // match to be the nearest later shot.
				 if(Long.parseLong(time)>Long.parseLong(temp))
					 continue;
				 else{
					 // E.g. with shots at 100, 200 and 300 ms and an action at 150, j is 1 and all
					 // three shots are linked; an action after every shot keeps screenShot null.
					 testAction.screenShot = new ArrayList<String>();
					 if((j-1)>=0){
						testAction.screenShot.add("http://trace-bucket.example/trace_data/"+id+"/"+screenShots.get(j-1));
					 }
					testAction.screenShot.add("http://trace-bucket.example/trace_data/"+id+"/"+screenShots.get(j));
					 if((j+1)<screenShots.size()){
						testAction.screenShot.add("http://trace-bucket.example/trace_data/"+id+"/"+screenShots.get(j+1));
					 }
						
					 break;
				 }
			 }
		 }
	 }
	 
	 /**
	  * Returns epoch milliseconds as a decimal string, read in the JVM's default time zone.
	  */
	 public static String dateToStamp(String s,String format) throws ParseException{
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		 return String.valueOf(simpleDateFormat.parse(s).getTime());
	 }
	 /**
	  * 还原BUG发生现场的操作路径
	  */
	 public static ArrayList<Task> getTasks(ArrayList<BugDetail> bugDetails,HashMap<String,LinkedList<TestAction>> shortestPath,boolean flag){
		 ArrayList<Task> tasks = new ArrayList<Task>();
		 for(int i=0;i<bugDetails.size();i++){
			 Task task = new Task();
			 BugDetail temp = bugDetails.get(i);
			 // id and bugDesc are left unset here; main and addBugDesc fill them.
			 task.currentActivity = temp.currentActivity;
			 Set<String> set = shortestPath.keySet();
			 Iterator<String> iterator = set.iterator();
			 task.steps = new LinkedList<TestAction>();
			 // Any key containing currentActivity as a substring matches, and the last match in
			 // HashMap order wins; with no match steps stays an empty list.
			 while(iterator.hasNext()){
				 String activity = iterator.next();
				 if(activity.contains(temp.currentActivity))
					 task.steps = shortestPath.get(activity);
			 }
			 task.bugContent = temp.bugInfo.content;
			 task.bugScreenShot = temp.bugInfo.screenShot;
			 task.deviceInfo = temp.deviceInfo;
			 tasks.add(task);
		 }
		 return tasks;
	 }
	 /**
	  * 解析ExceptionType文件中的bug解释数据
	  */
	 public static ArrayList<ExceptionDesc> getExceptionDesc(String data){
		 // Each array element is turned back into text and parsed into an ExceptionDesc.
		 JSONArray jsonArray = JSONArray.parseArray(data);
		 ArrayList<ExceptionDesc> exceptionDescs = new ArrayList<ExceptionDesc>();
		 for(int i=0;i<jsonArray.size();i++){
			 ExceptionDesc exceptionDesc = JSON.parseObject(jsonArray.get(i).toString(), ExceptionDesc.class);
			 exceptionDescs.add(exceptionDesc);
		 }
		 return exceptionDescs;
	 
	 }
	 
	 /**
	  * 通过上面的函数得到描述性Bug解析数据
	  * 以下函数则将其添加到task中对应的bug中
	  */
	 public static void addBugDesc(ArrayList<ExceptionDesc> exceptionDescs,ArrayList<Task> tasks){
		 for(int i=0;i<tasks.size();i++){
			 Task task = tasks.get(i);
			 for(int j=0;j<exceptionDescs.size();j++){
				 // A later match overwrites an earlier one, so the last matching entry in file
				 // order decides.
				 if(task.bugContent.contains(exceptionDescs.get(j).name))
					 task.bugDesc = exceptionDescs.get(j).zh;
			 }
			// A task with no match, or whose matched zh is empty, gets the fallback text.
			if(task.bugDesc==null||task.bugDesc.isEmpty())
				 task.bugDesc = "非Android触发的问题，可能来自于第三方库，请Google查询.";
		 }
	 }
	 
	 /**
	  * 这个方法用于以UTF-8写文件
	  */
	 public static void writeData(String path,String data){
		 // Replaces any existing file; IO errors are printed, not thrown, so callers are not told
		 // of a failure.
		 File file = new File(path);
		 try{
			 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			 writer.write(data);
			 writer.close();
		 }catch(IOException e){
			 e.printStackTrace();
		 }
	 }

	public static void main(String[] args) {
		// Exactly one argument, the run folder name under ./tasks, is required.
		if(args.length!=1){
			System.out.println("File path,Please!");
			return;
		}
		
		String bb2hJson;
		String reportPath;
try{
				
			//生成数据文件存放路径的信息列表
			ArrayList<Task> result = new ArrayList<Task>();
			String fileTarget = "./tasks/"+args[0];
			File file = new File(fileTarget);
			// Each subdirectory counts as one device, named by its udid.
			File[] files = file.listFiles();					
			// map goes from device folder to that device's bugs; every folder starts with an empty
			// list so devices without bugs can be skipped.
			HashMap<String,ArrayList<BugDetail>> map = new HashMap<String,ArrayList<BugDetail>>();	
			for(int i=0;i<files.length;i++){
				if(files[i].isDirectory()){
					ArrayList<BugDetail> bugDetails = new ArrayList<BugDetail>();
					map.put(files[i].getName(), bugDetails);
				}
			}
			
			//读取bugList.json 中的BUG信息数据
			//将读出来的每一个bug根据udid对应到一个device上
			ArrayList<BugDetail> bugDetails = action.getBugDetail(readTestData(fileTarget+"/bugList.json"));
			for(int i=0;i<bugDetails.size();i++){
				String udid = bugDetails.get(i).deviceInfo.udid;
				// A bug whose udid has no folder gets null here, and the outer catch ends the run.
				ArrayList<BugDetail> temp = map.get(udid);
				temp.add(bugDetails.get(i));
			}

			//遍历每一个设备对其进行操作
			Set<String> keys = map.keySet();
			Iterator<String> iterator = keys.iterator();
			ToJSON toJSON = new ToJSON();
			// x and y are shared across all devices, so node positions keep moving with each new
			// node.
			int x=50,y=100;
			//用于存放读出来的acitivity，防止相同的被计入
			ArrayList<String> activityMap = new ArrayList<String>();
			
			// Devices come in HashMap order, which fixes both the graph layout and the order of
			// tasks.
			while(iterator.hasNext()){
				String device = iterator.next();
				
				//判断当前设备是否有bug，有才进行操作
				ArrayList<BugDetail> deviceBugDetails = map.get(device);
				if(deviceBugDetails.size()<1)
					continue;
				
		        String basePath = fileTarget+"/"+device+"/";
		        //读取不同设备的操作数据
		        ArrayList<TestAction> testActions = getTestAction(readTestData(basePath+"TestAction.log"));
		        //获取当前截图信息
		        ArrayList<String> screenShots = getScreenShots(basePath+"ScreenShots");
		        //为每个操作配上截图
		        addScreenShot(testActions,screenShots,args[0]);
		        //每个移动端的窗体操作引用关系获取
		        ArrayList<AppActivity> activities = getAppActivity(testActions);
		        //生成视图中的活动节点与连线
		        
				for(int i=0;i<activities.size();i++){
					AppActivity appActivity = activities.get(i);
					
					//第一步逻辑为过滤节点名称，将com.example.LoginActivity转化为LoginActivity简化节点名称
					String[] temp = appActivity.name.split("\\.");	
					String activityName = temp[temp.length-1];
					
					// activityMap dedupes by short name across all devices, so a window already
					// placed adds neither a node nor its edges again.
					if(!activityMap.contains(activityName)){
						activityMap.add(activityName);
						ActivityPount pount = new ActivityPount();
						pount.name = activityName;
		
						//坐标生成
						if(i!=0){
							// Position moves by index i, only for new names: even i steps right
							// 300, odd i left 200 and down 50; e.g. from (50,100), i=1 gives
							// (-150,150) and i=2 gives (150,150).
							if(i%2==0)
								x+=300;
							else{
								x-=200;
								y+=50;
							}
						}
						pount.x = x;
						pount.y = y;
						toJSON.option.activityPounts.add(pount);
						for(int j=0;j<appActivity.nextActivity.size();j++){	
							Links links = new Links();
							links.source = activityName;
							
							//把target也替换了
							String[] targetParts = appActivity.nextActivity.get(j).name.split("\\.");
							String targetName = targetParts[targetParts.length-1];
							links.target = targetName;
							toJSON.option.links.add(links);
						}
					}
				}
				
				//记录每一个窗体到开始窗体的最短路径
				HashMap<String,LinkedList<TestAction>> shortestPath = (HashMap<String, LinkedList<TestAction>>) action.getShortestPath(activities, testActions);
				// The flag argument has no effect inside getTasks.
				ArrayList<Task> tasks =  getTasks(deviceBugDetails,shortestPath,true);
				
				//读取bug的描述性解析
				ArrayList<ExceptionDesc> exceptionDescs = action.getExceptionDesc(readTestData("./tasks/ExceptionType.json"));
				
				//将上面读取的到的描述性解析加入到对应的bug中
				action.addBugDesc(exceptionDescs, tasks);
				//生成最终生产出来的一系列bug的Json以文档
				for(int j=0;j<tasks.size();j++){
					//id格式为 设备_任务目录_序号
					tasks.get(j).id = device+"_"+args[0]+"_"+j;
					// Ids number tasks per device from 0, e.g. device d in run r gives d_r_0,
					// d_r_1.
					result.add(tasks.get(j));
				}
				
			}
			
			toJSON.list = result;
			// DisableCircularReferenceDetect makes fastjson write repeated objects in full instead
			// of reference markers, which matters since tasks can share step lists and actions.
			bb2hJson = JSON.toJSONString(toJSON,SerializerFeature.DisableCircularReferenceDetect);
			
			//BB2H生成结果输出JSON
			reportPath = fileTarget+"/reportData.json";
		
}catch(Exception e){
	// Any failure before this point prints and stops, and no file is written.
	e.printStackTrace();
	System.out.println("bb2h发生错误，已正常退出");
	return;
}
			
			//读取reportData，然后在尾部添加BB2H生成的结果
			String reportData="";
			try{
				reportData = readTestData(reportPath);
			}catch(IOException e){
				System.out.println("读取reportData文件出错，已正常退出");
				return;
			}
			
			// bb2h.json is written before the report is updated.
			writeData("./bb2h.json", bb2hJson);
			StringBuilder sb = new StringBuilder(reportData);
			// Drops the last character, taken to be the report's closing brace, so the new field
			// lands inside the top-level object; an empty report throws here.
			sb.deleteCharAt(sb.length()-1);
			//将bb2h结果作为crowdsourcingNeeds字段拼接到reportData中
			String resultToWeb = sb+",\"crowdsourcingNeeds\":"+bb2hJson+"}";
			writeData(reportPath, resultToWeb);
	}

}
