/*
 * Checked exception with no added state beyond an optional message.
 */
package com.ixtelix.exceptions;

public class IxteLixDataIsNull extends Exception {

    public IxteLixDataIsNull() {
        super();
    }

    public IxteLixDataIsNull(String message) {
        super(message);
    }
}
