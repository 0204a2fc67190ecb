/*
 * Posts requests to a message agent over HTTP: a message (sendMsg), a video call (callvideo), and
 * building or removing a chat channel (chatChannel). Each request gets its own default client,
 * turns the data object into a JSON object with fastjson, and sends it as a UTF-8 application/json
 * body. It then hands the client to postAndClose, which closes it and returns the body only for a
 * 200 reply, and parses that body into a Result. sendMsg and callvideo let exceptions escape,
 * while the private chatChannel first checks its arguments and turns failures into Result.error
 * values. postAndClose is package-visible and MsgSecredApi reuses it.
 */
package com.aldelin.messagecenter.api;

import com.aldelin.messagecenter.api.data.CallChatChannelData;
import com.aldelin.messagecenter.api.data.CallVideoData;
import com.aldelin.messagecenter.api.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class MsgApi {
	public static final String encoding = "utf-8";
	private static String BUILD_CHANNEL = "/msg/agent/api/buildChatChannel";
	private static String DESTROY_CHANNEL = "/msg/agent/api/destroyChatChannel";
	/** Base address of the message agent for the sample calls: the setting messagecenter.agent (a system property), by default the stand-in server on this machine. */
	static final String AGENT = System.getProperty("messagecenter.agent", "http://127.0.0.1:18080");
	
	/**
	 * Wraps the arguments and uses the private overload's checks, so check failures and request
	 * exceptions come back as an error Result. operate is the number of a ChatMessageConstant
	 * operation.
	 */
	public static Result chatChannel(String host,int port,String namespace,String  operate){
		// Integer.parseInt runs before the checks, so an operate that is not a decimal number
		// throws NumberFormatException from here instead of giving an error Result.
		return chatChannel(new CallChatChannelData(namespace,Integer.parseInt(operate),host,String.valueOf(port)));
	}
	public static Result callvideo(String agentUrl, CallVideoData callData) throws Exception {

		HttpPost httpPost = new HttpPost(agentUrl);
		CloseableHttpClient client = HttpClients.createDefault();
		// The cast expects callData to serialize to a JSON object, as a JavaBean does.
		JSON json = (JSONObject) JSON.toJSON(callData) ;
		StringEntity entity = new StringEntity(json.toString(), encoding);
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);
		String res = postAndClose(client, httpPost);
		// When the agent answers with a status other than 200, res is null and that null is what
		// gets parsed.
		Result result = JSON.parseObject(res, Result.class) ;
		return result;
	}
	
	  public static void main(String[] args) {
		  // Runs only the message sample.
		  testSendMsg();
	  }

	  /**
	   * Sends one sample message to the agent at AGENT and prints the result. Exceptions are
	   * printed, not thrown.
	   */
	  public static void testSendMsg() {
		MessageInfo info = new MessageInfo();
		info.setNamespace("com.aldelin.message.user");
		info.setMgsId("sdfsf");
		info.setMsgContent("測試消息发送");
		
		info.setTargetClientId(new String[]{"user1","user2"});
		// sendMsg is static, so this instance plays no part in the call.
		MsgApi msgApi = new MsgApi();
		try {
			Result result = msgApi.sendMsg(AGENT + "/msg/agent/api/sendMsg", info);
			System.out.println("Result="+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	  
	  public static  Result sendMsg(String agentUrl, MessageInfo callData) throws Exception {

			HttpPost httpPost = new HttpPost(agentUrl);
			CloseableHttpClient client = HttpClients.createDefault();
			JSON json = (JSONObject) JSON.toJSON(callData) ;
			StringEntity entity = new StringEntity(json.toString(), encoding);
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);
			String res = postAndClose(client, httpPost);
			Result result = JSON.parseObject(res, Result.class) ;
			return result;
	  }

	private static void destroyChatChannel() {
		CallChatChannelData callChatChannelData = new CallChatChannelData();
		// Fixed sample values; the Result of the call is discarded, so only the print inside
		// chatChannel shows the outcome.
		callChatChannelData.setHost("192.168.5.79");
		callChatChannelData.setPort("8082");
		callChatChannelData.setNamespace("com.aldelin.test4");
		callChatChannelData.setOperate(ChatMessageConstant.OPERATE_DELETE);
		MsgApi.chatChannel(callChatChannelData);
	}

	private static void buildChatChannel() {
		CallChatChannelData callChatChannelData = new CallChatChannelData();
		callChatChannelData.setHost("192.168.5.79");
		callChatChannelData.setPort("8082");
		callChatChannelData.setNamespace("com.wsl.test5");
		// OPERATE_ADD makes chatChannel post to BUILD_CHANNEL, where the delete sample above goes
		// to DESTROY_CHANNEL.
		callChatChannelData.setOperate(ChatMessageConstant.OPERATE_ADD);
		MsgApi.chatChannel(callChatChannelData);
	}
	
	  public static void testCallVideo() {
		  CallVideoData data = new CallVideoData() ;
		  data.setNamespace("com.aldelin.message.user") ;
		  data.setAppId("1234567890abcdefg");
		  data.setConvId("ccc") ;
		  data.setStatus(CallConstant.STATUS_OK);
		  data.setSourceId("qqqq");
		  data.setTargetId("user1") ;
		  MsgApi msgApi = new MsgApi();
			try {
				Result result = msgApi.callvideo(AGENT + "/msg/agent/api/callvideo", data);
				System.out.println("Result="+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	  
	/**
	 * Sends the request and closes the client. Only a 200 reply has its body read; for any other
	 * status this returns null. Network failures propagate to the caller.
	 */
	static String postAndClose(CloseableHttpClient client, HttpPost httpPost) throws IOException {
		try {
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity he = response.getEntity();
				return EntityUtils.toString(he, "UTF-8");
			}
			return null;
		} finally {
			// Runs even when execute or reading the body throws, so each one-shot client is closed
			// on every path.
			client.close();
		}
	}

	private static Result chatChannel(CallChatChannelData callChatChannelData) {
		// Every path that reaches the request replaces this value, since an unknown operate
		// returns before the request is built.
		String chatChannelApiUrl = "";
		if(callChatChannelData==null){
			return Result.error("参数缺失");
		}
		
		Result result = null;
		if (StringUtil.isEmpty(callChatChannelData.getHost())
				|| StringUtil.isEmpty(callChatChannelData.getPort())) {
			return Result.error("主机名或者端口不能为空");
		} else if (StringUtil.isEmpty(callChatChannelData.getNamespace())) {
			return Result.error("消息namespace不能为空");
		} else {
			// 拼接消息agent分发请求接口地址
			try {
				// The operate value picks the path: OPERATE_ADD with host h and port p posts to
				// the URL jointUrl builds from h, p and BUILD_CHANNEL; OPERATE_DELETE uses
				// DESTROY_CHANNEL; anything else returns an error before any request.
				if (callChatChannelData.getOperate() == ChatMessageConstant.OPERATE_ADD) {
					chatChannelApiUrl = StringUtil.jointUrl(callChatChannelData.getHost(), callChatChannelData.getPort(),
							BUILD_CHANNEL);
				} else if (callChatChannelData.getOperate() == ChatMessageConstant.OPERATE_DELETE) {
					chatChannelApiUrl = StringUtil.jointUrl(callChatChannelData.getHost(), callChatChannelData.getPort(),
							DESTROY_CHANNEL);
				}else{
					return Result.error("未指定消息操作类型");
				}
				
				HttpPost httpPost = new HttpPost(chatChannelApiUrl);
				CloseableHttpClient client = HttpClients.createDefault();
				JSON json = (JSONObject) JSON.toJSON(callChatChannelData) ;
				StringEntity entity = new StringEntity(json.toString(), encoding);
				entity.setContentEncoding("UTF-8");
				entity.setContentType("application/json");
				httpPost.setEntity(entity);
				// The whole CallChatChannelData object goes in the body, not just the namespace.
				String res = postAndClose(client, httpPost);
				result =  JSON.parseObject(res, Result.class) ;
				System.out.println("Result="+result);
			} catch (Exception e) {
				return Result.error(e.getMessage());
			} 
		}
		// Whatever the parse produced, possibly null, is returned; the check failures above return
		// earlier and never reach here.
		return result;
	}
}
