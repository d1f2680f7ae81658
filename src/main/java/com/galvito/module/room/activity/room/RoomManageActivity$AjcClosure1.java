/*
 * Holds the activity and join point packed by permissionPhotograph, so that the permission aspect
 * can run permissionPhotographBody by calling run on this closure.
 */
package com.galvito.module.room.activity.room;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RoomManageActivity$AjcClosure1 extends AroundClosure {
    public RoomManageActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RoomManageActivity.permissionPhotographBody((RoomManageActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
