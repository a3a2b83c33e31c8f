package hint

import android.app.Activity

/** Starts a hint's intent sender on activity; result is the caller's reporter. */
class IntentSenderLauncher(val activity: Activity, val result: Any?)
