// Stand-in for the Lebian update SDK's callback (an update service that can't be had).
package com.excelliance.lbsdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
