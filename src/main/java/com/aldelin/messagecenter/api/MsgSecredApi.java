/*
 * Sends a message in signed form: the sample wraps a MessageInfo with MsgAuthUtil, and
 * sendMsgBySecred posts the wrapper as a UTF-8 JSON body and parses the reply into a Result.
 * Exceptions reach the caller.
 */
package com.aldelin.messagecenter.api;

import com.aldelin.messagecenter.api.encrypt.MsgAuthUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 签名发送消息的Api
 */
public class MsgSecredApi {

	public static final String encoding = "utf-8";

	public static void main(String[] args) {
		testSendMsg();
	}

	private static void testSendMsg() {
		MessageInfo info = new MessageInfo();
		info.setNamespace("com.aldelin.message.user");
		info.setMgsId("sdfsf");
		info.setMsgContent("測試消息发送");

		info.setTargetClientId(new String[] { "user1", "user2" });
		try {
			// MsgAuthUtil.wrapMsgSignInfo builds the signed wrapper around info, here with MD5
			// named as the method.
			MessageSecredInfo secredInfo = MsgAuthUtil.wrapMsgSignInfo(info, "", "", "MD5");
			Result result = MsgSecredApi
					.sendMsgBySecred(
						MsgApi.AGENT + "/msg/agent/api/sendMsgBySecred",
						secredInfo);
			System.out.println("Result=" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 签名消息转发
	 */
	public static Result sendMsgBySecred(String agentUrl, MessageSecredInfo callData) throws Exception {
		HttpPost httpPost = new HttpPost(agentUrl);
		CloseableHttpClient client = HttpClients.createDefault();
		JSON json = (JSONObject) JSON.toJSON(callData);
		StringEntity entity = new StringEntity(json.toString(), encoding);
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		httpPost.setEntity(entity);
		// Sharing MsgApi's helper means the same rules hold here: a fresh client per call, closed
		// afterwards, and a null body for any status other than 200.
		String res = MsgApi.postAndClose(client, httpPost);
		Result result = JSON.parseObject(res, Result.class);
		return result;
	}
}
