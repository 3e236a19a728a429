/*
 * Ten alert kinds, grouped into reservation, your turn, re-reservation, staff call and assist,
 * with waiting and complete states for the last two.
 */
package com.valnorex.rakuten.global;

/**
 * GameAlert の表示種別
 */
public enum GameAlertType {
    RESERVE,
    YOURTURN,
    RERESERVATION,
    RERESERVATION_STAFFCALL,
    STAFFCALL,
    STAFFCALL_WAITING,
    STAFFCALL_COMPLETE,
    ASSIST,
    ASSIST_WAITING,
    ASSIST_COMPLETE
}
