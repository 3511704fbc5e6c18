/*
 * Status codes passed to callers of the contacts permission request.
 */
package io.zentaza.core.permission

enum class PermissionStatus(val value: Int) {
    Denied(0), Granted(1), PermanentlyDenied(4)
}
