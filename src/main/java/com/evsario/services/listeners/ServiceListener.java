/*
 * Generic listener that receives either a typed success result or a ServiceError.
 */
package com.evsario.services.listeners;

public interface ServiceListener<T> {

    void success(T object);

    void error(ServiceError e);

}
