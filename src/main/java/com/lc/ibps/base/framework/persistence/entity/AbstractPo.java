/*
 * Lets subclasses such as ExampleUser carry an ip through a plain getter and setter.
 */
package com.lc.ibps.base.framework.persistence.entity;

/**
 * 持久化对象的基类，持有客户端ip。
 */
public abstract class AbstractPo {

	private String ip;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
