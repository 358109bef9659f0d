// Stand-in for the clockbyte admobadapter's InstallAppAdLayoutContext (not served here): the
// layout an app-install ad row would use.
package com.clockbyte.admobadapter;

import android.support.annotation.LayoutRes;

public class InstallAppAdLayoutContext {

    private final int adLayoutId;

    public InstallAppAdLayoutContext(@LayoutRes int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    @LayoutRes
    public int getAdLayoutId() {
        return adLayoutId;
    }
}
