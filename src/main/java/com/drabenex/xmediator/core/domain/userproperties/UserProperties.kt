/*
 * Holds user properties; userId stays null until a caller supplies one.
 */
package com.drabenex.xmediator.core.domain.userproperties

data class UserProperties(val userId: String? = null)
