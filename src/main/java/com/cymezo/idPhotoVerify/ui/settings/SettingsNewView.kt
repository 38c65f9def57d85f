package com.cymezo.idPhotoVerify.ui.settings

/**
 * The settings panel of SettingsNewFragment; it is the same panel as SettingsView.
 */
typealias SettingsNewView = SettingsView
