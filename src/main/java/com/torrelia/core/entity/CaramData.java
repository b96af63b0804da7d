/*
 * Holds one camera's connection details as public fields. The getters return a subset under other
 * names; for example, getYDIp gives ydserverip and getDevId gives ydtermid.
 */
package com.torrelia.core.entity;

/**
 * 摄像机信息（playVideoApp 返回的一项）
 */
public class CaramData {
	/** 场所类型，见 CaramType */
	public int type;
	public String name;
	public String remark;
	/** 视频服务器地址 */
	public String ydserverip;
	/** 视频服务器端口 */
	public int ydserverport;
	public String username;
	public String password;
	/** 监控单元（通道）号 */
	public int channel;
	/** 设备ID */
	public String ydtermid;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getYDIp() {
		return ydserverip;
	}

	public int getYDPort() {
		return ydserverport;
	}

	public int getChannel() {
		return channel;
	}

	public String getDevId() {
		return ydtermid;
	}
}
