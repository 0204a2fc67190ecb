/*
 * Adds abstract token lifecycle operations to the message checker, plus validTokenSign for signed
 * token requests. validTokenSign requires appKey, userId and sign, looks up the app through the
 * inherited getAppSecredVO, and picks among the same three schemes as validMsg. Unlike validMsg,
 * it builds the signed text from the request's own appKey and never compares appId with the
 * configuration.
 */
package com.aldelin.messagecenter.api.signature.base;

import com.aldelin.messagecenter.api.data.AppSecredVO;
import com.aldelin.messagecenter.api.data.TokenRequestVO;
import com.aldelin.messagecenter.api.encrypt.RSAHelper;
import com.aldelin.messagecenter.api.exception.SecredException;
import com.aldelin.messagecenter.api.exception.TokenException;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public abstract class BaseMsgTokenApi extends BaseMsgAuthApi {

	public abstract boolean validToken(String token) throws TokenException;

	public abstract String getToken(String appKey, String userId);

	public abstract String refreshToken(String appKey, String userId);

	public abstract String createToken(String appKey, String userId);
	
	public abstract void removeToken(String appKey, String userId);
	
	public boolean validTokenSign(TokenRequestVO tokenEntity) throws SecredException{
		if(tokenEntity == null){
			throw new SecredException("不能为空");
		}
		String appId = tokenEntity.getAppId();
		String appKey = tokenEntity.getAppKey();
		String userId= tokenEntity.getUserId();
		String sign = tokenEntity.getSign();
		if(BaseMsgTokenApi.isEmpty(appKey)){
			throw new SecredException("appkey不能为空");
		}
		if(BaseMsgTokenApi.isEmpty(userId)){
			throw new SecredException("userId不能为空");
		}
		if(BaseMsgTokenApi.isEmpty(sign)){
			throw new SecredException("签名信息不能为空");
		}
		AppSecredVO appSecredVO = this.getAppSecredVO(appKey);
		if(appSecredVO == null){
			throw new SecredException("应用配置信息无法获取:"+appKey);
		}
		String secret = appSecredVO.getAppSecret();
		String signMethod = tokenEntity.getSecretMethod();
		// appId is joined straight onto "appKey=" with no separator and is never checked, so appId
		// "a1", appKey "k1", userId "u1" gives "appId=a1appKey=k1&userId=u1", and a null appId
		// contributes the text "null".
		String requestString = "appId="+appId+"appKey="+appKey+"&userId="+userId;
		// "SHA1WithRSA" in any case decrypts the sign with the secret as public key and compares
		// it lower-cased to the SHA-1 of the text alone; exactly "SHA1" appends the secret;
		// anything else, null included, uses MD5 with the secret appended.
		if("SHA1WithRSA".equalsIgnoreCase(signMethod)){
			String encSign = RSAHelper.doDecryptByPublicKey(sign, secret);
			String requestSign = DigestUtils.sha1Hex(requestString);
			return MessageDigest.isEqual(
					encSign.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8),
					requestSign.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)) ;
		}else if("SHA1".equals(signMethod)){
			String requestSign = DigestUtils.sha1Hex(requestString+secret);
			if(MessageDigest.isEqual(requestSign.getBytes(StandardCharsets.UTF_8),
					sign.getBytes(StandardCharsets.UTF_8))){
				return true;
			}
			return false;
		}else{
			String requestSign = DigestUtils.md5Hex(requestString+secret);
			if(MessageDigest.isEqual(requestSign.getBytes(StandardCharsets.UTF_8),
					sign.getBytes(StandardCharsets.UTF_8))){
				return true;
			}
			return false;
		}
	}
}
