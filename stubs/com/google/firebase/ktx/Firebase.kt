// Stand-in for the Firebase ktx entry point (receiver of the analytics extension).
package com.google.firebase.ktx

object Firebase
