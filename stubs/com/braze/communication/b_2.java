// Stand-in for a Braze SDK internal the first-commit HTTP reader touches (obfuscated name kept): one static int it reads.
package com.braze.communication;

public final class b_2 {
    public static int b;
}
