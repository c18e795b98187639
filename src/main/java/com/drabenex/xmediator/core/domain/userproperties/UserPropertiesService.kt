/*
 * Keeps the current UserProperties in one mutable field, starting with no user id.
 */
package com.drabenex.xmediator.core.domain.userproperties

class UserPropertiesService {
    var userProperties: UserProperties = UserProperties()
}
