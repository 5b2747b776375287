/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (not served by the registries here): the
 * three callbacks a share reports through.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
