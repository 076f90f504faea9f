package com.hpplay.sdk.sink.upgrade.support;

import java.lang.reflect.Field;

public class ApiSupport {
    public static final String TAG = "ApiSupport";
    /**
     * Matches Class.toString() of String, which findFiledByName and getValueByName compare
     * against; primitives compare as "int" or "boolean". isFieldExist uses getName() instead and
     * would need "java.lang.String".
     */
    public static String TYPE_STRING = "class java.lang.String";
    public static final String IPLAYER_ACTIVITY_CONTROL = "com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl";

    /**
     * Checks only fields declared on the object's own class, not inherited ones. The type is
     * compared case-insensitively with the field type's getName(). A null obj throws.
     */
    public static boolean isFieldExist(Object obj, String name, String type) {
        Class<?> objectClass = obj.getClass();
        Field[] declaredFields = objectClass.getDeclaredFields();
        boolean isExist = false;
        for (Field field : declaredFields) {
            if (name.equals(field.getName()) && type.equalsIgnoreCase(field.getType().getName())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            SinkLog.i(TAG, "filed not exist,obj:" + obj + ", name:" + name + ", type:" + type);
        }
        return isExist;
    }

    /**
     * find field whether exist
     *
     * @param obj  object whose class is searched
     * @param name field name
     * @param type field type
     * @return return true if find it
     */
    public static boolean findFiledByName(Object obj, String name, String type) {
        return findFiledByName(obj.getClass(), name, type);
    }

    /**
     * find field whether exist
     *
     * @param objectClass class to search
     * @param name        field name
     * @param type        field type
     * @return return true if find it
     */
    public static boolean findFiledByName(Class objectClass, String name, String type) {
        Field field = null;
        try {
            field = objectClass.getDeclaredField(name);
        } catch (Exception e) {
            SinkLog.w(TAG, "findFiledByName failed name:" + name + ", type:" + type);
        }
        // Type must equal getType().toString() exactly, so a String field needs TYPE_STRING; a
        // missing field is caught above and reported as false.
        if (field == null || !field.getName().toString().equals(name) || !field.getType().toString().equals(type)) {
            SinkLog.i(TAG, "findFiledByName failed cls:" + objectClass + ", name:" + name + ", type:" + type);
            return false;
        }
        return true;
    }

    /**
     * find class whether exist
     *
     * @param name class name
     * @return return true if find it
     */
    public static boolean findClassByName(String name) {
        boolean isPresent = false;
        // Throwable is caught because Class.forName can fail with errors as well as
        // ClassNotFoundException; loading also runs the class's static initializer.
        try {
            Class<?> cls = Class.forName(name);
            if (cls != null) {
                isPresent = true;
            }
        } catch (Throwable e) {
            SinkLog.w(TAG, "findFiledByName failed name:" + name);
        }
        return isPresent;
    }

    /**
     * get the value of field
     *
     * @param clsName clsName class name
     * @param name    field name
     * @param type    field type
     * @return return value if ok
     */
    public static String getValueByName(String clsName, String name, String type) {
        // Null clsName or name returns null without lookup; a null type never matches, so it also
        // yields null.
        if (clsName == null || name == null) {
            return null;
        }
        String value = null;
        Object obj = null;
        try {
            Class<?> cls = Class.forName(clsName);
            Field field = cls.getDeclaredField(name);
            if (field == null) {
                SinkLog.i(TAG, "getValueByName field null");
                return value;
            }
            if (name.equals(field.getName())
                    && field.getType() != null
                    && field.getType().toString().equals(type)) {
                // Passing the Class as receiver works only for static fields; an instance field or
                // an inaccessible one throws, is caught, and gives null. Values come back as
                // toString(), e.g. true gives "true" and 42 gives "42".
                obj = field.get(cls);
            } else {
                SinkLog.i(TAG, "getValueByName field null" + " name:" + field.getName() + " type:" + field.getType());
                return value;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getValueByName failed clsName:" + clsName + ", name:" + name + ", type:" + type);
        }
        if (obj != null) {
            value = obj.toString();
        }
        return value;
    }

    /**
     * get fields length
     *
     * @param clsName class name
     */
    public static int getFieldsLengthFrom(String clsName) {
        // Returns 0 when the class cannot be loaded; counts only fields declared on that class.
        int ret = 0;
        try {
            Class<?> clazz = Class.forName(clsName);
            Field[] fields = clazz.getDeclaredFields();
            ret = fields.length;
        } catch (Exception e) {
            SinkLog.w(TAG, "getFieldsLengthFrom failed clsName:" + clsName);
        }
        return ret;
    }
}
