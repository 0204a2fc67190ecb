/*
 * Builds the request for pushing a message through the appcloud third-party platform endpoint.
 * getFullUrl joins a host with SendMsgUri. getPlatformJson dispatches by platform name to
 * getWechatZWJson, which turns the JSON held in a MessageInfo's content into a map of appKey plus
 * a serialized MessagePicAndText news message. Only "wechatZW" is matched, case-insensitively, and
 * any other platform yields null. Missing fields and parse failures are reported by returning null
 * rather than by throwing, so callers must check for null before sending.
 */
package com.aldelin.messagecenter.api.constant;

import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.util.StringUtil;
import com.aldelin.messagecenter.api.wechatzw.MessagePicAndText;

import app.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口调用 关于appcloud三方平台消息下发的方法/标准
 * 类说明
 *
 */
public class AppcloudConstant {

	/**
	 * 第三方平台消息下发地址<br/>
	 * 在appcloud上处理第三方平台下发的消息推送<br/>
	 * 目前支持 微信政务号
	 */
	public static final String SendMsgUri = "/web/appcloud/api/third/platform/message/sendMultiPlatform";

	/**
	 * 支持的消息(第三方)平台列表
	 */
	public static final String[] MSG_Platforms = new String[] { "wechatZW" };
	
	/**
	 * 最终获取推送信息的url
	 * @param urlWithoutAppToken 不带token的URL
	 * @param platform	推送目标平台，参考 MSG_Platforms
	 * @return
	 */
	public static final String getFullUrl(String urlWithoutAppToken ,String platform){
		// A null host gives a null URL instead of one built from the text "null".
		if(urlWithoutAppToken == null)return null;
		String host = urlWithoutAppToken;
		// Drops one trailing slash because SendMsgUri starts with "/"; a host ending in ":28182/"
		// becomes ":28182" followed by "/web/appcloud/...", with no double slash.
		if(host.endsWith("/")){
			host = host.substring(0, host.length()-1);
		}
		String url = host + SendMsgUri;
		// platform is used as a regex replacement string, so "$" or "\" in it would be read as
		// group references; when the joined URL holds no "{platform}" text it comes back
		// unchanged.
		return url.replaceAll("\\{platform\\}", platform);
	}
	
	/**
	 * 根据指定的平台标识 整理出请求参数
	 * @param info
	 * @param platform
	 * @return
	 */
	public static Map<String, String> getPlatformJson(MessageInfo info,String platform){
		// The comparison ignores case, so "WECHATZW" also matches; a null platform falls through
		// to null.
		if("wechatZW".equalsIgnoreCase(platform))
			return getWechatZWJson(info);
		return null;
	}
	
	/**
	 * 获取 微信政务号图文消息 标准
	 * @param info
	 * @return
	 */
	public static Map<String, String> getWechatZWJson(MessageInfo info){
		// A null message or empty content yields null before any parsing.
		if(info == null)return null;
		String xMsgs = info.getMsgContent();
		if(StringUtil.isEmpty(xMsgs))return null;
		try{
			Map<String, String> returnMap = new HashMap<String, String>();
			// The cast assumes the content is a JSON object; a non-object, or a non-string value
			// in any of the string fields below, throws ClassCastException, which the catch turns
			// into null.
			Map<String,Object> xObject = (Map<String,Object>)JsonUtils.fromJson(xMsgs, Map.class);
			// appKey, url, convId, sourceId and targetId are required and any empty one returns
			// null; title, description and btntxt fall back to "", while picurl is passed on as
			// parsed, possibly null.
			String appKey = (String)xObject.get("appKey");
			if(StringUtil.isEmpty(appKey))return null;
			returnMap.put("appKey", appKey);
			String title = (String)xObject.get("title");
			if(StringUtil.isEmpty(title))title="";
			String description = (String)xObject.get("description");
			if(StringUtil.isEmpty(description))description="";
			String url = (String)xObject.get("url");
			if(StringUtil.isEmpty(url))return null;
			String picurl = (String)xObject.get("picurl");
			String btntxt = (String)xObject.get("");
			if(StringUtil.isEmpty(btntxt))btntxt="";
			String convId = (String)xObject.get("convId");
			if(StringUtil.isEmpty(convId))return null;
			String sourceId = (String)xObject.get("sourceId");
			if(StringUtil.isEmpty(sourceId))return null;
			String targetId = (String)xObject.get("targetId");
			if(StringUtil.isEmpty(targetId))return null;
			// status defaults to "4". A String is taken as is, and a Number becomes its toString
			// text, so a parser that yields Double 2.0 gives "2.0". Any other type keeps "4".
			String status = "4";
			Object statusO = xObject.get("status");
			if(statusO != null){
				if(statusO instanceof String){
					status = (String)statusO;
				}else if(statusO instanceof Number){
					status = ((Number)statusO)+"";
				}
			}
			//利用传过来的参数 拼最终需要跳转的url
			StringBuffer paramSB = new StringBuffer();
			paramSB.append("userId=");
			paramSB.append(sourceId);
			paramSB.append("&targetId=");
			paramSB.append(targetId);
			// status can only be empty here when an empty String was sent, and then the status
			// pair is left out.
			if(!StringUtil.isEmpty(status)){
				paramSB.append("&status=");
				paramSB.append(status);
			}
			paramSB.append("&convId=");
			paramSB.append(convId);
			
			// A url that already has a query is extended with "&", otherwise "?" starts one;
			// "p?x=1" becomes "p?x=1&userId=...".
			if(url.contains("?")){
				url = url+"&"+paramSB.toString();
			}else{
				url = url+"?"+paramSB.toString();
			}
			
			// The message is of type "news", addressed to targetId, and carries exactly one
			// article.
			MessagePicAndText mpat = new MessagePicAndText();
			mpat.setMsgtype("news");
			mpat.setTouser(targetId);
			
			List<MessagePicAndText.Articles> articlesList = new ArrayList<MessagePicAndText.Articles>();
			MessagePicAndText.Articles entry = new MessagePicAndText.Articles();
			 articlesList.add(entry);
			 entry.setTitle(title);
			 entry.setDescription(description);
			 entry.setUrl(url);
			 entry.setPicurl(picurl);
			 entry.setBtntxt(btntxt);
			 MessagePicAndText.News news = new MessagePicAndText.News();
			 news.setArticles(articlesList);
			mpat.setNews(news);
			// The result holds exactly two entries: "appKey" and "json", the serialized news
			// message.
			returnMap.put("json", JsonUtils.toJson(mpat));
			return returnMap;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Manual check that prints the send URL for a sample host and the conversion result for a
	 * MessageInfo parsed from wechatZWMsg.
	 */
	public static void main(String[] args){
		String appToken = "http://msgcenter.example:28182/";
		System.out.println(
				AppcloudConstant.getFullUrl(appToken, "wechatZW")
				);
		
		String wechatZWMsg = "";
		Map<String, String> wechatZWJson = AppcloudConstant.getWechatZWJson(JsonUtils.fromJson(wechatZWMsg, MessageInfo.class));
		System.out.println(JsonUtils.toJson(wechatZWJson));
	}
	
}
