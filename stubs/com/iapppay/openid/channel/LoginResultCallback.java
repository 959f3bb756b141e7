// Stand-in for the iapppay sign-in SDK's result callback (sign-in, not rebuilt).
package com.iapppay.openid.channel;

public interface LoginResultCallback {
    void onLoginResult(int resultCode, String resultInfo);
}
