// Stand-in for the Braze SDK's internal HTTP failure exception (obfuscated name kept as the first-commit caller uses it).
package com.braze.exceptions;

public final class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
