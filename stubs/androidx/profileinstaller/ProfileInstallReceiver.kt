// Stand-in for the profile installer's broadcast receiver, an outside library that no registry
// here serves. The profile installer is not rebuilt: it installs nothing, the wrapper sets its
// result code.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
