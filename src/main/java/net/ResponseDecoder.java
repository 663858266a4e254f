package net;

import app.ui.JsonUtils;

/**
 * Reads values out of answer data.
 */
public class ResponseDecoder {

    /** The session id of a login or register answer. */
    public static String decode(String data) {
        // Reads session_id from the JSON text of the data member.
        return JsonUtils.getString(data, "session_id");
    }
}
