/*
 * Requests the READ_CONTACTS runtime permission through Dexter and reports the result to the
 * caller's callback as a PermissionStatus. A grant becomes Granted. A denial becomes
 * PermanentlyDenied or Denied. A rationale prompt shows no UI and just lets the request go on.
 */
package io.zentaza.core.permission

import android.Manifest
import android.content.Context
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class PermissionContact {
    companion object {
        fun request(context: Context, callback: (PermissionStatus) -> Unit) {
            Dexter.withContext(context).withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        callback(PermissionStatus.Granted)
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        // A null response cannot be checked for permanence, so it is reported as a
                        // plain Denied.
                        if (response != null) {
                            if (response.isPermanentlyDenied) {
                                callback(PermissionStatus.PermanentlyDenied)
                            } else {
                                callback(PermissionStatus.Denied)
                            }
                        } else {
                            callback(PermissionStatus.Denied)
                        }
                    }

                    // No rationale is shown to the user. Continuing the token lets the system
                    // dialog go ahead. With a null token nothing is called here and no callback is
                    // made.
                    override fun onPermissionRationaleShouldBeShown(
                        request: PermissionRequest?, token: PermissionToken?
                    ) {
                        if (token != null) {
                            token.continuePermissionRequest()
                        }
                    }
                }).check()
        }
    }
}
