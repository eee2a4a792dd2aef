package com.sap.vmc.locking;

import com.sap.vmc.exception.BaseException;

/**
 * The locking failed for a technical reason (lock server, configuration,
 * unknown namespace); message numbers refer to the locking message class.
 */
public class TechnicalLockException extends BaseException {

    /**
     * Every numbered constructor takes the message class from ResourceAccessor, so its numbers
     * must exist there.
     */
    public TechnicalLockException(int messageNr) {
        super(ResourceAccessor.getMessageClassName(), messageNr);
    }

    public TechnicalLockException(int messageNr, Object[] args) {
        super(ResourceAccessor.getMessageClassName(), messageNr, args);
    }

    public TechnicalLockException(int messageNr, Throwable nested) {
        super(ResourceAccessor.getMessageClassName(), messageNr, nested);
    }

    /**
     * Takes only the cause and passes no message class or number.
     */
    public TechnicalLockException(Throwable nested) {
        super(nested);
    }
}
