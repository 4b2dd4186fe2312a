/*
 * Gson model of the activation record, where activity true means the SDK is activated.
 */
package com.dravavio.qiwu.entity;

// SDK 激活信息
public class SDKActivateEntity {

    private boolean activity;

    public boolean isActivity() {
        return activity;
    }
}
