// Stand-in for the iapppay pay SDK's result callback (billing, not rebuilt): only what the
// plug-ins call.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
