/*
 * Checked exception with no added state beyond an optional message.
 */
package com.ixtelix.exceptions;

public class IxteLixLowMemory extends Exception{

    public IxteLixLowMemory() {
        super();
    }

    public IxteLixLowMemory(String message) {
        super(message);
    }
}
