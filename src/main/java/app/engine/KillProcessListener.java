/*
 * A dialog button listener that kills the app's own process when clicked. The kind and owner
 * passed in are stored, but both branches of the switch kill the current process.
 */
package app.engine;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessListener implements DialogInterface.OnClickListener {
    public final int kind;
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                Process.killProcess(Process.myPid());
                break;
            default:
                Process.killProcess(Process.myPid());
                return;
        }
    }

    public KillProcessListener(int kind, Object obj) {
        this.kind = kind;
        this.owner = obj;
    }

    final Object owner;
}
