/*
 * Pairs a status with a data object and turns them into JSON for the page by reflection. Every
 * non-static field declared on the data's own class goes in under its field name, whatever its
 * access. data must not be null.
 */
package com.prinetro.fire233.sdk.plugin.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 插件调用的结果: 状态和数据, 以 JSON 交给页面
 */
public class GamePluginResult {

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;

    public enum Status {
        SUCCESS, ERROR, CANCEL
    }

    private final Status status;
    private final Object data;

    public GamePluginResult(Status status, Object data) {
        this.status = status;
        this.data = data;
    }

    /** {"status": 状态名, "data": {数据的各字段}} */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject fields = new JSONObject();
        // Only the data's own class is scanned, so inherited fields are left out; e.g. private
        // String openId and int code yield keys openId and code.
        for (Field field : data.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                fields.put(field.getName(), field.get(data));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return new JSONObject().put("status", status.name()).put("data", fields);
    }
}
