/*
 * Stand-in for Play asset delivery's factory (not served by the registries here), under the name
 * that ResourceLoader calls: getInstance(Context) gives the app's AssetPackClient.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import assetpack.AssetPackClient;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    /**
     * Returns an AssetPackClient, whereas Play's factory returns an AssetPackManager.
     */
    public static AssetPackClient getInstance(Context context) {
        return new AssetPackClient(context);
    }
}
