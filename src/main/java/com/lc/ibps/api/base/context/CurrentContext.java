/*
 * Contract for reading and writing per-request values, mostly as getter and setter pairs. The user
 * id, account and full name have getters only. The locale and the user each have their own clear
 * methods, and cleanAll and renew act on every value at once.
 */
package com.lc.ibps.api.base.context;

import java.util.Locale;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;

/**
 * 当前请求的上下文：用户、组织、岗位、ip、令牌、租户和语言。
 */
public interface CurrentContext {

	Locale getLocale();

	void setLocale(Locale locale);

	void clearLocale();

	void cleanLocale();

	User getCurrentUser();

	void setCurrentUser(User user);

	String getCurrentUserId();

	String getCurrentUserAccount();

	String getCurrentUserFullName();

	void clearCurrentUser();

	PartyEntity getCurrentOrg();

	void setCurrentOrg(PartyEntity partyEntity);

	PartyEntity getCurrentPosition();

	void setCurrentPosition(PartyEntity partyEntity);

	String getCurrentUserIp();

	void setCurrentUserIp(String ip);

	String getCurrentAccessToken();

	void setCurrentAccessToken(String accessToken);

	String getId();

	void setId(String id);

	String getCurrentTenantId();

	void setCurrentTenantId(String tenantId);

	/**
	 * Returns the tenant ids as one string; the tests use a comma-separated list such as "t1,t2".
	 */
	String getCurrentTenantIds();

	void setCurrentTenantIds(String tenantIds);

	/**
	 * 将当前缓存刷新
	 */
	void renew();

	/**
	 * 清理环境对象中的所有数据
	 */
	void cleanAll();
}
