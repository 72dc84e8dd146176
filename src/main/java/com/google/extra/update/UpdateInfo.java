/*
 * Holds one update offer as strings parsed from the server's XML. The no-arg constructor starts
 * the five offer fields as empty strings and leaves domain and server null.
 */
package com.google.extra.update;

public class UpdateInfo {
	String version;
	String downUrl;
	String tips;
	String flag;
	String progressType;
	String domain;
	String server;
	
	public UpdateInfo(String version,String downUrl,String tips,String flag,String progressType) {
		this.version = version;
		this.downUrl = downUrl;
		this.tips = tips;
		this.flag = flag;
		this.progressType = progressType;
		
	}
	public UpdateInfo(){
		version = "";
		downUrl = "";
		tips    = "";
		flag    = "";
		progressType = "";
	}
}
