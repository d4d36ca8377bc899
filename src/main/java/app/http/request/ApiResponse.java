/*
 * Holds an HTTP status code and an optional body; the one-argument constructor leaves the body
 * null.
 */
package app.http.request;

public class ApiResponse {

    private int code;
    private String body;

    public ApiResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
