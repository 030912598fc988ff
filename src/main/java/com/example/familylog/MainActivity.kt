/*
 * Hosts the app's Compose UI, putting the navigation graph inside a Material theme with one shared
 * view model.
 */
package com.example.familylog

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme

class MainActivity: ComponentActivity() {
  /**
   * Scoped to the activity by viewModels, so it outlives configuration changes such as rotation.
   */
  private val vm: MainVm by viewModels()
  override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); setContent { MaterialTheme { AppNav(vm) } } }
}
