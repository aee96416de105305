/*
 * Base for entities whose field names are also database column names. fetchContentValues reads
 * each instance field declared by the concrete class through reflection and picks a
 * ContentValues.put overload by the value's runtime type. fetchContentValuesAll calls it once for
 * each entity of a list.
 */
package com.lorsalin.framelibs.Global.AbstractClass;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体的基类：字段名即数据库的列名
 */
public abstract class AbstractBaseEntity implements Serializable {

    /**
     * 把本类声明的字段转成ContentValues：字符串和数字原样，其他类型（如列表）存为JSON文本
     */
    public ContentValues fetchContentValues() {
        ContentValues values = new ContentValues();
        // getDeclaredFields covers only the concrete class, so fields inherited from superclasses
        // are not written.
        for (Field field : getClass().getDeclaredFields()) {
            // Static and synthetic fields are skipped, so only the entity's own instance state
            // becomes columns.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Private fields have to be made accessible before field.get can read them.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                // A field that still cannot be read is left out, and the other fields are still
                // converted.
                continue;
            }
            String name = field.getName();
            if (value == null) {
                // A null value becomes an explicit NULL for that column instead of being omitted.
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Short) {
                values.put(name, (Short) value);
            } else if (value instanceof Byte) {
                values.put(name, (Byte) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof Character) {
                // A char is stored as its one-letter text because ContentValues has no put
                // overload for characters.
                values.put(name, value.toString());
            } else {
                // Any other type, such as a List or a nested object, is stored as JSON text, with
                // a new Gson created for each such field.
                values.put(name, new Gson().toJson(value));
            }
        }
        return values;
    }

    /**
     * 列表中每个实体的ContentValues，放在新的列表中
     */
    public List<ContentValues> fetchContentValuesAll(List<? extends AbstractBaseEntity> list) {
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for (AbstractBaseEntity entity : list) {
            // Only the argument is used, not this entity's own fields. An empty list yields an
            // empty result.
            valuesList.add(entity.fetchContentValues());
        }
        return valuesList;
    }
}
