/*
 * Receives the page's answer to one DWebView.callHandler call.
 */
package ixdato;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
