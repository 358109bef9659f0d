// Stand-in for the clockbyte admobadapter's InstallAppAdLayoutContext (not served here): the
// layout an app-install ad row would use; no such row is ever shown, so it is not kept.
package com.clockbyte.admobadapter;

public class InstallAppAdLayoutContext {

    public InstallAppAdLayoutContext(int adLayoutId) {
    }
}
