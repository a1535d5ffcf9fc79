/*
 * Public static fields that any class can read or overwrite to share the logged-in user, the
 * comment target and the reported-post details.
 */
package com.torvenix.util;

import com.torvenix.entity.JokeInfo;

public class SessionIntent {
	// 登录之后的用户ID
	public static String userid;
	//对谁评论
	public static String atfriend;
	public static String atfriendId;
	public static String atfriendNick;
	//被举报的帖子ID
	public static String rid;
	//被举报的帖子位置
	public static String currentPostion;
	public static JokeInfo jokeInfo;
	public static String userNick ;
	/**
	 * Defaults to false until some caller assigns it.
	 */
	public static boolean reportTo;
}
