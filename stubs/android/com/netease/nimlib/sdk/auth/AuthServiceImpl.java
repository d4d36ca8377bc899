/* Stand-in for the NetEase IM SDK (not served by any registry): keeps the login in memory. Any
 * non-empty account and token log in (status LOGINED); an empty one fails with 302, the SDK's code
 * for a wrong account or token. Status changes go to the online-status observers. */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFutureImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

public class AuthServiceImpl implements AuthService {

    private LoginInfo loginInfo;
    private StatusCode status = StatusCode.UNLOGIN;

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        InvocationFutureImpl<LoginInfo> future = new InvocationFutureImpl<>();
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            future.failure(302);
        } else {
            loginInfo = info;
            setStatus(StatusCode.LOGINED);
            future.success(info);
        }
        return future;
    }

    @Override
    public void logout() {
        loginInfo = null;
        setStatus(StatusCode.UNLOGIN);
    }

    /** The logged-in account, or null. */
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public StatusCode getStatus() {
        return status;
    }

    /** Sets the online status and tells the observers, as the server does (e.g. KICKOUT). */
    public void setStatus(StatusCode code) {
        status = code;
        ((AuthServiceObserverImpl) NIMClient.getService(AuthServiceObserver.class)).onStatus(code);
    }
}
