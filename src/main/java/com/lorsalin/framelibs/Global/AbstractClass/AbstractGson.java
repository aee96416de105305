package com.lorsalin.framelibs.Global.AbstractClass;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Gson的封装，用匿名子类给出类型：new AbstractGson&lt;List&lt;X&gt;&gt;(){}.fromJson(json)
 */
public abstract class AbstractGson<T> {
    private Gson gson = new Gson();

    /**
     * null 得 null；格式不对时抛出 JsonSyntaxException
     */
    public T fromJson(String json) {
        if (json == null) {
            return null;
        }
        // The JSON text "null" also gives null.
        return gson.fromJson(json, fetchType());
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The type argument of the anonymous subclass; a raw subclass has none and reads plain objects.
     */
    private Type fetchType() {
        // Only the direct superclass is read. An indirect subclass therefore also falls back to
        // Object.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
