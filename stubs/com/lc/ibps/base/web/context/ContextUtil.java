package com.lc.ibps.base.web.context;

/**
 * Stand-in for the platform's sign-in context: the current user of the thread, null until a caller sets it.
 */
public class ContextUtil {

	private static final ThreadLocal<String> userId = new InheritableThreadLocal<String>();
	private static final ThreadLocal<String> userFullName = new InheritableThreadLocal<String>();

	public static String getCurrentUserId() {
		return userId.get();
	}

	public static void setCurrentUserId(String id) {
		userId.set(id);
	}

	public static String getCurrentUserFullName() {
		return userFullName.get();
	}

	public static void setCurrentUserFullName(String fullName) {
		userFullName.set(fullName);
	}
}
