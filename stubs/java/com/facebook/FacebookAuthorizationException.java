// Stand-in for the Facebook SDK 3's FacebookAuthorizationException.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
