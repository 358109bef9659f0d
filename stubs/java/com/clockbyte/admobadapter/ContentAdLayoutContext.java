// Stand-in for the clockbyte admobadapter's ContentAdLayoutContext (not served here): the layout
// a content ad row would use; no such row is ever shown, so it is not kept.
package com.clockbyte.admobadapter;

public class ContentAdLayoutContext {

    public ContentAdLayoutContext(int adLayoutId) {
    }
}
