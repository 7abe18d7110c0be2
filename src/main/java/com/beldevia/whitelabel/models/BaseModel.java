/*
 * Gson fills the public fields directly, and the getters only read them. data and extra come from
 * the client's JSONObject adapter, so each is null when its JSON value is missing or is not an
 * object. A missing status reads as 0.
 */
package com.beldevia.whitelabel.models;

import org.json.JSONObject;

/**
 * The envelope of every server answer. Errors come inside an HTTP 200 body, with a status other
 * than 200 and a code; data and extra stay as JSON for each caller to read.
 */
public class BaseModel {
    public int status;
    public String code;
    public String message;
    public JSONObject data;
    public JSONObject extra;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getExtra() {
        return extra;
    }
}
