/*
 * Applies activity transition animations by calling Activity.overridePendingTransition through
 * reflection, with two preset enter and exit pairs. invokeMethod looks up a public method by name
 * and parameter types on the target's runtime class, invokes it and returns the result. Any
 * reflective failure is printed and swallowed. Every helper is static; getInstance lazily creates
 * one shared object.
 */
package com.eltelix.edu.parent.main.util;

import android.app.Activity;

import com.eltelix.edu.parent.R;

import java.lang.reflect.InvocationTargetException;

public class AnimationUtils {

	private static AnimationUtils animationUtils = null;

	public static AnimationUtils getInstance() {
		if (animationUtils == null) {
			animationUtils = new AnimationUtils();
		}
		return animationUtils;
	}

	// ////////////////////////////////////移动方式打开页面/////////////////////////////////
	public static void moveEnterAnimation(Activity activity) {
		startActivityAnimation(activity, R.anim.enter_left, R.anim.enter_right);
	}

	// ////////////////////////////////////缩放方式打开页面/////////////////////////////////
	public static void activityOpenAnimation(Activity activity) {
		startActivityAnimation(activity, R.anim.activity_open_enter,
				R.anim.activity_open_exit);
	}

	/**
	 * 设置切换效果
	 * 
	 * @param enterAnim
	 *            切入
	 * @param exitAnim
	 *            切出
	 */
	public static void startActivityAnimation(Activity activity, int enterAnim,
			int exitAnim) {
		// int.class must be used, not Integer.class, because getMethod matches the declared
		// primitive parameters; the boxed values below are unboxed by invoke.
		Class<?>[] paramTypes = { int.class, int.class };
		Object[] paramValues = { enterAnim, exitAnim };
		invokeMethod(activity, "overridePendingTransition", paramTypes,
				paramValues);
	}

	/**
	 * 动态调用方法参数
	 * 
	 * @param proxyObj
	 *            对象
	 * @param methodName
	 *            方法名
	 * @param params
	 *            参数
	 * @param args
	 *            值
	 */
	public static Object invokeMethod(Object proxyObj, String methodName,
			Class<?>[] params, Object[] args) {

		// getMethod finds only public methods, including inherited ones, on the object's runtime
		// class.
		Class<? extends Object> ownerClass = proxyObj.getClass();

		Object object = null;
		try {
			object = ownerClass.getMethod(methodName, params).invoke(
					proxyObj, args);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			e.printStackTrace();

		}
		// Stays null for void methods and after any caught failure.
		return object;
	}

}
