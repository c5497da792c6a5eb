package com.welvarex.liveness;

public final class BuildConfig {
}
