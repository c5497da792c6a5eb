package com.ralvetec.hotdog.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaUtil {

    /**
     * Checks a Base64 SHA256withRSA signature of the data against a Base64 X.509 public key.
     * A malformed key or signature does not verify.
     */
    public static boolean verify(String data, String signature, String publicKey, String charset) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(charset));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            ErrorHandle.handle("RsaUtil", e);
            return false;
        }
    }
}
