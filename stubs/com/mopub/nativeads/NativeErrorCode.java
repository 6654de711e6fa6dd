package com.mopub.nativeads;

/** Stand-in for the MoPub ad SDK's error codes: the one that its stand-in answers. */
public enum NativeErrorCode {
    NETWORK_NO_FILL
}
