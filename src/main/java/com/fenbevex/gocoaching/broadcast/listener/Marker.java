/*
 * Empty interface with no methods; EventReceiver.showMessage takes one as its first parameter.
 */
package com.fenbevex.gocoaching.broadcast.listener;

public interface Marker {
}
