package com.kf.main.utils.component.cosqlite;

import java.lang.reflect.Field;

class ObjectUtil {
	/**
	 * 获取类中某个字段
	 * 
	 * @param key
	 *            字段名称
	 * @param c
	 *            类
	 * @param o
	 *            类的实例
	 * @return 对应于类中的值
	 */
	public static synchronized <T> Object getObjectDecField(String key, Class<T> c, Object o) {
		// 先尝试查询有没有申明字段
		if (getDecField(key, c) == null) {
			// If the field is not declared on c, the search moves up to the superclass, so
			// inherited fields are found; past the top class the field is absent.
			return c.getSuperclass() == null ? null : getObjectDecField(key, c.getSuperclass(), o);
		}
		Object object = null;
		// 通过反射读取其值
		Field f;
		try {
			f = c.getDeclaredField(key);
			f.setAccessible(true);
			// With a null instance only a static field can be read.
			object = f.get(o);
			f.setAccessible(false);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 查询一个类中是否含有该字段
	 * 
	 * @param key
	 *            字段名称
	 * @param c
	 *            数据类
	 */
	private static synchronized <T> Field getDecField(String key, Class<T> c) {
		Field f = null;
		try {
			f = c.getDeclaredField(key);

		} catch (Exception e) {
		}
		// Null means c itself does not declare the field. Any exception counts as absent.
		return f;
	}
}
