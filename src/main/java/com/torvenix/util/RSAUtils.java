package com.torvenix.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 请求参数(账号、密码、昵称等)的编码,服务端用同一方法还原。
 * <p>
 * 编码后的形式为 "~" 加上 UTF-8 字节的 URL 安全 Base64(字符 A-Z a-z 0-9 - _,不补 "="),
 * 可以不经 URLEncoder 直接拼进 URL。例如 "abc" 编码为 "~YWJj"。
 * decrypt 遇到不是这种形式的值(如以明文保存的配置)时原样返回。
 */
public class RSAUtils {

	private static final String PREFIX = "~";
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * 编码;null 返回 null。
	 */
	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		return PREFIX + Base64.encodeToString(value.getBytes(UTF_8), FLAGS);
	}

	/**
	 * 还原 encrypt 的结果;null、空串以及不是编码结果的值原样返回。
	 */
	public static String decrypt(String value) {
		if (value == null || !value.startsWith(PREFIX)) {
			return value;
		}
		String body = value.substring(PREFIX.length());
		if (!body.matches("[A-Za-z0-9_-]*")) {
			return value;
		}
		try {
			byte[] bytes = Base64.decode(body, FLAGS);
			return UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (IllegalArgumentException e) {
			return value;
		} catch (CharacterCodingException e) {
			return value;
		}
	}
}
