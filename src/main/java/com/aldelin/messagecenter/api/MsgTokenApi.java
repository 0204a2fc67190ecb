/*
 * Calls the agent's token endpoints and its token message endpoint. createToken, refreshToken and
 * removeToken send the same kind of TokenRequestVO body and differ only in the URL the caller
 * passes; sendMsgByToken sends a MessageTokenInfo instead. Each public method returns null without
 * a request when its URL or payload is null, and otherwise goes through postData, which posts JSON
 * and parses the reply into a Result. Unlike MsgApi.postAndClose, postData closes the response as
 * well as the client.
 */
package com.aldelin.messagecenter.api;

import com.aldelin.messagecenter.api.data.TokenRequestVO;
import com.aldelin.messagecenter.api.encrypt.MsgAuthUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 使用Token方式发送消息的类
 */
public class MsgTokenApi {
    public static final String encoding = "utf-8";

    public static void main(String[] args) {
        testSendMsg();
    }

    /**
     * 生成集合域密钥
     */
    public static Result createToken(String url, TokenRequestVO tokenRequestVO) throws Exception {
        // A null here means no request was made, so a caller checking for null cannot tell it from
        // a reply that parsed to nothing.
        if (url == null || tokenRequestVO == null) {
            return null;
        }
        return postData(url, tokenRequestVO);
    }

    /**
     * The payload is typed Object so one method serves both TokenRequestVO and MessageTokenInfo;
     * the cast below expects it to serialize to a JSON object.
     */
    private static Result postData(String url, Object tokenRequestVO) throws Exception {
        HttpPost httpPost = new HttpPost(url);
        // try-with-resources closes the client when the block exits, whether by return or by
        // exception.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            JSON json = (JSONObject) JSON.toJSON(tokenRequestVO);
            StringEntity entity = new StringEntity(json.toString(), encoding);
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);
            // The response is closed before the client, since resources close in reverse order of
            // opening.
            try (CloseableHttpResponse response = client.execute(httpPost)) {
                String res = null;
                // Only a 200 reply has its body read; for any other status res stays null and is
                // still handed to the parser.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity he = response.getEntity();
                    res = EntityUtils.toString(he, "UTF-8");
                }
                Result result = JSON.parseObject(res, Result.class);
                return result;
            }
        }
    }

    /**
     * 刷新集合域密钥
     */
    public static Result refreshToken(String url, TokenRequestVO tokenRequestVO) throws Exception {
        if (url == null || tokenRequestVO == null) {
            return null;
        }
        return postData(url, tokenRequestVO);
    }

    /**
     * 移除集合域密钥
     */
    public static Result removeToken(String url, TokenRequestVO tokenRequestVO) throws Exception {
        if (url == null || tokenRequestVO == null) {
            return null;
        }
        return postData(url, tokenRequestVO);
    }

    /**
     * Token方式消息转发
     */
    public static Result sendMsgByToken(String url, MessageTokenInfo messageTokenInfo)
            throws Exception {
        if (url == null || messageTokenInfo == null) {
            return null;
        }
        return postData(url, messageTokenInfo);
    }

    private static void testSendMsg() {
        MessageInfo info = new MessageInfo();
        info.setNamespace("com.aldelin.message.user");
        info.setMgsId("sdfsf");
        info.setMsgContent("測試消息发送");

        info.setTargetClientId(new String[] {"user1", "user2"});
        try {
            // MsgAuthUtil.wrapMsgTokenInfo pairs info with a token to build the request body.
            MessageTokenInfo tokenInfo = MsgAuthUtil.wrapMsgTokenInfo(info, "");
            Result result =
                    MsgTokenApi.sendMsgByToken(
                            MsgApi.AGENT + "/msg/agent/api/sendMsgByToken", tokenInfo);
            System.out.println("Result=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
