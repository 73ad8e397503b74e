/*
 * Stand-in for Firebase Auth (a sign-in service that can't be had here): a phone credential signs
 * in only with the code sent under its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent;
        synchronized (PhoneAuthProvider.SENT_CODES) {
            sent = PhoneAuthProvider.SENT_CODES.get(credential.verificationId);
        }
        if (sent == null || !sent.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_VERIFICATION_CODE",
                    "The SMS code is not the one sent for this verification"));
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }
}
