/*
 * Keeps per-thread request context (user, org, position, IP, tenant ids, access token, id, locale
 * and free-form variables) in one map held by a ThreadLocal. Getters read that map first. For org,
 * position, IP and tenant values they then look in the shared "iCache" bean under a key generated
 * from a "current.<kind>:" prefix plus the user account. For user, org and position they finally
 * fall back to abstract update methods that subclasses supply. Setters ignore empty input, write
 * the thread map, then call an abstract cache hook so subclasses can store the value elsewhere.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.cache.CacheKey;
import com.lc.ibps.api.base.cache.ICache;
import com.lc.ibps.api.base.cache.ICacheKeyGenerator;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractContext implements CurrentContext{
	private static final Logger logger = LoggerFactory.getLogger(AbstractContext.class);
	
	/**
	 * One map per thread, reached only through getContextMap so callers never see null; a thread
	 * keeps its values until cleanAll removes them.
	 */
	private static final ThreadLocal<Map<String,Object>> contextLocal = new ThreadLocal<Map<String,Object>>();
	private static Map<String,Object> getContextMap(){
		// Created lazily on first access; it is a ConcurrentHashMap, so putting a null value would
		// throw, which the setters' early returns keep from happening.
		if(contextLocal.get()==null){
			Map<String,Object> context = new ConcurrentHashMap<String,Object>(); 
			contextLocal.set(context);	
		}
		return contextLocal.get();
	}
	
	@Override
	public Locale getLocale(){
		// With no stored locale, zh_CN is built and stored, so later calls on this thread return
		// the same object until cleanLocale or cleanAll.
		if(getContextMap().get("context.locale")!=null){
			return (Locale)getContextMap().get("context.locale");
		}else{
			Locale locale = new Locale("zh", "CN");
			this.setLocale(locale);
			return locale;
		}
	}
	
	@Override
	public String getCurrentUserId(){
		// The user lookup may call updateCurrentUser; with no user the result is null instead of
		// an exception, as in the account and full-name getters.
		User user = getCurrentUser();
		if(user==null)
			return null;
		return user.getUserId();
	}
	
	@Override
	public String getCurrentUserAccount(){
		User user = getCurrentUser();
		if(user==null)
			return null;
		return user.getAccount();
	}
	
	@Override
	public String getCurrentUserFullName() {
		User user = getCurrentUser();
		if (user == null) {
			return null;
		}
		return user.getFullname();
	}
	
	/**
	 * No user means not super.
	 */
	public boolean isSuper() {
		User user = getCurrentUser();
        if (user == null) {
            return false;
        }
        return user.isSuper();
	}
	@Override
	public PartyEntity getCurrentOrg() {
		if(getContextMap().get("context.org")!=null){
			return (PartyEntity)getContextMap().get("context.org");
		}else{
			// A cache hit is returned without being copied into the thread map, so each later call
			// repeats this lookup until setCurrentOrg runs. For account "admin" the generator gets
			// "current.org:admin"; with no user the account is null and the input becomes
			// "current.org:null".
			ICache<PartyEntity> iCache = (ICache<PartyEntity>)AppUtil.getBean("iCache");
			ICacheKeyGenerator iCacheKeyGenerator = AppUtil.getBean(ICacheKeyGenerator.class);
			CacheKey cacheKey = iCacheKeyGenerator.generate("current.org:"+getCurrentUserAccount());
			String key = cacheKey.getDefKey();
			if(iCache.containKey(key)){
				return iCache.getByKey(key);
			}else{
				// Neither the thread map nor the cache holds an org, so the subclass loads it.
				return updateCurrentOrg();
			}
		}
	}	
	
	protected abstract PartyEntity updateCurrentOrg();
	
	@Override
	public void setCurrentOrg(PartyEntity partyEntity) {
		if(BeanUtils.isEmpty(partyEntity))
			return;
		// The thread map is written before the cache hook runs, so the hook sees the value already
		// set for this thread.
		getContextMap().put("context.org", partyEntity);
		cacheCurrentOrg(partyEntity);
	}
	
	protected abstract void cacheCurrentOrg(PartyEntity partyEntity);
	
	@Override
	public void clearCurrentUser() {
		// Only identity keys are removed; locale, "context.id" and variables survive, unlike
		// cleanAll, which drops everything.
		getContextMap().remove("context.user");	
		getContextMap().remove("context.org");
		getContextMap().remove("context.position");
		getContextMap().remove("context.access.token");
		getContextMap().remove("context.ip");
		getContextMap().remove("context.tenant.id");
		getContextMap().remove("context.tenant.ids");
	}
	
	@Override
	public User getCurrentUser() {
		// Unlike org and position, the user has no iCache step: a thread-map miss goes straight to
		// the subclass.
		if(getContextMap().get("context.user")!=null){
			return (User)getContextMap().get("context.user");
		}else{
			return updateCurrentUser();
		}
	}
	
	protected abstract User updateCurrentUser();
	
	@Override
	public void setCurrentUser(User user) {
		if(BeanUtils.isEmpty(user))
			return;
		getContextMap().put("context.user", user);
		cacheCurrentUser(user);
	}
	
	protected abstract void cacheCurrentUser(User user);
	
	@Override
	public void clearLocale(){
		cleanLocale();
	}

	@Override
	public void setLocale(Locale locale){
		if(BeanUtils.isEmpty(locale))
			return;
		getContextMap().put("context.locale", locale);
	}
	
	@Override
	public PartyEntity getCurrentPosition() {
		if(getContextMap().get("context.position")!=null){
			return (PartyEntity)getContextMap().get("context.position");
		}else{
			ICache<PartyEntity> iCache = (ICache<PartyEntity>)AppUtil.getBean("iCache");
			ICacheKeyGenerator iCacheKeyGenerator = AppUtil.getBean(ICacheKeyGenerator.class);
			// Same lookup as getCurrentOrg, using the "current.position:" prefix.
			CacheKey cacheKey = iCacheKeyGenerator.generate("current.position:"+ getCurrentUserAccount());
			String key = cacheKey.getDefKey();
			
			if(iCache.containKey(key)){
				return iCache.getByKey(key);
			}else{
				return updateCurrentPosition();
			}
		}
	}
	
	protected abstract PartyEntity updateCurrentPosition();
	
	@Override
	public void setCurrentPosition(PartyEntity partyEntity) {
		if(BeanUtils.isEmpty(partyEntity))
			return;
		getContextMap().put("context.position", partyEntity);
		cacheCurrentPosition(partyEntity);
	}
	
	protected abstract void cacheCurrentPosition(PartyEntity partyEntity);
	
	@Override
	public String getCurrentUserIp(){
		if(getContextMap().get("context.ip")!=null){
			return (String)getContextMap().get("context.ip");
		}else{
			ICache<String> iCache = (ICache<String>)AppUtil.getBean("iCache");
			ICacheKeyGenerator iCacheKeyGenerator = AppUtil.getBean(ICacheKeyGenerator.class);
			CacheKey cacheKey = iCacheKeyGenerator.generate("current.ip:"+getCurrentUserAccount());
			String key = cacheKey.getDefKey();
			if(iCache.containKey(key)){
				return iCache.getByKey(key);
			}else{
				// On a cache miss the IP is read from the user object, which must be an AbstractPo
				// or the cast throws ClassCastException; setCurrentUserIp then stores and caches
				// it.
				if(BeanUtils.isNotEmpty(getCurrentUser())){
					String ip = ((AbstractPo)getCurrentUser()).getIp();
					this.setCurrentUserIp(ip);
					return ip;
				}
			}
			// No cached IP and no user gives null.
			return null;
		}
	}
	
	@Override
	public void setCurrentUserIp(String ip){
		if(StringUtil.isBlank(ip))
			return;
		getContextMap().put("context.ip", ip);
		// The IP is also written onto the user object, which again must be an AbstractPo.
		if(BeanUtils.isNotEmpty(getCurrentUser())){
			((AbstractPo)getCurrentUser()).setIp(ip);
		}
		cacheCurrentUserIp(ip);
	}
	
	protected abstract void cacheCurrentUserIp(String ip);
	
	@Override
	public String getCurrentAccessToken() {
		// The thread id is logged because the token exists only in this thread's map, with no
		// cache fallback.
		logger.debug("get context Thread ID: " + Thread.currentThread().getId());
		return (String) getContextMap().get("context.access.token");
	}
	
	@Override
	public void setCurrentAccessToken(String accessToken) {
		logger.debug("set context Thread ID: " + Thread.currentThread().getId());
		if(StringUtil.isBlank(accessToken))
			return;
		getContextMap().put("context.access.token", accessToken);
	}
	
	@Override
	public String getId() {
		// Thread-only value; clearCurrentUser does not remove it.
		return (String) getContextMap().get("context.id");
	}
	
	@Override
	public void setId(String id) {
		if(StringUtil.isBlank(id))
			return;
		getContextMap().put("context.id", id);
	}
	
	@Override
	public String getCurrentTenantId(){
		if(getContextMap().get("context.tenant.id")!=null){
			return (String)getContextMap().get("context.tenant.id");
		}else{
			ICache<String> iCache = (ICache<String>)AppUtil.getBean("iCache");
			ICacheKeyGenerator iCacheKeyGenerator = AppUtil.getBean(ICacheKeyGenerator.class);
			CacheKey cacheKey = iCacheKeyGenerator.generate("current.tenant.id:"+getCurrentUserAccount());
			String key = cacheKey.getDefKey();
			if(iCache.containKey(key)){
				return iCache.getByKey(key);
			}else{
				// Tenant ids have no update fallback, so a miss in both the map and the cache
				// gives null.
				return null;
			}
		}
	}
	
	@Override
	public void setCurrentTenantId(String tenantId){
		if(StringUtil.isBlank(tenantId))
			return;
		getContextMap().put("context.tenant.id", tenantId);
		cacheCurrentTenantId(tenantId);
	}
	
	protected abstract void cacheCurrentTenantId(String tenantId);
	
	@Override
	public String getCurrentTenantIds(){
		if(getContextMap().get("context.tenant.ids")!=null){
			return (String)getContextMap().get("context.tenant.ids");
		}else{
			ICache<String> iCache = (ICache<String>)AppUtil.getBean("iCache");
			ICacheKeyGenerator iCacheKeyGenerator = AppUtil.getBean(ICacheKeyGenerator.class);
			CacheKey cacheKey = iCacheKeyGenerator.generate("current.tenant.ids:"+getCurrentUserAccount());
			String key = cacheKey.getDefKey();
			if(iCache.containKey(key)){
				return iCache.getByKey(key);
			}else{
				return null;
			}
		}
	}
	
	@Override
	public void setCurrentTenantIds(String tenantIds){
		if(StringUtil.isBlank(tenantIds))
			return;
		getContextMap().put("context.tenant.ids", tenantIds);
		cacheCurrentTenantIds(tenantIds);
	}
	
	protected abstract void cacheCurrentTenantIds(String tenantIds);
	
	/**
	 * 将当前缓存刷新
	 */
	@Override
	public void renew(){
		// Each getter fills from the map, cache or update method, and the matching setter writes
		// the result back and reruns the cache hook. Empty results are skipped by the setters. The
		// user comes first so later getters, which build keys from the account, find it in the
		// thread map.
		setCurrentUser(getCurrentUser());
		setCurrentOrg(getCurrentOrg());
		setCurrentPosition(getCurrentPosition());
		setCurrentUserIp(getCurrentUserIp());
		setCurrentTenantId(getCurrentTenantId());
		setCurrentTenantIds(getCurrentTenantIds());
		setCurrentAccessToken(getCurrentAccessToken());
	}
	
	/**
	 * 清理环境对象中的所有数据
	 */
	@Override
	public void cleanAll() {
		// Removes the thread's entry entirely; the next access creates a fresh empty map.
		contextLocal.remove();
	}
	
	/**
	 * 清理本地语言资源设置
	 */
	@Override
	public void cleanLocale() {
		getContextMap().remove("context.locale");
	}
	
	/**
	 *获取环境对象中的变量
	 */
	public Object getVar(String key){
		// Empty keys find nothing, and addVar ignores empty keys or values.
		if(BeanUtils.isEmpty(key))
			return null;
		Map<String,Object> varMap = getVarMap();
		return varMap.get(key);
	}
	
	public void addVar(String key,Object value){
		if(BeanUtils.isEmpty(key) || BeanUtils.isEmpty(value))
			return;
		Map<String,Object> varMap = getVarMap();
		varMap.put(key, value);
	}
	
	private Map<String,Object> getVarMap(){
		// Variables live in a nested map under "context.var", created on first use, so cleanAll
		// clears them but clearCurrentUser does not.
		Map<String,Object> varMap = (Map<String, Object>) getContextMap().get("context.var");
		if(varMap==null){
			varMap = new ConcurrentHashMap<String,Object>();
			getContextMap().put("context.var", varMap);
		}
		return varMap;
	}
	
	/**
	 * 移除环境对象中的变量
	 * @param key
	 */
	public void cleanVar(String key){
		// Creates the nested map if it is absent, then removes the key.
		Map<String,Object> varMap = getVarMap();
		varMap.remove(key);
	}
}
