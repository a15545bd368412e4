/*
 * Stand-in for Play asset delivery's factory (not served by the registries here), under the name
 * that ResourceLoader calls: c(Context) gives the app's AssetPackClient.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import assetpack.AssetPackClient;

public final class c_2 {
    private c_2() {
    }

    public static AssetPackClient c(Context context) {
        return new AssetPackClient(context);
    }
}
