/*
 * Stand-in for the Zendesk SDK (com.zendesk is not served): told when a request has been done.
 */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);
}
