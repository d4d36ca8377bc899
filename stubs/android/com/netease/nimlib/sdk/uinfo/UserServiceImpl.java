/* Stand-in for the NetEase IM SDK (not served by any registry): the profiles the IM server keeps for its accounts. There
 * is no IM server: the profiles live here, beyond any one SDK start, and register(account, name) is the hook through
 * which the app's backend (the stand-in server) names each account it makes, as the backend does on the IM server. */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserServiceImpl implements UserService {

    private static final Map<String, UserInfo> profiles = new ConcurrentHashMap<>();

    public static void register(final String account, final String name) {
        profiles.put(account, new UserInfo() {
            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return name;
            }
        });
    }

    @Override
    public UserInfo getUserInfo(String account) {
        return account == null ? null : profiles.get(account);
    }
}
