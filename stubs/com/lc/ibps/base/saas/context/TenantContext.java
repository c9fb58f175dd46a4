package com.lc.ibps.base.saas.context;

/**
 * Stand-in for the platform's tenancy: the current tenant of the thread, null until a caller sets it.
 */
public class TenantContext {

	private static final ThreadLocal<String> tenantId = new InheritableThreadLocal<String>();

	public static String getCurrentTenantId() {
		return tenantId.get();
	}

	public static void setCurrentTenantId(String id) {
		tenantId.set(id);
	}
}
