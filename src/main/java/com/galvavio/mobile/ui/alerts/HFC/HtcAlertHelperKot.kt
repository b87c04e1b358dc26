/*
 * Declares an empty class with no members, properties or behavior.
 */
package com.galvavio.mobile.ui.alerts.HFC

class HtcAlertHelperKot
