/*
 * Where a NotifyWindow is placed; CENTER centres it on the screen.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    CENTER
}
