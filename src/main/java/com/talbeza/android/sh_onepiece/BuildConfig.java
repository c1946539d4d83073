package com.talbeza.android.sh_onepiece;

public final class BuildConfig {
}
