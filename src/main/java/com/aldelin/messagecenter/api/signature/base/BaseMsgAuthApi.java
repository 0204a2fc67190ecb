/*
 * Checks that a signed message envelope is complete and that its signature matches, returning the
 * match result and throwing SecredException for any missing field or unknown app. The app
 * configuration comes from the subclass through getAppSecredVO, and its appId must equal the
 * message's client namespace. The signed text is "appKey=" plus the configured appKey, then
 * "&bizContent=" and msg.toString(), so any change to how MessageInfo renders itself changes every
 * expected signature.
 */
package com.aldelin.messagecenter.api.signature.base;

import com.aldelin.messagecenter.api.MessageInfo;
import com.aldelin.messagecenter.api.MessageSecredInfo;
import com.aldelin.messagecenter.api.data.AppSecredVO;
import com.aldelin.messagecenter.api.encrypt.RSAHelper;
import com.aldelin.messagecenter.api.exception.SecredException;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public abstract class BaseMsgAuthApi {

	/**
	 * Returning null for an unknown key makes validMsg throw rather than return false.
	 */
	public abstract AppSecredVO getAppSecredVO(String appKey);

	protected static boolean isEmpty(String parm) {
		return parm == null || parm.length() == 0;
	}

	public boolean validMsg(MessageSecredInfo msgEntity) throws SecredException {
		if (msgEntity == null) {
			throw new SecredException("消息不能为空");
		}
		MessageInfo msg = msgEntity.getInfo();
		if (msg == null) {
			throw new SecredException("消息体不能为空");
		}
		if (isEmpty(msgEntity.getAppKey())) {
			throw new SecredException("消息应用ID不能为空");
		}
		if (isEmpty(msgEntity.getSign())) {
			throw new SecredException("消息签名信息不能为空");
		}
		if (isEmpty(msg.getClientNamespace())) {
			throw new SecredException("应用ID不能为空");
		}
		if (isEmpty(msg.getMgsId())) {
			throw new SecredException("消息Id不能为空");
		}
		// A blank type is filled in on the caller's own message object before the signed text is
		// built, so the default "message" is part of what toString() contributes.
		if (isEmpty(msg.getMsgType())) {
			msg.setMsgType("message");
		}
		if (isEmpty(msg.getNamespace())) {
			throw new SecredException("消息通道namespace不能为空");
		}
		if (isEmpty(msg.getMsgContent())) {
			throw new SecredException("消息内容不能为空");
		}
		AppSecredVO appSecredVO = this.getAppSecredVO(msgEntity.getAppKey());
		if (appSecredVO == null) {
			throw new SecredException("应用配置信息无法获取:" + msgEntity.getAppKey());
		}
		if (!msg.getClientNamespace().equals(appSecredVO.getAppId())) {
			throw new SecredException("应用ID不匹配!");
		}
		String secret = appSecredVO.getAppSecret();
		String signMethod = msgEntity.getSecretMethod();
		String sign = msgEntity.getSign();
		String requestString = "appKey=" + appSecredVO.getAppKey()
				+ "&bizContent=" + msg.toString();

		// Matched in any letter case: the sign is decrypted with the stored secret used as a
		// public key, then compared, lower-cased, to the SHA-1 hex of the text without the secret.
		if ("SHA1WithRSA".equalsIgnoreCase(signMethod)) {
			String encSign = RSAHelper.doDecryptByPublicKey(sign, secret);
			String requestSign = DigestUtils.sha1Hex(requestString);
			return MessageDigest.isEqual(
					encSign.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8),
					requestSign.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
		} else if ("SHA1".equals(signMethod)) {
			// Exact match on "SHA1": the secret is appended to the text, and since sha1Hex yields
			// lowercase hex the sign must be lowercase too.
			String requestSign = DigestUtils.sha1Hex(requestString + secret);
			if (MessageDigest.isEqual(requestSign.getBytes(StandardCharsets.UTF_8),
					sign.getBytes(StandardCharsets.UTF_8))) {
				return true;
			} else {
				return false;
			}
		} else {
			// Any other method, including a null one, falls through to MD5 over the text with the
			// secret appended.
			String requestSign = DigestUtils.md5Hex(requestString + secret);
			if (MessageDigest.isEqual(requestSign.getBytes(StandardCharsets.UTF_8),
					sign.getBytes(StandardCharsets.UTF_8))) {
				return true;
			} else {
				return false;
			}
		}
	}
}
