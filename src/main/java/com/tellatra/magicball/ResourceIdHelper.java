package com.tellatra.magicball;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {

    /**
     * 根据资源类名和变量名，获得资源Id。如果不存在，则返回－1
     * 
     * @param className
     *            资源类名
     * @param fieldName
     *            资源变量名
     * @return 如果存在则返回资源Id，如果不存在返回－1
     */
    public static int getResourceId(Context context, String className, String fieldName) {
        if (context == null || TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName))
            return -1;
        
        int id = -1;
        try {
            // This builds a nested class name such as com.tellatra.magicball.R$raw. It only works
            // if the package name matches the R class's package.
            String classname = context.getPackageName() + ".R$" + className;
            Class<?> clazz = Class.forName(classname);
            Field field = clazz.getField(fieldName);
            // The fields are static, so the argument passed to getInt is ignored. Any reflection
            // failure leaves id at -1.
            id = field.getInt(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    
    /**
     * 获取对应的字符串资源
     */
    public static String getCustomVarInStringResource(Context context, String name) {
        String value = null;
        int id = getResourceId(context, "string", name);
        // A missing name gives null, not an exception.
        if (id != -1) {
            value = context.getString(id);
        }
        return value;
    }

}
