package com.dy.rider.ui.fragment

/**
 * Closes the ID-card dialog: the same listener the detail screen uses for its dismiss-only buttons.
 */
typealias IdCardCloseClickListener = com.dy.rider.ui.activity.DismissDialogClickListener
