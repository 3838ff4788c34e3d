/*
 * Chat user whose username is lowercased before it reaches EaseUser; a null username throws.
 */
package com.eltelix.edu.parent.chat.domain;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Chat robot.
 */
public class RobotUser extends EaseUser {
    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
