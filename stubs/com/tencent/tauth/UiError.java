/*
 * Stand-in for the QQ SDK's com.tencent.tauth.UiError (the QQ SDK is not served by any registry):
 * what a failed QQ request hands its listener.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
