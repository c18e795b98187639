package com.ixmeto.hapticutils;

public final class R {
    private R() {}
}
