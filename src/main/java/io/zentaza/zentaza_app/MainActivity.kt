/*
 * Flutter host activity that adds nothing to FlutterActivity's default behaviour.
 */
package io.zentaza.zentaza_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}
