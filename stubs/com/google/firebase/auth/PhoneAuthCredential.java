/*
 * Stand-in for Firebase Auth (a sign-in service that can't be had here): the code typed for one
 * verification.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
