package net;

/**
 * One answer of the API server: {"code":int,"message":str,"data":json,"code_url":str}.
 */
public class ApiResponse {
    // 0 is success; -1 a network failure; 205 an unknown session; 828/866/868 code-login answers
    public int code;
    public String message;
    // JSON text of the "data" member, or null
    public String data;
    // captcha image URL of a failed login or code send
    public String codeUrl;

    public boolean isSuccess() {
        // A response no one filled in has code 0, so it counts as success.
        return code == 0;
    }

    @Override
    public String toString() {
        // codeUrl is left out.
        return "ApiResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
