package com.cn7782.safe.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	/** 
	 * 调试模式
	 */  
	public final static boolean DEBUG = true;
	

}
