package com.oplus.stdid.sdk;

public final class R {
    private R() {
    }
}
