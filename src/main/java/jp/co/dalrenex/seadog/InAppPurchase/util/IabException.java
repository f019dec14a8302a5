/*
 * A checked exception that carries a Play billing response code along with its message, so that
 * IabHelper.failure can turn it back into an IabResult.
 */
package jp.co.dalrenex.seadog.InAppPurchase.util;

/**
 * A billing operation that failed, with its response code.
 */
public class IabException extends Exception {
    private final int mResponse;

    public IabException(int response, String message) {
        super(message);
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }
}
