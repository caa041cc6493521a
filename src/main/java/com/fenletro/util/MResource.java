/*
 * Turns resource names into ids at run time with Resources.getIdentifier, looking only in the
 * context's own package, so callers can reach layouts, views, strings and other resources by name
 * instead of through R fields. Each typed getter just fixes the type string that getIdByName
 * passes on. The two string-value helpers build on getStringIdByName.
 */
package com.fenletro.util;

import android.content.Context;

/**
 * Looks resources up by name. Every id getter returns 0 when the resource is missing.
 */
public class MResource {

	/**
	 * getIdentifier returns 0 when no resource has this name and type, and that 0 goes straight
	 * back to the caller unchanged.
	 */
	private static int getIdByName(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutIdByName(Context context, String name) {
		return getIdByName(context, name, "layout");
	}

	public static int getViewIdByName(Context context, String name) {
		return getIdByName(context, name, "id");
	}

	public static int getStringIdByName(Context context, String name) {
		return getIdByName(context, name, "string");
	}

	public static int getDrawableIdByName(Context context, String name) {
		return getIdByName(context, name, "drawable");
	}

	public static int getArrayIdByName(Context context, String name) {
		return getIdByName(context, name, "array");
	}

	public static int getStyleIdByName(Context context, String name) {
		return getIdByName(context, name, "style");
	}

	public static int getRawIdByName(Context context, String name) {
		return getIdByName(context, name, "raw");
	}

	public static int getColorIdByNamecolor(Context context, String name) {
		return getIdByName(context, name, "color");
	}

	public static int getDImenIdByNamedimen(Context context, String name) {
		return getIdByName(context, name, "dimen");
	}

	public static String getStringValueByName(Context context, String name) {
		// The name must exist here: a 0 id makes getString throw Resources.NotFoundException, so
		// use the overload with a default when it may be missing.
		return context.getString(getStringIdByName(context, name));
	}

	/**
	 * Returns defaultValue when the string is missing, so the result is never null.
	 */
	public static String getStringValueByName(Context context, String name, String defaultValue) {
		int id = getStringIdByName(context, name);
		return (id == 0) ? defaultValue : context.getString(id);
	}
}
