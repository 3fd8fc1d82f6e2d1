/*
 * Stand-in for Firebase Authentication's phone sign-in (no registry serves it), for running the
 * app under Robolectric: no Google service is reached. verifyPhoneNumber "sends" a random
 * 6-digit code by logging it (tag "FirebaseAuth"), and signing in accepts only that code, or no
 * code at all, as the credential of an instant verification carries none.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, String> sentCodes = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    synchronized void codeSent(String verificationId, String code) {
        sentCodes.put(verificationId, code);
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = sentCodes.get(credential.getVerificationId());
        if (sent == null || (credential.getSmsCode() != null && !sent.equals(credential.getSmsCode()))) {
            return Tasks.forException(new FirebaseException("The verification code entered was invalid."));
        }
        sentCodes.remove(credential.getVerificationId());
        return Tasks.forResult(new AuthResult() {
        });
    }
}
