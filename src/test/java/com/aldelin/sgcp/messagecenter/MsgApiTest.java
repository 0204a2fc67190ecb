package com.aldelin.sgcp.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldelin.messagecenter.api.ChatMessageConstant;
import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.MsgApi;
import com.aldelin.messagecenter.api.MsgSecredApi;
import com.aldelin.messagecenter.api.MsgTokenApi;
import com.aldelin.messagecenter.api.Result;
import com.aldelin.messagecenter.api.encrypt.MsgAuthUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.AppServer;

/**
 * The server-side message-center API against the stand-in agent, which keeps what the calls send. The API
 * runs on a server's JVM, not in the app: plain JUnit, with a stand-in of its own on a port beside the
 * app's (R.string.port, which the app's tests keep).
 */
public class MsgApiTest {
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(18090);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void sendMsg_isStored() throws Exception {
		Result result = MsgApi.sendMsg(agent("sendMsg"), message("m-1"));
		assertTrue(result.isSuccess());
		JsonObject stored = server.getStore().findBy("agentMessages", "mgsId", "m-1");
		assertEquals("今晚八点停水", stored.get("msgContent").getAsString());
		assertEquals(2, stored.getAsJsonArray("targetClientId").size());
	}

	/** chatChannel(host, port, namespace, operate) builds the namespace's channel on that host and port, then destroys it. */
	@Test
	public void chatChannel_buildThenDestroy() throws Exception {
		String port = String.valueOf(server.getPort());
		assertTrue(MsgApi.chatChannel("127.0.0.1", server.getPort(), "com.aldelin.test4", "" + ChatMessageConstant.OPERATE_ADD).isSuccess());
		JsonObject channel = server.getStore().findBy("agentChannels", "namespace", "com.aldelin.test4");
		assertEquals("127.0.0.1", channel.get("host").getAsString());
		assertEquals(port, channel.get("port").getAsString());
		assertTrue(MsgApi.chatChannel("127.0.0.1", server.getPort(), "com.aldelin.test4", "" + ChatMessageConstant.OPERATE_DELETE).isSuccess());
		assertTrue(server.getStore().all("agentChannels").isEmpty());
	}

	/** A message signed with the app's secret, or sent with a token issued to a signed request, is kept; others are refused. */
	@Test
	public void signedAndTokenMessages() throws Exception {
		String secredUrl = agent("sendMsgBySecred");
		assertEquals(401, MsgSecredApi.sendMsgBySecred(secredUrl,
				MsgAuthUtil.wrapMsgSignInfo(message("m-2"), "sgcp-agent-key", "guessed", "SHA1")).getCode());
		assertTrue(MsgSecredApi.sendMsgBySecred(secredUrl,
				MsgAuthUtil.wrapMsgSignInfo(message("m-2"), "sgcp-agent-key", "sgcp-agent-secret", "SHA1")).isSuccess());

		String tokenUrl = agent("sendMsgByToken");
		assertEquals(401, MsgTokenApi.sendMsgByToken(tokenUrl, MsgAuthUtil.wrapMsgTokenInfo(message("m-3"), "made-up")).getCode());
		Result token = MsgTokenApi.createToken(agent("createToken"),
				MsgAuthUtil.wrapTokenSignInfo("com.aldelin.sgcp", "sgcp-agent-key", "user1", "sgcp-agent-secret", "MD5"));
		assertTrue(MsgTokenApi.sendMsgByToken(tokenUrl, MsgAuthUtil.wrapMsgTokenInfo(message("m-3"), (String) token.getData())).isSuccess());
		assertEquals(2, server.getStore().all("agentMessages").size());
	}

	private static MessageInfo message(String id) {
		MessageInfo info = new MessageInfo();
		info.setNamespace("com.aldelin.message.user");
		info.setClientNamespace("com.aldelin.sgcp");
		info.setMsgType("message");
		info.setMgsId(id);
		info.setMsgContent("今晚八点停水");
		info.setTargetClientId(new String[] {"user1", "user2"});
		return info;
	}

	private String agent(String call) {
		return "http://127.0.0.1:" + server.getPort() + "/msg/agent/api/" + call;
	}
}
