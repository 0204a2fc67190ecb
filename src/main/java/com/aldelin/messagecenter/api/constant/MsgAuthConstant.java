/*
 * Holds the signing method names and cache key prefixes used by message authentication, plus
 * helpers that build each cache key by joining a prefix with an app's identifiers. The helpers do
 * no lookup; callers use the returned strings as keys and Token_Timeout as the lifetime of stored
 * tokens. A null identifier is joined as the text "null", except in getAppTokenKeyByAppId, which
 * needs a non-null appKey.
 */
package com.aldelin.messagecenter.api.constant;

import com.aldelin.messagecenter.api.util.Base64Util;

import java.io.UnsupportedEncodingException;

/**
 * 关于消息验证所有常量定义
 * 类说明
 *
 */
public class MsgAuthConstant {

    /**
     * app在消息中心中的签名方式,md5
     */
    public static final String SecredMethed_MD5 = "";
    /**
     * app在消息中心中的签名方式,SHA-1
     */
    public static final String SecredMethed_SHA1 = "SHA1";
    /**
     * app在消息中心中的签名方式,SHA-1+RSA
     */
    public static final String SecredMethed_SHA1WithRSA = "";
    
    /**
     * 缓存(redis)--app的key前缀
     */
    public static final String REDIS_KEY_MsgService_Prefix = "appMsgService_";
    /**
     * 缓存(redis)--app对应的appinfo的key前缀
     */
    public static final String REDIS_KEY_APPInfo_Prefix = "msgAuthAppInfo_";
    
    /**
     * 缓存(redis)--用户token的key前缀，空字符串
     */
    public static final String REDIS_KEY_UserToken_Prefix = "";
    
    /**
     * 缓存(redis)--app使用token的key前缀，空字符串
     */
    public static final String REDIS_KEY_AppToken_Prefix = "";
    
    
    /***
     * 获取app对应的rediskey
     * @param appId
     * @return
     */
    public static final String getRedisKeyByAppId(String appId){
    	// For appId "42" the key is "appMsgService_42".
    	return REDIS_KEY_MsgService_Prefix+appId;
    }
    
    /**
     * 根据 appKey 获取该 app 对应的appinfo的rediskey
     * @param appKey
     * @return
     */
    public static final String getRedisKeyByAppKey(String appKey){
    	// For appKey "k1" the key is "msgAuthAppInfo_k1".
    	return REDIS_KEY_APPInfo_Prefix+appKey;
    }
    /**
     * 根据 appId 和 appKey 获取app调用时使用的token的rediskey
     * @param appId
     * @param appKey
     * @return
     */
    public static final String getAppTokenKeyByAppId(String appId, String appKey){
    	// The raw appKey is kept as a fallback if encoding fails; a null appKey throws
    	// NullPointerException at getBytes.
    	String encodeAll = appKey;
    	try {
			// The key has the shape prefix + appId + "_" + the Base64Util encoding of the appKey's
			// UTF-8 bytes; every JVM supports UTF-8, so the catch is not reached in practice.
			encodeAll = Base64Util.encodeBase64(appKey.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return REDIS_KEY_AppToken_Prefix+appId+"_"+encodeAll;
    }
    
    
    /**
     * 根据appKey获取用户token的rediskey
     * @param appKey
     * @return
     */
    public static final String getUserTokenKeyByAppKey(String appKey){
    	// The key depends only on appKey, so the same appKey always maps to the same key, whatever
    	// the user.
    	return REDIS_KEY_UserToken_Prefix+appKey;
    }
    /**
     * token保存时间
     */
    public static final long Token_Timeout = 24*60*60; //24h
}
