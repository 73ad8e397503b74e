/*
 * Stand-in for Firebase Auth (a sign-in service that can't be had here): a sign-in that succeeded.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
