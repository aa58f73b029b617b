/*
 * Kind of NotifyWindow; ERROR_NOTIFICATION gives the window a red background.
 */
package com.telvozo.pos.notify;

public enum NotifyType {
    ERROR_NOTIFICATION
}
