package com.sap.vmc.locking;

import com.sap.vmc.exception.BaseException;

/**
 * The lock could not be granted because another owner holds a colliding
 * lock; message numbers refer to the locking message class.
 */
public class LockException extends BaseException {

    /**
     * @param collisionUserId the user who holds the colliding lock; the message gets it as its last argument
     */
    public LockException(int messageNr, Object[] args, String collisionUserId) {
        // The user id becomes the last message argument, after all of args.
        super(ResourceAccessor.getMessageClassName(), messageNr, withUser(args, collisionUserId));
    }

    private static Object[] withUser(Object[] args, String collisionUserId) {
        // For example, args {a, b} and user u give {a, b, u}. args must not be null.
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = collisionUserId;
        return all;
    }
}
