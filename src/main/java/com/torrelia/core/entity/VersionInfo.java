/*
 * Fields of the newest version entry, held as strings just as they arrive.
 */
package com.torrelia.core.entity;

/**
 * 服务器上的最新版本：版本号、说明和下载地址
 */
public class VersionInfo {
	public String content;
	public String url;
	public String version;
}
