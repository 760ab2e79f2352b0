/*
 * Callback run when the user revokes the privacy agreement.
 */
package com.dralerio.aura.theme.base;

/**
 * 撤销隐私协议时的回调
 */
public interface PrivacyRevoker {
    void revoke();
}
