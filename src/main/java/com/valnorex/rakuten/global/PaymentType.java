/*
 * Lists the two ways a play can be paid for: points or tickets.
 */
package com.valnorex.rakuten.global;

/**
 * プレイ代の支払い方法
 */
public enum PaymentType {
    point,
    ticket
}
