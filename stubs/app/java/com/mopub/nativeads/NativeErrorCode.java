// Stand-in for the MoPub SDK (com.mopub, 5.x). The served 5.17.0 AARs can't be used: the vendored
// adapter reads the SDK's private members, and the AARs need androidx.media2, which isn't served.
// It has no ad: initialization ends at once and every native request fails with no fill.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NO_FILL
}
