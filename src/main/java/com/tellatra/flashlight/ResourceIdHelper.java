/*
 * Looks up resource ids by reflection on the R class of the given context's package, and reads
 * string resources through those ids.
 */
package com.tellatra.flashlight;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * A Reflect Util,Provide You To Get ResourceId From Host
 */
public class ResourceIdHelper {
	public static int getResourceId(Context ctx,String rClassName,String resName){
		// -1 is returned when any argument is null or empty, or when the lookup throws.
		int resId = -1;
		if(ctx!=null&&!TextUtils.isEmpty(rClassName)&&!TextUtils.isEmpty(resName)){
			try {
				// Nested R classes are named with '$', for example "<package>.R$string".
				String clazzName = ctx.getPackageName() + ".R$" + rClassName;
				Class clazz = Class.forName(clazzName);
				Field field = clazz.getField(resName);
				// The field is static, so getInt ignores its object argument.
				resId = field.getInt(clazz);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return resId;
	}

	public static String getCustomVarInStringResource(Context ctx,String resName){
		int resId = getResourceId(ctx,"string",resName);
		String result = null;
		// A null result means the id lookup failed.
		if(resId!=-1){
			result = ctx.getString(resId);
		}
		return result;
	}	
}
