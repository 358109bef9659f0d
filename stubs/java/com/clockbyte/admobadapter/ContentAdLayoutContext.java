// Stand-in for the clockbyte admobadapter's ContentAdLayoutContext (not served here): the layout
// a content ad row would use.
package com.clockbyte.admobadapter;

import android.support.annotation.LayoutRes;

public class ContentAdLayoutContext {

    private final int adLayoutId;

    public ContentAdLayoutContext(@LayoutRes int adLayoutId) {
        this.adLayoutId = adLayoutId;
    }

    @LayoutRes
    public int getAdLayoutId() {
        return adLayoutId;
    }
}
