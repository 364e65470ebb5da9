package com.syrobex.datamodels.user;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Date;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A password of a user, kept only as a salted hash of the clear text, with the date it was set and
 * its lifetime in days. A lifetime of 0 or less never expires.
 */
public class Password {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The long literal keeps later products in long
     * arithmetic.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    /**
     * The iteration count is not stored with a hash, so changing it makes every existing salted
     * hash stop matching.
     */
    private static final int ITERATIONS = 600000;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Orders passwords latest first.
     */
    public static final Comparator COMPARATOR = new Comparator() {
        // The second password's date is compared to the first's, so later creation dates sort
        // first.
        public int compare(Object first, Object second) {
            return ((Password) second).mCreationDate.compareTo(((Password) first).mCreationDate);
        }
    };

    /**
     * Either hash path gives 32 bytes: SHA-256 yields 32 and HASH_BITS 256 / 8 is 32.
     */
    private final byte[] mHash;
    private final byte[] mSalt;
    private final Date mCreationDate;
    private int mLifetime;

    public Password(String username, String clearTextPassword, int lifetime) {
        mSalt = new byte[SALT_BYTES];
        // A fresh random salt per instance means two passwords with the same text get different
        // hashes.
        RANDOM.nextBytes(mSalt);
        mHash = hash(clearTextPassword, mSalt);
        mCreationDate = new Date();
        mLifetime = lifetime;
    }

    public boolean passwordMatches(String username, String clearTextPassword) {
        // Without a salt the stored hash is checked as a user-name-salted SHA-256 digest; with
        // one, PBKDF2 runs with the stored salt.
        byte[] candidate = mSalt == null
                ? hash(username, clearTextPassword) : hash(clearTextPassword, mSalt);
        // MessageDigest.isEqual compares the whole arrays rather than returning at the first
        // differing byte.
        return MessageDigest.isEqual(mHash, candidate);
    }

    /**
     * The new lifetime counts from the original creation date, not from now. Setting 30 on a
     * password made 40 days ago makes it expired at once.
     */
    public void setLifetime(int lifetime) {
        mLifetime = lifetime;
    }

    public Date getExpiryDate() {
        // A far-future date keeps isExpired false for a lifetime of 0 or less.
        if (mLifetime <= 0) {
            return new Date(Long.MAX_VALUE);
        }
        // The product is long. Ninety days adds 7,776,000,000 ms, which is beyond the int range.
        return new Date(mCreationDate.getTime() + mLifetime * MILLIS_PER_DAY);
    }

    public boolean isExpired() {
        // An expiry date equal to the current instant does not yet count as expired.
        return getExpiryDate().before(new Date());
    }

    /**
     * The user name salts the hash, so equal passwords of two users differ.
     */
    private static byte[] hash(String username, String clearTextPassword) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // String.valueOf turns null into the text "null", so a null name or password hashes as
            // those four characters.
            digest.update(String.valueOf(username).getBytes(StandardCharsets.UTF_8));
            // The zero byte separates name from password, so "ab" + "c" and "a" + "bc" give
            // different digests.
            digest.update((byte) 0);
            return digest.digest(String.valueOf(clearTextPassword).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Derives the hash from the clear text with a random per-password salt and many iterations.
     */
    private static byte[] hash(String clearTextPassword, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(
                    String.valueOf(clearTextPassword).toCharArray(), salt, ITERATIONS, HASH_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
