package com.zalneria.frame;

/**
 * Fields are mutable statics. LogUtil rereads logEnabled on every call, while FrameApplication
 * reads its values once in onCreate. Timeouts are written as seconds times 1000, e.g. 15 * 1000 =
 * 15000; maxFileSize is a decimal million, 1,000,000.
 */
public class FrameConfig {
	/**
	 * 是否开启log信息
	 * */
	public static boolean logEnabled = true;
	/**
	 * 是否开启ImageLoader
	 * */
	public static boolean imageLoaderEnabled = true;
	/**
	 * log等级
	 * */
	public static int logLevel = 1;

	/**
	 * ImageLoader 的线程数量
	 */
	public static int threadCount = 3;

	/**
	 * 编码
	 * */
	public static String charset = "UTF-8";

	/**
	 * 连接超时
	 * */
	public static int connectTimeout = 15 * 1000;

	/**
	 * 读取超时
	 * */
	public static int readTimeout = 30 * 1000;

	/**
	 * 缓存内容最大条目
	 * */
	public static int maxCacheEntries = 200;

	/**
	 * 最大的并发数量
	 * */
	public static int maxConcurrentRequests = 100;

	/**
	 * 默认允许请求数据最大时间
	 * */
	public static int dataTimeout = 10 * 1000;

	/**
	 * 默认允许上传文件最大时间
	 * */
	public static int uploadTimeout = 10 * 1000;

	/**
	 * 默认允许下载文件最大时间
	 * */
	public static int downloadTimeout = 10 * 1000;

	/**
	 * 默认最大允许操作的文件大小
	 * */
	public static int maxFileSize = 1 * 1000 * 1000;

	/**
	 * 是否开启崩溃日志上传
	 * */
	public static boolean crashReportEnabled = false;

	/**
	 * 缓存
	 * */
	public static int maxMemoryCacheCount = 200;

	/**
	 * 是否开启离线缓存模式
	 * */
	public static boolean offlineModeEnabled = false;

	/** BASE_URL */
	public static String baseUrl = "http://api.learning-app.example/";

	/** 七牛上传地址 (http or https; its host is the upload zone) */
	public static String uploadUrl = "https://upload-z1.qiniup.com";
}
