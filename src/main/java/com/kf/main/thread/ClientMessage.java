package com.kf.main.thread;

/**
 * 消息定义类,定义UI/业务 间的消息传递方式
 * 消息定义包括:
 * UI线程  --> 业务线程
 * 业务线程 --> UI线程
 */
public class ClientMessage {
	//向服务端查询所有游戏服务器与活动列表
	public final static int DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST = 100201;
	//游戏后台查询所有游戏服务器与活动列表完成后返回给UI的信息
	public final static int DO_GET_ALL_GAME_SERVER_AND_ACTIVITY_LIST_FINISHED = 200201;
	
	//所查询服务器不存在
	public final static int ServerNotExist = 701;
	
	//网络错误
	public final static int NetwokError = 702;
	//Sqlite错误
	public final static int SqliteError = 703;
	//XmlError 错误
	public final static int XmlError = 704;
	//微博错误
	public final static int WeiboError = 705;
	//微博内容重复
	public final static int WeiboRepeatTextError  = 706;
	//微博被删除，需要重新授权
	public final static int WeiboAuthorizationDeleted = 707;
	//微博访问量超出限制
	public final static int WeiboAuthorizationOutOfLimit = 708;
	//用户无效
	public final static int InvalidUser = 709;
	
	//未知错误
	public final static int UnknownError = 700;
	
	//向服务端查询游戏服务器详细信息
	public final static int DO_GET_GAME_SERVER_DETAIL = 100301;
	//向服务端查询游戏服务器详细信息返回给UI的信息
	public final static int DO_GET_GAME_SERVER_DETAIL_FINISHED = 200301;
	
	//向服务端统计游戏下载情况信息
	public final static int DO_GET_ALL_PACKAGEINFO_LIST = 100401;
	//统计游戏后台查询所有游戏下载列表完成后返回给UI的信息
	public final static int DO_GET_ALL_PACKAGEINFO_LIST_FINISHED = 200401;
	
	//向服务端 注册
	public final static int DO_GET_ALL_APPUSER_REGISTER = 30001;
	//注册 封装 返回消息
	public final static int DO_GET_ALL_APPUSER_REGISTER_RESULT = 30002;
	//向服务端 找回密码
	public final static int DO_GET_ALL_APPUSER_REPWD = 32001;
	//修改密码 封装 返回消息
	public final static int DO_GET_ALL_APPUSER_REPWD_RESULT = 32002;
	//向服务端 登录
	public final static int DO_GET_ALL_APPUSER_LOGIN = 31001;
	//登录 封装 返回消息
	public final static int DO_GET_ALL_APPUSER_LOGIN_RESULT = 31002;
	//向服务端查询是否闪点登录
	public final static int DO_GET_ALL_APPUSER_FASTLOGIN = 33001;
	//闪点登录 封装 返回消息
	public final static int DO_GET_ALL_APPUSER_FASTLOGIN_RESULT = 33002;
	//向服务端验证是否应该闪点下载
	public final static int DO_GET_ALL_APPUSER_DOWNGAMEPOINT = 34001;
	//验证应该闪点下载封装 返回消息
	public final static int DO_GET_ALL_APPUSER_DOWNGAMEPOINT_RESULT = 34002;
	//向服务端 开始设置上传
	public final static int DO_GET_ALL_APPUSER_SETINFO = 35001;
	//设置信息 封装 返回消息
	public final static int DO_GET_ALL_APPUSER_SETINFO_RESULT = 35002;
	//测试
	public final static int DO_TEST = 100100;
	/**
	 * Request codes 1xxxxx go to PullHandler and are answered with 2xxxxx of the same suffix, so
	 * 100100 pairs with 200100 and 100301 with 200301. Account requests end in 001 and their
	 * results in 002, as 31001 to 31002. Codes 700 to 709 are errors. Both handlers switch on
	 * these values, so every code must stay unique.
	 */
	public final static int DO_TEST_FINISHED = 200100;
}
