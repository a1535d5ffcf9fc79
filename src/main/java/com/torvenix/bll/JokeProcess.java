/*
 * Static helpers that build request URLs for the joke API, fetch responses through DataRetrieve
 * and turn the JSON into entity objects such as JokeInfo, User, EditSystemField and UpDownResult.
 * Most list readers share one path: parse the body with org.json, take the "items" array, wrap
 * each element as {"items":element}, and let fastjson map that wrapper into a holder whose getter
 * returns the entity. Actions such as favouriting, uploading, deleting and cancelling a favourite
 * return nothing and report their outcome by sending a Message whose what code the calling Handler
 * must interpret. Nothing is kept between calls, and the methods whose transport is shown here
 * block until the response has been read.
 */
package com.torvenix.bll;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.RequestParameters;
import com.torvenix.entity.AllChannelInfos;
import com.torvenix.entity.AllJokeInfos;
import com.torvenix.entity.AllVoiceJokeInfos;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.EditSystemItem;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeCommentItem;
import com.torvenix.entity.JokeDetail;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.NearJokeDetail;
import com.torvenix.entity.ShortUrlInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.entity.User;
import com.torvenix.entity.UserItem;
import com.torvenix.entity.VideoDetailItem;
import com.torvenix.entity.VideoJokeDetail;
import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.RSAUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * joke的集体操作的类
 * 
 * 该类的所有方法都是public static
 * 
 * 
 * */
public class JokeProcess {

	/** 频道(热词)列表,后接频道 id,返回 {"total":int,"item":[ChannelInfos]} */
	public static final String CHANNELPATH = "http://api.example/joke/channelJson.do?id=";
	/** 搜索(POST p、type、q、ps、acc),返回 {"total":int,"items":[JokeInfo]} */
	public static final String SEARCHPATH = "http://api.example/joke/searchJson.do";
	/** 发表评论(POST tbl、id、c、acc、n、orgin、type),返回 UpDownResult */
	public static final String JOKECOMMITPATH = "http://api.example/joke/commitJson.do";
	/** 顶/踩(POST act=up|down、type、count、rid),返回 UpDownResult */
	public static final String UPDOWN = "http://api.example/joke/upDown.do";

	/**
	 * Percent-encodes a value as UTF-8 for use in a query string, for example "a b" becomes "a+b"
	 * and each non-ASCII character becomes its %XX byte sequences. A null value is returned as
	 * null, so concatenating it into a URL produces the text "null". UTF-8 is a charset every Java
	 * runtime must support, so the fallback that returns the raw value is not expected to run.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
    
    /**
	 * 获取详情的方法
	 */
	 public static JokeInfo getJokeDetail(String rid){
		 // rid is appended without encoding, so it is expected to be a plain id.
		 String url = "http://api.example/joke/detailJson.do?id="+rid;
		 
		 String result_string = DataRetrieve.getData(url);
		 JokeInfo jokeInfo = null;
		try {
			// Any failure here, whether the body is missing, is not valid JSON or does not map
			// onto NearJokeDetail, is caught by the broad catch below and the method returns null.
			JSONObject jsonObject = new JSONObject(result_string);
			// The body is mapped onto NearJokeDetail, whose item is the joke itself; the round
			// trip through JSONObject rejects invalid JSON before fastjson sees it.
			NearJokeDetail jokeDetail = JSON.parseObject(jsonObject.toString(), NearJokeDetail.class);
			jokeInfo = jokeDetail.getItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jokeInfo;
	 }
	 
	 //上传笑话
	public static void uploadJokeByHttpClient(Handler handler,String upLoadUrl,String userName,String jokeContent,String filePath,String atArray,String nickName)  {

		try{ 
			// Handler codes sent by this method: 1 when a non-empty filePath does not exist (no
			// request is made), 2 when the server's "result" is "1", and 0 for any other result or
			// any exception.
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(upLoadUrl);
			
			MultipartEntity mpEntity = new MultipartEntity();
			//发布人账号
			StringBody acc = new StringBody(userName);
			mpEntity.addPart("acc", acc);
			//添加要上传的文件
			if(filePath==null || "".equals(filePath)){
				
			}else{
				File file = new File(filePath);
				if(!file.exists()){
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					// Returns before anything is sent, so the handler receives only the what=1
					// message.
					return;
				}
				FileBody cbFile = new FileBody(file);
				mpEntity.addPart("img", cbFile);
			}
			//文件类型
			StringBody ext = new StringBody("image/png");
			mpEntity.addPart("ext", ext);
			//笑话内容
			// 文字部分按UTF-8发送(不指定字符集时按US-ASCII,中文会变成"?")
			StringBody brief = new StringBody(jokeContent, java.nio.charset.Charset.forName("UTF-8"));
			mpEntity.addPart("brief", brief);
			//atArray
			StringBody atArray_sbody = new StringBody(atArray);
			mpEntity.addPart("atArray", atArray_sbody);
			//nickName
			StringBody nickName_sbody = new StringBody(nickName, java.nio.charset.Charset.forName("UTF-8"));
			mpEntity.addPart("nickName", nickName_sbody);
			httpPost.setEntity(mpEntity);
			//解析上传结果
			HttpResponse response = client.execute(httpPost);
			int stateCode= response.getStatusLine().getStatusCode();
			// If the status is not 200 the buffer stays empty, and new JSONObject("") below
			// throws, which lands in the catch and sends what=0.
			StringBuffer stringBuffer = new StringBuffer();
			if(stateCode==200){
				//正常上传，获取返回结果
				HttpEntity res = response.getEntity();
				if (res != null) {
					InputStream is = res.getContent();
					BufferedReader br = new BufferedReader(  
			                new InputStreamReader(is));  
					// Lines are joined without separators, which is harmless for a JSON body but
					// drops line breaks inside it.
					for(;;){
						String tempLine = br.readLine();
						if(tempLine==null){
							break;
						}
						stringBuffer.append(tempLine);
					}
				}
				
			}
			// Called after the body has been fully read, to release the connection held by the
			// client.
			httpPost.abort();//关闭链接
			
			JSONObject jsonObject = new JSONObject(stringBuffer.toString());
			// optString gives "" when "result" is missing, which falls through to the what=0
			// branch.
			String result = jsonObject.optString("result");
			
			if("1".equals(result)){
				/* 提示上传成功 */
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}catch (Exception e) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
		
	}
	
	
	//收藏笑话
	public static void addFav(final String url,final String  userId,final String jokeId,final String act_type,final Handler handler) {
		// Handler codes: 1 on success with msg.obj set to jokeId, 2 when the server's errMsg is
		// the fixed already-collected text, and 0 for an empty or "error" response, any other
		// result or any exception.
		final String addFavUrl = "http://api.example/joke/favJson.do?id="+jokeId+"&c=sms&type="+act_type+"&acc="+userId;
		try {
			
			String resObj = DataRetrieve.getServiceObjectString(addFavUrl);
			// getServiceObjectString reports failure as "" or "error", so both are checked before
			// the body is handed to fastjson.
			if("".equals(resObj) || "error".equals(resObj)) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				return;
			}
			final UpDownResult addFavResult = JSON.parseObject(resObj, UpDownResult.class);
			
			if("1".equals(addFavResult.getResult())){
				final Message msg = new Message();
				msg.what = 1;
				msg.obj = jokeId;
				handler.sendMessage(msg);
			}else if("已收藏!".equals(addFavResult.getErrMsg())){
				final Message msg = new Message();
				msg.what = 2;
			
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = 0;
			
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 0;
		
			handler.sendMessage(msg);
		}
	}
	
	//是否收藏该笑话
	public static boolean isFav(final String acc,final String rid) {
		// Same query shape as addFav, but against the check endpoint with acc and rid.
		final String addFavUrl = "http://api.example/joke/isFavJson.do?acc=" + acc + "&c=sms&rid=" + rid;
		boolean isFav = false;
		try {
			
			String resObj = DataRetrieve.getServiceObjectString(addFavUrl);
			// A failed request returns false, so a network error cannot be told apart from "not a
			// favourite".
			if("".equals(resObj) || "error".equals(resObj)) return false;
			final UpDownResult isFavResult = JSON.parseObject(resObj, UpDownResult.class);
			if("1".equals(isFavResult.getResult())) {
				isFav = true;
			} else {
				// A joke counts as a favourite either when result is "1" or when errMsg carries
				// the already-collected text; every other reply is false.
				if("已收藏!".equals(isFavResult.getErrMsg())) {
					isFav = true;
				} else {
					isFav = false;
				}
			}
			
			return isFav;
		} catch (Exception e) {
			return false;
		}
	}
	
	//我的收藏
	public static AllJokeInfos getMyFav(final String url)
	{
		 // The whole reply is mapped onto AllJokeInfos in one step, with no items wrapping.
		 AllJokeInfos jokeInfos;
		try {
			
			String resObj = DataRetrieve.getServiceObjectString(url);
			System.out.println("" + resObj);
			// An empty reply returns null; any parse exception is printed and also gives null.
			if("".equals(resObj))   return null;
			 jokeInfos = JSON.parseObject(resObj, AllJokeInfos.class);
		} catch (Exception e ) {
			 System.out.println(e );
			 jokeInfos=null;
			
		}
		return jokeInfos;
	}
	
	
	 public static ArrayList<ShortUrlInfo> getShortUrlInfos(String url){
		 // The second argument is passed through to DataRetrieve unchanged.
		 String result = DataRetrieve.getServiceObjectString(url,3);
		 // Only "error" is treated as a failure here, and no exception handling surrounds the
		 // parse, so a fastjson error reaches the caller.
		 if(!"error".equals(result)){
			 // The anonymous TypeReference subclass keeps the generic type ArrayList<ShortUrlInfo>
			 // at runtime, so fastjson builds ShortUrlInfo elements rather than generic maps.
			 ArrayList<ShortUrlInfo> shortUrlInfos = JSON.parseObject(result, new TypeReference<ArrayList<ShortUrlInfo>>(){});
			 return shortUrlInfos;
		 }else{
			 return null;
		 }
	 }
	 /**
	  * 获取广告的信息
	  * */
	 public static LinkedList<JokeInfo> getAdInfos(String adUrl) {
			String tag_items = "items";//item的array标签
			String tag_title = "title";
			String tag_link_url = "linkUrl";
			String tag_image_url = "imageUrl";
			
			LinkedList<JokeInfo> jiLst = null;
			// Returns null when the fetch reports "error", when "items" is missing or empty, or
			// when no entry was added.
			String adContent = DataRetrieve.getServiceObjectString(adUrl, 1);
			
			try {// 解析服务器数据
				if (!"error".equals(adContent)){
					JSONObject jsonObject = new JSONObject(adContent);
					JSONArray jsonArray = jsonObject.optJSONArray(tag_items);
					if (jsonArray == null || jsonArray.length() <= 0) {
						return null;
					}

					// The list is created before the loop, so a JSONException on a later element
					// returns the entries built so far instead of null.
					jiLst = new LinkedList<JokeInfo>();
					for (int i = 0; i < jsonArray.length(); ++i) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject == null)
							continue;

						String title = jsonObject.optString(tag_title);
						String linkUrl = jsonObject.optString(tag_link_url);
						String imageUrl = jsonObject
								.optString(tag_image_url);
						JokeInfo jokeInfo = new JokeInfo();						
						// Ads travel as JokeInfo with type "ad": imageUrl goes into pic and
						// linkUrl into crawlurl, so list code can mix them with jokes and branch
						// on the type.
						jokeInfo.setType("ad");
						jokeInfo.setPic(imageUrl);
						jokeInfo.setCrawlurl(linkUrl);
						jokeInfo.setTitle(title);
						jiLst.add(jokeInfo);
					}
					if (jiLst.isEmpty())
						jiLst = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jiLst;
	 }
	 
	 /**
		 * 获取我的投稿的笑话类型，待审，需删
		 * */
		public static JSONObject getContributeJokeJson(Activity activity, String contributeType, int currentPageindex) throws MalformedURLException, IOException,
				SocketTimeoutException, JSONException{
			JSONObject jsonObject = null;
			// The account id is read from the app's default-named preferences under "mi_account";
			// the "sms", "focus" and "fans" branches read "userId" from the same file.
			SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), 0);
			String account = sp.getString("mi_account", null);
			String url = null;
			// contributeType picks the endpoint, and every prefix fixes the page size at 15. For
			// example "comment" with page 2 yields remindJson.htm?ps=15&rmdType=comment&p=2&acc=
			// followed by the encrypted account.
			if (contributeType.equalsIgnoreCase("")
					|| contributeType.equalsIgnoreCase("0")
					|| contributeType.equalsIgnoreCase("1")) {
				url = "http://api.example/joke/myaddJson.do?ps=15&state=" + contributeType;
			} else if (contributeType.equalsIgnoreCase("comment")
					|| contributeType.equalsIgnoreCase("at")
					|| contributeType.equalsIgnoreCase("up")) {
				url = "http://api.example/joke/remindJson.htm?ps=15&rmdType=" + contributeType;
			} else if(contributeType.equalsIgnoreCase("newFans")){//新粉丝
				url = "http://api.example/joke/newFansJson.htm?ps=15&";
			}else if(contributeType.equalsIgnoreCase("all")){//全部
				url = "http://api.example/joke/productJson.do?ps=15&goodsType=";
			}else if(contributeType.equalsIgnoreCase("real")){//实物
				url = "http://api.example/joke/myExchangeJson.do?ps=15&";
			}else if(contributeType.equalsIgnoreCase("virtual")){//虚拟
				url = "http://api.example/joke/productJson.do?ps=15&goodsType=2";
			}else if(contributeType.equalsIgnoreCase("sms")){//彩言
				url = "http://api.example/joke/userSmsJson.do?ps=15&id=" + activity.getSharedPreferences(activity.getPackageName(), 0).getString("userId", null);
			}else if(contributeType.equalsIgnoreCase("focus")){//关注
				url = "http://api.example/joke/userFocusJson.do?ps=15&id=" + activity.getSharedPreferences(activity.getPackageName(), 0).getString("userId", null);
			}else if(contributeType.equalsIgnoreCase("fans")){//粉丝
				url = "http://api.example/joke/userFansJson.do?ps=15&id=" + activity.getSharedPreferences(activity.getPackageName(), 0).getString("userId", null);
			}
			// The page index and the RSA-encrypted account are appended to whichever URL was
			// chosen above.
			url = url + "&p=" + currentPageindex + "&acc=" + RSAUtils.encrypt(account);

			System.out.println("url = " + url);
			
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Allows up to 20 s to connect and 5 s between reads; a timeout surfaces as the
				// declared SocketTimeoutException.
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(20000);

				int responseCode = conn.getResponseCode();
				// Any status other than 200 returns null without reading a body.
				if (responseCode == 200) {
					InputStream inputStream = conn.getInputStream();
					try {
						// The body is collected as raw bytes in 4 KB chunks and decoded only once
						// it is complete, so a multi-byte UTF-8 character split across two reads
						// is still decoded correctly.
						byte[] b = new byte[1024 * 4];
						int len = 0;
						ByteArrayOutputStream sb = new ByteArrayOutputStream();
						while ((len = inputStream.read(b)) != -1) {
							sb.write(b, 0, len);
						}
						String text = new String(sb.toByteArray(), "UTF-8").trim();
						jsonObject = new JSONObject(text);
					} finally {
						inputStream.close();
					}
				}
			} finally {
				conn.disconnect();
			}
			return jsonObject;
		}
		
	/**
	 * 笑话详情----下一笑话
	 * */
	public static JokeInfo getdetailNearjoke(String currentJokeId,String currentJokeNextUrl,boolean canRdmInt) {
		String url = "";
		try {
			// The next-page URL is itself a URL containing ? and &, so it is encoded to stay a
			// single parameter; canRdmInt is appended as "true" or "false". If encoding throws,
			// url stays "" and that empty string is fetched.
			url = "http://api.example/joke/detailNearJson.do?id="+currentJokeId+"&next="+URLEncoder.encode(currentJokeNextUrl,"UTF-8")+"&rdm="+canRdmInt;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String result_string = DataRetrieve.getData(url);	
		JokeInfo jokeInfo = null;
		// Only JSONException is caught here, unlike getJokeDetail, so any other exception from
		// fastjson mapping or getItem reaches the caller.
		try {
			JSONObject jsonObject = new JSONObject(result_string);
			NearJokeDetail jokeDetail = JSON.parseObject(jsonObject.toString(), NearJokeDetail.class);
			jokeInfo = jokeDetail.getItem();
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		return jokeInfo;
	 }

	/**
	 * 对一笑话发布评论
	 * */
	public static UpDownResult editCommentJokeDetail(String jokeId,String reUserId,String type,String jokeComment,String atIdArray,String userId,String nickName){
		String url = "";
		String result_string = "";
		UpDownResult upDownResult = null;

		try {
			// type and content are UTF-8 encoded and nickName goes through encodeParam, while the
			// id arguments are appended as given.
			url = "http://api.example/joke/commentJson.do?rid=" +
					jokeId +"&to=" + reUserId +"&cmttype="+URLEncoder.encode(type, "UTF-8")
					+"&content="+URLEncoder.encode(jokeComment, "UTF-8")+
					"&atArray="+atIdArray+"&acc="+userId+"&nickName="+encodeParam(nickName);
			Log.e("commentlOG", "----   "+url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		result_string = DataRetrieve.getData(url);
		// Returns null when the reply is not valid JSON; otherwise the fields are mapped onto
		// UpDownResult.
		try {
			JSONObject jsonObject = new JSONObject(result_string);
			upDownResult = JSON.parseObject(jsonObject.toString(), UpDownResult.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upDownResult;
	}
	 
	 /**
	  * 取得每条笑话的评论列表
	  * */
	public static synchronized List<JokeComment> loadJokeComment(String rid, int currentPageindex) {
		
		List<JokeComment> jokeComments = new ArrayList<JokeComment>();
		
		// Fixed page size of 15; currentPageindex selects the page.
		String url_result = "http://api.example/joke/jokeCmtJson.do?rid=" + rid +"&ps=15"+ "&p=" + currentPageindex;
		
		String result_string = DataRetrieve.getData(url_result);

 		try {
			
			JSONObject json_result = new JSONObject(result_string);
			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				// Each element is wrapped so the JokeCommentItem holder can map it, for example
				// {"id":5} becomes {"items":{"id":5}} and getItems() returns the JokeComment.
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				
				JokeCommentItem jokeEvaluate = JSON.parseObject(s, JokeCommentItem.class);						
				JokeComment jokeComment = jokeEvaluate.getItems();
				jokeComments.add(jokeComment);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return jokeComments;
	}
	
	
	
	/*
	 *  顶/踩
	 *  
	 *  */
	public static UpDownResult upDownJoke(String rid,String userId,int actionUpOrDown, String acc) {
		// actionUpOrDown is sent as an integer in act; the target user goes in to and the acting
		// account in acc.
		String url = "http://api.example/joke/upDownJson.do?id="+rid+"&to="+userId+"&act="+actionUpOrDown+"&acc="+acc;
		String result_string = DataRetrieve.getServiceObjectString(url); 	
		UpDownResult upDownResult = null;
		try {
			// Any parse failure leaves the result null.
			upDownResult=JSON.parseObject(result_string, UpDownResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upDownResult;

	}
	
	/** 返回笑话列表数据
	 * 
	 * @param p
	 * @param ps
	 * @return
	 */
	 public static ArrayList<JokeInfo> JokeList(int p,int ps){
		 // Returns an empty or partly filled list, never null; a JSONException stops the loop but
		 // keeps the entries added so far.
		 ArrayList<JokeInfo> arrayList_jokeinfo = new ArrayList<JokeInfo>();
		
		 String url_result = "http://api.example/joke/textJokeJson.do?p="+p+"&ps="+ps; 
		 String result_string = DataRetrieve.getData(url_result);	
		 try {			
			JSONObject json_result = new JSONObject(result_string);
			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				// Same {"items":element} wrapping as loadJokeComment, mapped through JokeDetail,
				// whose getItem() returns the JokeInfo.
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				JokeDetail jokeDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo jokeInfo = jokeDetail.getItem();
				arrayList_jokeinfo.add(jokeInfo);
			}		
			
		}catch (JSONException e) {
			e.printStackTrace();
		} 
			
		return arrayList_jokeinfo;		 
	 }
	 
	 
	public static ArrayList<JokeInfo> FunPicList(int p, int ps, String acc) {//获取趣图数据
	
		ArrayList<JokeInfo> funPicList = new ArrayList<JokeInfo>();
		
		// Same shape as JokeList against the picture endpoint, with acc added to the query.
		String url_result = "http://api.example/joke/qutuJson.do?p="+p+"&ps="+ps+"&acc="+acc;

		String result_string = DataRetrieve.getData(url_result);
		
		try {				
			JSONObject json_result = new JSONObject(result_string);
			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s = jArray.getJSONObject(i).toString();
				s = ("{\"items\":" + s + "}").replaceAll("\r\n", "").trim();
				JokeDetail funPicDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo picInfo = funPicDetail.getItem();
				funPicList.add(picInfo);
			}		
			
		}catch (JSONException e) {
			e.printStackTrace();
		} 
			
		return funPicList;		 
	 }
	 
	 
	/** 获取好友列表
	 * 
	 * @param friendaccid
	 * @param nick
	 * @return
	 */
	 public static ArrayList<User> eachFocusList(String friendaccid, String nick) {
		 // nick is encoded because it may contain non-ASCII text; friendaccid is appended as
		 // given.
		 String url_result = "http://api.example/joke/eachFocusJson.do?from="+friendaccid+"&nick="+encodeParam(nick);
		 ArrayList<User> friendList = new ArrayList<User>();
		 
		 String result_string = DataRetrieve.getData(url_result);
		 
		 try {			
			JSONObject json_result = new JSONObject(result_string);
			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				// UserItem is the holder whose getItems() returns the User.
				UserItem userItem = JSON.parseObject(s, UserItem.class);						
				User user = userItem.getItems();
				friendList.add(user);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
			
		return friendList;		 
	 }
	 
	 
	 
	/**
	 * 获取查看更多,安全首页的列表 
	 * 
	 * @param cid
	 * @param radme
	 * @return
	 */

	 public static ArrayList<EditSystemField> lookfindTypeItems(int cid, String radme) {
		 // radme is passed as a string and sent as rdm unchanged.
		 String url_result = "http://api.example/common/esChannelJson.do?cid="+cid+"&rdm="+radme;
		 ArrayList<EditSystemField> editSystemField = new ArrayList<EditSystemField>();
		 
		 String result_string = DataRetrieve.getData(url_result);
		 
		 try {		 
			JSONObject json_result = new JSONObject(result_string);//EditSystemItem
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				UserItem userItem = new UserItem();
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				// EditSystemItem is the wrapper whose getItems() returns one EditSystemField.
				EditSystemItem editSystemItem = JSON.parseObject(s, EditSystemItem.class);					
				EditSystemField editsystemField = editSystemItem.getItems();
				editSystemField.add(editsystemField);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
			
		return editSystemField;		 
	 }



public static ArrayList<EditSystemField>  EsLink() {
	
		 // Takes no parameters and always fetches the same scroll list.
		 String url = "http://api.example/joke/scrollAdJson.htm";
		 ArrayList<EditSystemField> editSystemField = new ArrayList<EditSystemField>();
		 
		 String result_string = DataRetrieve.getData(url);
		 try {		 
			JSONObject json_result = new JSONObject(result_string);
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				 // Unlike the other readers, this one wraps each element without stripping CRLF or
				 // trimming.
				 s=("{\"items\":"+s+"}");
				EditSystemItem editSystemItem = JSON.parseObject(s, EditSystemItem.class);					
				EditSystemField editsystemField = editSystemItem.getItems();
				editSystemField.add(editsystemField);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
			
		return editSystemField;		 
	}



	public static ArrayList<EditSystemField>  EsLink(int cid, boolean radme) {
		 // radme is appended as "true" or "false".
		 String url_result = "http://api.example/common/esLinkJson.do?cid="+cid+"&rdm="+radme+"";
		 ArrayList<EditSystemField> editSystemField = new ArrayList<EditSystemField>();
		 
		 String result_string = DataRetrieve.getData(url_result);
		 try {		 
			JSONObject json_result = new JSONObject(result_string);
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				 s=("{\"items\":"+s+"}");
				EditSystemItem editSystemItem = JSON.parseObject(s, EditSystemItem.class);					
				EditSystemField editsystemField = editSystemItem.getItems();
				editSystemField.add(editsystemField);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
			
		return editSystemField;		 
	}



	public static ArrayList<EditSystemField>  EsLink(int cid, boolean radme, int pageindex, int pagemax) {
		 // Same as the two-argument EsLink but adds paging: pageindex as p and pagemax as ps.
		 String url_result = "http://api.example/common/esLinkJson.do?cid="+cid+"&rdm="+radme + "&p=" + pageindex +"&ps=" + pagemax;
		 ArrayList<EditSystemField> editSystemField = new ArrayList<EditSystemField>();
		 
		 String result_string = DataRetrieve.getData(url_result);
		 try {		 
			JSONObject json_result = new JSONObject(result_string);
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				// Wrapping, CRLF stripping and mapping are done in one expression.
				EditSystemItem editSystemItem = JSON.parseObject(("{\"items\":"+s+"}").replaceAll("\r\n", "").trim(), EditSystemItem.class);					
				EditSystemField editsystemField = editSystemItem.getItems();
				editSystemField.add(editsystemField);
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
			
		return editSystemField;		 
	}



	/** 搜索命中的笑话列表数据
	 * 
	 * @param searchType
	 * @param searchKey
	 * @param p
	 * @param ps
	 * @param acc
	 * @return
	 */
	 public static ArrayList<JokeInfo> JokeSearch(String searchType,String searchKey,int p,int ps,String acc){
		 String url = "";
		 ArrayList<JokeInfo> jokeinfo_searchList = new ArrayList<JokeInfo>();
		 try {
			
			 // searchType and searchKey are UTF-8 encoded; if encoding throws, url stays "" and
			 // that empty string is fetched.
			 url = "http://api.example/joke/searchJson.do?type="+URLEncoder.encode(searchType,"UTF-8")+"&q="+URLEncoder.encode(searchKey,"UTF-8")+"&p="+p+"&ps="+ps+"&acc="+acc;
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

			// Results map through JokeDetail like the main list; on JSONException the entries
			// built so far are returned.
			String result_string = DataRetrieve.getData(url);	
			 
			 try {			
				JSONObject json_result = new JSONObject(result_string);
				
				JSONArray jArray = json_result.getJSONArray("items");
				
				for(int i = 0; i < jArray.length(); i++)
				{   
					JokeCommentItem jokeCommentItem = new JokeCommentItem();
					String s=jArray.getJSONObject(i).toString();
						
					s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
					JokeDetail jokeDetail = JSON.parseObject(s, JokeDetail.class);						
					JokeInfo jokeInfo = jokeDetail.getItem();
					jokeinfo_searchList.add(jokeInfo);
				}		
				
			}catch (JSONException e) {
				e.printStackTrace();
			} 
				
			return jokeinfo_searchList;

	 }
	
	 
	/**
	 * 
	 * 获取彩言信息
	 * 
	 * */
	 public static ArrayList<JokeInfo> SMSList(int p,int ps){
		 ArrayList<JokeInfo> arrayList_jokeinfo = new ArrayList<JokeInfo>();
		 // Same JokeDetail mapping as JokeList, against the message endpoint and without an
		 // account.
		 String url_result = "http://api.example/joke/msgJson.do?p="+p+"&ps="+ps;
			
		 String result_string = DataRetrieve.getData(url_result);				 
		 try {			
			JSONObject json_result = new JSONObject(result_string);			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				JokeDetail jokeDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo jokeInfo = jokeDetail.getItem();
				arrayList_jokeinfo.add(jokeInfo);
			}					
		}catch (JSONException e) {
			e.printStackTrace();
		} 
			
		return arrayList_jokeinfo;		 
	 }
	
	 
	
	/**
	 * 主界面的笑话的列表
	 * 
	 * @param p
	 * @param ps
	 * @param sort
	 * @param noimg
	 * @param acc
	 * @return
	 */
	public static ArrayList<JokeInfo> MainList(int p, int ps, String sort, boolean noimg, String acc){
	
		ArrayList<JokeInfo> mainpage_jokeinfo = new ArrayList<JokeInfo>();
		// sort and acc are appended as given, and noimg as "true" or "false".
		String url_result = "http://api.example/joke/hotJson.do?p="+p+"&ps="+ps+"&sort="+sort+"&noimg="+noimg+"&acc="+acc;
		 		
		String result_string = DataRetrieve.getData(url_result);

		try {			
			JSONObject json_result = new JSONObject(result_string);			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				// This JokeDetail is replaced by the fastjson result below, so each item still
				// comes from the response.
				JokeDetail jokeDetail=new JokeDetail();
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				
				jokeDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo jokeInfo = jokeDetail.getItem();
				mainpage_jokeinfo.add(jokeInfo);
			}					
		}catch (JSONException e) {

			e.printStackTrace();
		}
		return mainpage_jokeinfo;		 
	}

								
	 
	 /*
	  * 
	  * 
	  * 获取随机的笑话信息
	  * 
	  * */
	public static ArrayList<JokeInfo> MainRadom(int p, int ps, String acc){
		 ArrayList<JokeInfo> mainradom_jokeinfo = new ArrayList<JokeInfo>();
		 // Same shape as MainList without sort or noimg, against the random endpoint.
		 String url_result = "http://api.example/joke/randomJson.do?p="+p+"&ps="+ps+"&acc="+acc;
		 
		 String result_string = DataRetrieve.getData(url_result);				 
		 try {			
			JSONObject json_result = new JSONObject(result_string);
			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				JokeDetail jokeDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo jokeInfo = jokeDetail.getItem();
				mainradom_jokeinfo.add(jokeInfo);
			}					
		}catch (JSONException e) {

			e.printStackTrace();
		} 
			
		return mainradom_jokeinfo;		 	 
	 }
	 
	 
	 
	/**
	 * 置顶笑话的列表
	 * 
	 * @param pagetype 当前是哪一个模块的滚动
	 * @return
	 */
	public static ArrayList<JokeInfo> TopHotJoke(String pagetype){
	
		ArrayList<JokeInfo> TopHost_jokeinfo = new ArrayList<JokeInfo>();
		// pagetype is sent as cat, which selects the module whose pinned items are returned.
		String url_result = "http://api.example/joke/stickJson.do?cat=" + pagetype;
		 		
		String result_string = DataRetrieve.getData(url_result);

		try {			
			JSONObject json_result = new JSONObject(result_string);			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				String s = jArray.getJSONObject(i).toString();
				s = ("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				
				JokeDetail jokeDetail = JSON.parseObject(s, JokeDetail.class);						
				JokeInfo jokeInfo = jokeDetail.getItem();
				TopHost_jokeinfo.add(jokeInfo);
			}					
		}catch (JSONException e) {

			e.printStackTrace();
		}
		return TopHost_jokeinfo;		 
	}
	
	/**
	  * 置顶趣图的列表
	  * 
	  * 需要传入当前是哪一个模块的滚动
	  * **/
	 public static ArrayList<JokeInfo> TopHotPic(String pagetype){
			
			ArrayList<JokeInfo> TopHost_picInfo = new ArrayList<JokeInfo>();
			// Uses the same endpoint and mapping as TopHotJoke; only the cat value passed in tells
			// the two apart.
			String url_result = "http://api.example/joke/stickJson.do?cat=" + pagetype;
			 		
			String result_string = DataRetrieve.getData(url_result);
	
			try {			
				JSONObject json_result = new JSONObject(result_string);			
				JSONArray jArray = json_result.getJSONArray("items");
				
				for(int i = 0; i < jArray.length(); i++)
				{   
					String s = jArray.getJSONObject(i).toString();
					s = ("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
					
					JokeDetail funPicDetail = JSON.parseObject(s, JokeDetail.class);						
					JokeInfo picInfo = funPicDetail.getItem();
					TopHost_picInfo.add(picInfo);
				}					
			}catch (JSONException e) {

				e.printStackTrace();
			}
			return TopHost_picInfo;		 
	 }
	 
	 
	 
	 
	 /**
	  * 
	  * 获取关注搜索列表
	  * 
	  * */
	public static ArrayList<String> JokePersonSearch(String searchKey,int p,int ps){
		String url = "";
		ArrayList<String> jokePerson_searchList = new ArrayList<String>();
		try {
			
			// searchKey is UTF-8 encoded; if encoding throws, url stays "" and that empty string
			// is fetched.
			url = "http://api.example/joke/userSearchJson.do?q="+URLEncoder.encode(searchKey,"UTF-8") + "&p=" + p + "&ps=" + ps;
		
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String result_string = DataRetrieve.getData(url);	
			 
		try {
			JSONObject json_result = new JSONObject(result_string);
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				JokeCommentItem jokeCommentItem = new JokeCommentItem();
				String s=jArray.getJSONObject(i).toString();
				
				// Items are kept as raw JSON object strings, so the caller has to parse each one
				// itself.
				jokePerson_searchList.add(s);
			}		
			
		}catch (JSONException e) {
			e.printStackTrace();
		} 
			
		return jokePerson_searchList;
	}
	
	/**
	 * 删除自己的投稿笑话
	 * */
	public static void deleteJoke(String deleteUrl,Handler handler){
		// Handler codes: 2 when result is "1", and 3 for every failure, including an empty or
		// "error" reply, another result or any exception.
		try {
			
			String resObj = DataRetrieve.getServiceObjectString(deleteUrl);
			if("".equals(resObj) || "error".equals(resObj)) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
				return;
			}
			final UpDownResult addFavResult = JSON.parseObject(resObj, UpDownResult.class);
			
			if("1".equals(addFavResult.getResult())){
				Message msg = new Message();
				msg.what = 2;
			
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = 3;
			
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
		
			handler.sendMessage(msg);
		}
	}
	/**
	 * 获取视频的列表
	 * 
	 * @param q
	 * @param p
	 * @param ps
	 * @return
	 */

	public static ArrayList<JokeInfo> videoJokeList(String q,int p, int ps){

		ArrayList<JokeInfo> mainpage_jokeinfo = new ArrayList<JokeInfo>();
		// q goes through encodeParam, so a null query is sent as the text "null".
		String url_result = "http://api.example/joke/videoSearch.do?q="+encodeParam(q)+"&p="+p+"&ps="+ps;
		 		
		String result_string = DataRetrieve.getData(url_result);

		try {				
			JSONObject json_result = new JSONObject(result_string);			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				JokeDetail jokeDetail=new JokeDetail();
				String s=jArray.getJSONObject(i).toString();
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				
				// Video items map through VideoJokeDetail but are still collected as JokeInfo, so
				// they can share list code with other jokes.
				VideoJokeDetail videoJokeDetail = JSON.parseObject(s,VideoJokeDetail.class);						
				JokeInfo videoJokeInfo = videoJokeDetail.getItem();
				mainpage_jokeinfo.add(videoJokeInfo);
			}					
		}catch (JSONException e) {

			e.printStackTrace();
		}
		return mainpage_jokeinfo;		 
	}
	
	/**
	 * 
	 * 小视频的详情页
	 * 
	 * */
	public static JokeInfo videoDetailView(String rid){
		 JokeInfo jokeInfo=null;
		 try{	 
		 // Same detail endpoint as getJokeDetail, but the reply is mapped through VideoDetailItem.
		 String url = "http://api.example/joke/detailJson.do?id="+rid;
		 
		 String result_string = DataRetrieve.getData(url);
			JSONObject jsonObject = new JSONObject(result_string);
	
			VideoDetailItem jokeDetail = JSON.parseObject(jsonObject.toString(), VideoDetailItem.class);
			 jokeInfo = jokeDetail.getItem();
			// Runs inside the try, so when the item is null the exception is caught and null is
			// returned.
			Log.e("videoDetailView",jokeInfo.getTitle());
		 } catch (Exception e) {
			 e.printStackTrace();
			 jokeInfo = null;
		 }
		 return jokeInfo;
	 }
	/**
	 * 获取好友推荐的好友
	 * 
	 * @param account
	 * @return
	 */
	public static ArrayList<User> friendsRecommend(String account){

		ArrayList<User> mainpage_userinfo = new ArrayList<User>();
		// The account is appended as given; each returned item is mapped to a User through
		// UserItem.
		String url_result = "http://api.example/joke/scrollrcmdUserJson.do?acc=" + account;
		 		
		String result_string = DataRetrieve.getData(url_result);

		try {				
			JSONObject json_result = new JSONObject(result_string);			
			JSONArray jArray = json_result.getJSONArray("items");
			
			for(int i = 0; i < jArray.length(); i++)
			{   
				JokeDetail jokeDetail=new JokeDetail();
				String s=jArray.getJSONObject(i).toString();
				
				s=("{\"items\":"+s+"}").replaceAll("\r\n", "").trim();
				
				UserItem userItem = JSON.parseObject(s,UserItem.class);						
				User user = userItem.getItems();
				mainpage_userinfo.add(user);
			}					
		}catch (JSONException e) {

			e.printStackTrace();
		}
		return mainpage_userinfo;		 
	}
	 
	 public static  UpDownResult defaultAddress(String acc){
			final  String url = "http://api.example//joke/hasDefaultAddrJson.htm?acc="+acc;
			// getServiceObjectString's "" and "error" sentinels are not checked, so they go
			// straight to fastjson and any exception leaves the result null.
			final String result_string = DataRetrieve.getServiceObjectString(url); 	
			UpDownResult upDownResult = null;
			try {
				upDownResult=JSON.parseObject(result_string, UpDownResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return upDownResult;
		}


	/**
	 * 搜索笑话(POST 表单)。请求失败或返回无法解析时为 null。
	 */
	public static AllJokeInfos getAllJokeInfos(String url, List<NameValuePair> params) {
		// getSearchData posts params as a form, and "" is its failure value, which maps to null
		// here.
		String result_string = DataRetrieve.getSearchData(url, params);
		if ("".equals(result_string)) {
			return null;
		}
		try {
			return JSON.parseObject(result_string, AllJokeInfos.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取得频道列表(搜索热词)。请求失败或返回无法解析时为 null。
	 */
	public static AllChannelInfos getAllChannelInfos(String url) {
		String result_string = DataRetrieve.getData(url);
		if ("".equals(result_string)) {
			return null;
		}
		try {
			// The whole reply, a total plus an item array per the CHANNELPATH note, is mapped at
			// once with no wrapping.
			return JSON.parseObject(result_string, AllChannelInfos.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 有声笑话列表 {"ptotal":int,"list":[VoiceJokeInfo]}。不返回 null:请求失败时 list 为空列表。
	 */
	public static AllVoiceJokeInfos getVoiceJokeList(String url) {
		AllVoiceJokeInfos voiceJokeInfos = null;
		String result_string = DataRetrieve.getData(url);
		// A failed fetch or a parse exception leaves voiceJokeInfos null, and the two guards below
		// then turn that into an empty result.
		if (!"".equals(result_string)) {
			try {
				voiceJokeInfos = JSON.parseObject(result_string, AllVoiceJokeInfos.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (voiceJokeInfos == null) {
			voiceJokeInfos = new AllVoiceJokeInfos();
		}
		// Checked separately because a reply that parses but lacks "list" yields an object with a
		// null list.
		if (voiceJokeInfos.getList() == null) {
			voiceJokeInfos.setList(new ArrayList<VoiceJokeInfo>());
		}
		return voiceJokeInfos;
	}

	/**
	 * 以 POST 表单提交(顶踩、评论),返回结果;请求失败或返回无法解析时为 null。
	 */
	public static UpDownResult upDown(String url, List<NameValuePair> params) {
		// Same POST path as getAllJokeInfos, but mapped onto UpDownResult.
		String result_string = DataRetrieve.getSearchData(url, params);
		if ("".equals(result_string)) {
			return null;
		}
		try {
			return JSON.parseObject(result_string, UpDownResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取消收藏。url 以 "?" 结尾,后接 rid 和 acc。
	 * handler 收到:3 成功(obj 为 rid),4 服务器拒绝,0 请求失败。
	 */
	public static void cancelFav(String url, String acc, String rid, Handler handler) {
		// url must already end with "?" or "&". For example ".../cancel.do?" with rid 12 and acc
		// u1 gives ".../cancel.do?rid=12&acc=u1".
		String cancelFavUrl = url + "rid=" + rid + "&acc=" + acc;
		// A single Message is filled in along every path and sent once at the end, so the handler
		// always gets exactly one reply.
		Message msg = new Message();
		try {
			String resObj = DataRetrieve.getServiceObjectString(cancelFavUrl);
			// Besides the "" and "error" sentinels, a bare "0" reply is also treated as a request
			// failure and maps to what=0 rather than 4.
			if ("".equals(resObj) || "0".equals(resObj) || "error".equals(resObj)) {
				msg.what = 0;
			} else {
				UpDownResult cancelFavResult = JSON.parseObject(resObj, UpDownResult.class);
				// The null check covers fastjson returning no object; anything other than result
				// "1" counts as a refusal (4).
				if (cancelFavResult != null && "1".equals(cancelFavResult.getResult())) {
					msg.what = 3;
					msg.obj = rid;
				} else {
					msg.what = 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 0;
		}
		handler.sendMessage(msg);
	}

    public static void fetchBaiduAd(Context context, BaiduNative.BaiduNativeNetworkListener listener , String ADId) {
        // ADId selects the ad slot; loaded ads or errors come back through listener callbacks
        // instead of a return value.
        BaiduNative baidu = new BaiduNative(context, ADId, listener);

        // The policy value 1 is passed to the SDK builder as given; makeRequest then starts
        // loading with these parameters.
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baidu.makeRequest(requestParameters);
    }

}
