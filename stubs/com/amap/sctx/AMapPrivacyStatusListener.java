// Stand-in for the driver-following SDK's privacy status listener.
package com.amap.sctx;

public interface AMapPrivacyStatusListener {
    void privacyStatusCallback(boolean agreed);
}
