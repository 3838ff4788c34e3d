/*
 * Package-private enum of three permission lookup results: granted, denied, not found.
 */
package com.eltelix.edu.parent.chat.runtimepermissions;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
