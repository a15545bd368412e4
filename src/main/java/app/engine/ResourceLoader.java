package app.engine;

import android.app.AlertDialog;
import android.util.Log;

import assetpack.AssetPackClient;

import com.google.android.play.core.assetpacks.c_2;
import com.ixrator.polda3cze.R;
import com.ixrator.psengine.PSEngine;

public final class ResourceLoader
{
   public PSEngine engine;
  AssetPackClient assetManager;

    public ResourceLoader(PSEngine engine2)
    {
        engine = engine2;
        assetManager = c_2.c(engine.getApplicationContext());

    }


    // Load game resources
    public final void openResources() {
        String url = null;
        // When the engine is not initialized, setupGame still runs, but with a null url.
        if (engine.initialized)
            try
            {
                // The descriptor is opened only to prove that the asset exists and is readable,
                // then closed at once. On success the "i:" prefixed name goes to setupGame.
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
                builder.setMessage((new StringBuilder()).append(txt).append("\n\n").append(e.getClass()).append("\n").append(e.getMessage()).toString());
                String s1 = engine.getString(R.string.cancel);
                // The dialog's only button kills the process. The return below means setupGame is
                // never reached after a failure.
                builder.setPositiveButton(s1, (new KillProcessListener(0, this)));
                builder.create().show();
                return;
            }
        engine.setupGame(url);
    }
}
