/*
 * Unchecked exception that TaskHandler throws when its looper refuses a message. It carries a
 * message, a cause, or both.
 */
package com.zenvator.image.handler;

public class HandlerException extends RuntimeException {
    private static final long serialVersionUID = -1;

    public HandlerException(String message) {
        super(message);
    }

    public HandlerException(Throwable cause) {
        super(cause);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
