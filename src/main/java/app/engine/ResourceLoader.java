/*
 * Locates the game's resource package and passes its location to the engine. The constructor keeps
 * the engine and gets an asset pack client from the engine's application context. When the engine
 * is initialized, openResources checks that resource.res opens from the app's assets and then
 * passes "i:resource.res" to setupGame. If opening fails, it logs the error and shows a dialog
 * whose button kills the process. When the engine is not initialized, setupGame receives null.
 */
package app.engine;

import android.app.AlertDialog;
import android.util.Log;

import assetpack.AssetPackClient;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.ixrator.polda3cze.R;
import com.ixrator.psengine.PSEngine;

public final class ResourceLoader
{
   public PSEngine engine;
  AssetPackClient assetPackClient;

    public ResourceLoader(PSEngine engine)
    {
        this.engine = engine;
        assetPackClient = AssetPackManagerFactory.getInstance(engine.getApplicationContext());

    }


    // Load game resources
    public final void openResources() {
        String url = null;
        if (engine.initialized)
            try
            {
                // The descriptor is opened and closed only to check the asset. openFd throws if
                // the file is missing or cannot be opened as a descriptor.
                engine.assetManager.openFd("resource.res").close();
                url = "i:resource.res";
                Log.d("PSEngine", "Internal file stream was opened.");

            }
            catch (Exception e)
            {
                Log.d("PSEngine", "Could not access internal resource files:" + e.getMessage());
                e.printStackTrace();
                String txt = engine.getString(R.string.no_internal_access);
                AlertDialog.Builder builder = new AlertDialog.Builder(engine);
                builder.setTitle(engine.getString(R.string.error));
                builder.setMessage(txt + "\n\n" + e.getClass() + "\n" + e.getMessage());
                builder.setPositiveButton(engine.getString(R.string.cancel), new KillProcessListener(0, this));
                builder.create().show();
                // Returning here skips setupGame, so the game is never set up after a failed open.
                return;
            }
        engine.setupGame(url);
    }
}
