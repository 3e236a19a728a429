/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.valnorex.rakuten.Service;

public abstract class ServiceBase {
}
