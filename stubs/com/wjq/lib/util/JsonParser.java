// Stand-in for the maker's com.wjq library: maps JSON keys onto an object's fields of the same name, and back.
package com.wjq.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	public static void setJson2Obj(Object obj, String json) throws JSONException, IllegalAccessException,
			InvocationTargetException, InstantiationException, ClassNotFoundException {
		setJson2Obj(obj, new JSONObject(json));
	}

	public static <T> void setJson2Obj(List<T> list, JSONArray array, Class<T> clazz) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			try {
				T obj = clazz.getDeclaredConstructor().newInstance();
				setJson2Obj(obj, array.getJSONObject(i));
				list.add(obj);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public static String setObj2Json(Object obj) throws IllegalArgumentException, IllegalAccessException, JSONException {
		JSONObject json = new JSONObject();
		for (Field f : fields(obj)) {
			json.put(f.getName(), f.get(obj));
		}
		return json.toString();
	}

	private static void setJson2Obj(Object obj, JSONObject json) throws JSONException, IllegalAccessException {
		for (Field f : fields(obj)) {
			String name = f.getName();
			if (json.isNull(name)) continue;
			Class<?> t = f.getType();
			if (t == String.class) f.set(obj, json.get(name).toString());
			else if (t == Integer.class || t == int.class) f.set(obj, json.getInt(name));
			else if (t == Long.class || t == long.class) f.set(obj, json.getLong(name));
			else if (t == Double.class || t == double.class) f.set(obj, json.getDouble(name));
			else if (t == Float.class || t == float.class) f.set(obj, (float) json.getDouble(name));
			else if (t == Boolean.class || t == boolean.class) f.set(obj, json.getBoolean(name));
		}
	}

	private static List<Field> fields(Object obj) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : obj.getClass().getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}
}
