/*
 * Stand-in for MoEngage's com.moengage.core.model.AppStatus (install or update, told to MoEHelper.setAppStatus);
 * the MoEngage SDK is not served by any registry here.
 */
package com.moengage.core.model;

public enum AppStatus {
    INSTALL,
    UPDATE
}
