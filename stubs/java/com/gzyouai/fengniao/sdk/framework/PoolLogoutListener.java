/* Stand-in for the channel SDK (a sign-in service that is not rebuilt here): see README. */
package com.gzyouai.fengniao.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
