/*
 * Declares an empty abstract listener type with no members or behavior.
 */
package com.valnorex.rakuten.Service;

public abstract class ServiceListener {
}
