/*
 * Packages messages and token requests with authentication data. wrapMsgSignInfo and
 * wrapTokenSignInfo build a text from the identifiers, sign it with one of three methods chosen by
 * method, and store the signature alongside the inputs. wrapMsgTokenInfo only pairs a message with
 * an existing token. A verifier must rebuild the same text in the same order and apply the same
 * method, or the signatures will not match. Missing required inputs yield null rather than an
 * exception.
 */
package com.aldelin.messagecenter.api.encrypt;

import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.MessageSecredInfo;
import com.aldelin.messagecenter.api.MessageTokenInfo;
import com.aldelin.messagecenter.api.constant.MsgAuthConstant;
import com.aldelin.messagecenter.api.data.TokenRequestVO;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 消息认证使用到的一些工具类
 * 类说明
 *
 */
public class MsgAuthUtil {

	/**
	 * 组合签名对象
	 * @param mi 需要封装的消息对象
	 * @param appKey 消息对应到的appKey
	 * @param signKey 签名使用的key
	 * @param method 签名方式
	 * @return
	 */
	public static MessageSecredInfo wrapMsgSignInfo(MessageInfo mi, String appKey, String signKey, String method){
		// method is not checked here; a null method reaches the last branch.
		if(mi == null || appKey == null || signKey == null){
			return null;
		}
		MessageSecredInfo result = new MessageSecredInfo();
		// The text includes MessageInfo.toString, so any change to that output changes every
		// signature; appKey "k" gives "appKey=k&bizContent=" followed by the message text.
		String v = "appKey=" + appKey + "&bizContent=" + mi.toString();
		String sign = "";
		// When method equals SecredMethed_MD5 ignoring case, signKey is read as a Base64 private
		// key and the SHA-1 hex of the text is RSA-encrypted with it; a signKey that is not such a
		// key throws RuntimeException from RSAHelper.
		if(MsgAuthConstant.SecredMethed_MD5.equalsIgnoreCase(method)){
			sign = RSAHelper.doEncryptByPrivateKey(DigestUtils.sha1Hex(v),signKey);
		}else if(MsgAuthConstant.SecredMethed_SHA1.equals(method)){
			v = v + signKey;
			sign = DigestUtils.sha1Hex(v);
		}else{
			v = v + signKey;
			sign = DigestUtils.md5Hex(v);
		}
		result.setAppKey(appKey);
		result.setInfo(mi);
		result.setSecretMethod(method);
		result.setSign(sign);
		return result;
	}
	/**
	 * 封装消息token验证信息
	 * @param mi
	 * @param token
	 * @return
	 */
	public static MessageTokenInfo wrapMsgTokenInfo(MessageInfo mi, String token){
		// Either argument null gives null; the token is stored as given, with no check.
		if(mi == null || token == null){
			return null;
		}
		MessageTokenInfo result = new MessageTokenInfo();
		
		result.setInfo(mi);
		result.setToken(token);
		
		return result;
	}
	
	
	
	/**
	 * 组合token申请的签名对象
	 * @param appId 调用方appId
	 * @param appKey 调用方appKey
	 * @param userId 用户标识
	 * @param signKey 签名使用的key
	 * @param method 签名方式
	 * @return
	 */
	public static TokenRequestVO wrapTokenSignInfo(String appId,String appKey, String userId,String signKey, String method){
		// appId is not checked, so a null appId becomes "null" in the signed text and is stored as
		// null on the result.
		if(userId == null || appKey == null || signKey == null){
			return null;
		}
		TokenRequestVO result = new TokenRequestVO();
		// The signed text takes appId, appKey and userId in that order, and a verifier must
		// rebuild it character for character.
		String v = "appId=" + appId + "appKey=" + appKey + "&userId=" + userId;
		String sign = "";
		// The method is chosen by the same three-way rule as in wrapMsgSignInfo.
		if(MsgAuthConstant.SecredMethed_MD5.equalsIgnoreCase(method)){
			sign = RSAHelper.doEncryptByPrivateKey(DigestUtils.sha1Hex(v),signKey);
		}else if(MsgAuthConstant.SecredMethed_SHA1.equals(method)){
			v = v + signKey;
			sign = DigestUtils.sha1Hex(v);
		}else{
			v = v + signKey;
			sign = DigestUtils.md5Hex(v);
		}
		
		result.setAppId(appId);
		result.setAppKey(appKey);
		result.setUserId(userId);
		result.setSecretMethod(method);
		result.setSign(sign);
		return result;
	}
}
