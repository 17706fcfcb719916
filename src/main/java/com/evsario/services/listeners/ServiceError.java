package com.evsario.services.listeners;

/**
 * The error handed to ServiceListener.error: a message and, when there was one, its cause.
 */
public class ServiceError extends Exception {

    public ServiceError() {
    }

    public ServiceError(String message) {
        super(message);
    }

    public ServiceError(String message, Throwable cause) {
        super(message, cause);
    }
}
