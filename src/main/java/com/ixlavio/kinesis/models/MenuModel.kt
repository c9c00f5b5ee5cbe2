/*
 * Menu entry data; with no arguments it has the No_Tag type, zero title and image ints, and is
 * unlocked and unbadged.
 */
package com.ixlavio.kinesis.models

import com.ixlavio.kinesis.constants.MenuItem

class MenuModel(
    type: MenuItem = MenuItem.No_Tag,
    title: Int = 0,
    image: Int = 0,
    lock: Boolean = false,
    badge: Boolean = false
) {
    var buttonType: MenuItem = type
    var menuTitle: Int = title
    var menuImage: Int = image
    var locked: Boolean = lock
    var badged: Boolean = badge
}
