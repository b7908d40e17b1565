/*
 * A chat user type whose only member passes the username to EaseUser's constructor.
 */
package com.peldenix.teacher.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

    public RobotUser(String username){
        super(username);
    }

}
