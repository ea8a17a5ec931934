/*
 * Minimal user contract: id, account, full name and the super-admin flag.
 */
package com.lc.ibps.api.base.model;

/**
 * 用户。
 */
public interface User {

	String getUserId();

	String getAccount();

	String getFullname();

	/**
	 * 是否超级管理员
	 */
	boolean isSuper();
}
