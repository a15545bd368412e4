/*
 * Stand-in for Play asset delivery's client (not served by the registries here). ResourceLoader
 * only obtains it; the game data ships inside the app as assets/resource.res.
 */
package assetpack;

import android.content.Context;

public final class AssetPackClient {
    final Context context;

    public AssetPackClient(Context context) {
        this.context = context;
    }
}
