// Stand-in for the clockbyte admobadapter's EAdType (not served here): the kinds of native ad
// the adapter wrapper may ask for.
package com.clockbyte.admobadapter;

public enum EAdType {
    ADVANCED_INSTALLAPP,
    ADVANCED_CONTENT
}
