/*
 * Creates DSA key pairs, signs and verifies content with keys passed as text, and reads and writes
 * signed property files. Keys, signatures and the visibility bit set travel through
 * BinaryTextCodec, while property values are Java-serialized and Base64 encoded when possible.
 * Every method shares the static key factory and generator, so each relies on the static
 * initializer having succeeded. write and readProperties mirror each other: hidden keys are
 * written bare, and a SignCode line carries one visibility bit per key in key order.
 */
package MelvaVo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class DsaSignatures {

    private static KeyPairGenerator keyPairGenerator;
    private static KeyFactory keyFactory;

    static {
        // Exceptions from provider lookup are printed and not rethrown, leaving the failing field
        // null. The generator makes 1024-bit keys with a SecureRandom seeded by 16 bytes from
        // another instance.
        try {
            keyFactory = KeyFactory.getInstance("DSA");

            keyPairGenerator = KeyPairGenerator.getInstance("DSA");
            keyPairGenerator.initialize(1024, new SecureRandom(new SecureRandom().generateSeed(16)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DsaSignatures() {
    }

    public static void writeKeysToFile(String fileName) {
        try {
            FileWriter fileWriter = new FileWriter(fileName);
            writeKeys(fileWriter);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a newly generated pair as two lines, public= then private=, each text-encoded; write
     * errors are printed, not thrown.
     */
    public static void writeKeys(Writer writer) {
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        byte[] publicKey = keyPair.getPublic().getEncoded();
        byte[] privateKey = keyPair.getPrivate().getEncoded();
        try {
            String publicKeyString = "public=" + BinaryTextCodec.encode(publicKey);
            String privateKeyString = "\nprivate=" + BinaryTextCodec.encode(privateKey);
            writer.write(publicKeyString + privateKeyString);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a newly generated pair as {public, private}; the public key is X.509 encoded and the
     * private key PKCS#8, the forms toPublicKey and toPrivateKey decode.
     */
    public static String[] generateKeys() {
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        byte[] publicKey = keyPair.getPublic().getEncoded();
        byte[] privateKey = keyPair.getPrivate().getEncoded();
        String publicKeyString = BinaryTextCodec.encode(publicKey);
        String privateKeyString = BinaryTextCodec.encode(privateKey);
        return new String[] {publicKeyString, privateKeyString};
    }

    public static String sign(String content, String privateKeyText) throws GeneralSecurityException {
        // Both String overloads use getBytes with the platform default charset, so a string signs
        // and verifies the same way only under the same default.
        return sign(content.getBytes(), privateKeyText);
    }

    public static String sign(byte[] content, String privateKeyText) throws GeneralSecurityException {
        byte[] privateKey = BinaryTextCodec.decode(privateKeyText);
        Signature dsa = Signature.getInstance("DSA");
        dsa.initSign(toPrivateKey(privateKey));
        dsa.update(content);
        byte[] signBytes = dsa.sign();
        return BinaryTextCodec.encode(signBytes);
    }

    public static boolean verify(String content, String signature, String publicKeyText) throws GeneralSecurityException {
        return verify(content.getBytes(), signature, publicKeyText);
    }

    public static boolean verify(byte[] content, String signature, String publicKeyText) throws GeneralSecurityException {
        byte[] signBytes = BinaryTextCodec.decode(signature);
        byte[] publicKey = BinaryTextCodec.decode(publicKeyText);
        Signature dsa = Signature.getInstance("DSA");
        dsa.initVerify(toPublicKey(publicKey));
        dsa.update(content);
        // Returns false for a mismatch; a malformed signature or key throws instead.
        return dsa.verify(signBytes);
    }

    private static PublicKey toPublicKey(byte[] input) throws InvalidKeySpecException {
        return keyFactory.generatePublic(new X509EncodedKeySpec(input));
    }

    private static PrivateKey toPrivateKey(byte[] input) throws InvalidKeySpecException {
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(input));
    }

    public static String serialize(Object o) {
        // Non-Serializable input fails the cast and falls back to toString; if that throws too,
        // the result is an empty string. readProperties keeps such text as a plain value when it
        // does not deserialize.
        try {
            Serializable serializable = (Serializable) o;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(serializable);
            oos.close();
            return Base64Codec.encode(bos.toByteArray());
        } catch (Exception e) {
            try {
                return o.toString();
            } catch (Exception ignored) {
                return "";
            }
        }
    }

    private static Object deserialize(String content) throws Exception {
        // Base64 text comes in groups of four characters, so other lengths are rejected before
        // decoding and the caller stores the value as plain text.
        if (content.length() % 4 != 0)
            throw new Exception();
        byte[] bytes = Base64Codec.decode(content);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        Object object = ois.readObject();
        ois.close();
        return object;
    }

    public static OrderedVisibilityProperties readProperties(InputStream is) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        OrderedVisibilityProperties properties = new OrderedVisibilityProperties();
        String line;
        String _signCode = null;
        while ((line = bufferedReader.readLine()) != null) {
            // Blank lines and lines whose first non-blank character is # are comments.
            if (line.trim().indexOf('#') == 0 || "".equals(line.trim()))
                continue;
            int pos = line.indexOf('=');
            String key;
            String value;
            // Splits at the first =, so values may contain =. A line without = (as write emits for
            // hidden keys) or one starting with = becomes a key with an empty value.
            if (pos > 0) {
                key = line.substring(0, pos).trim();
                value = line.substring(pos + 1).trim();
            } else {
                key = line.trim();
                value = "";
            }
            // Signature sets the name and SignCode is held back; neither becomes a property.
            if ("Signature".equals(key)) {
                properties.setName(value);
            } else if ("SignCode".equals(key)) {
                _signCode = value.trim();
            } else {
                // values are stored serialized when possible, otherwise as plain text
                try {
                    properties.putVisible(key, deserialize(value));
                } catch (Exception e) {
                    properties.putVisible(key, value);
                }
            }
        }
        // Flags are applied after every key is read because applyFlags sizes them by the key
        // count. Without a SignCode the level is 1, which matches write, since write may omit
        // SignCode at level 1.
        if (_signCode != null) {
            applyFlags(properties, _signCode);
        } else {
            properties.setLevel(1);
        }
        return properties;
    }

    public static String write(OrderedVisibilityProperties properties, boolean all, boolean exportSignCodeForLevelOne) throws Exception {
        List<String> keys = properties.getKeys();
        Iterator<String> iterator = keys.iterator();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(bos);
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (all || properties.isVisible(key)) {
                Object object = properties.getValue(key);
                String value;
                // Strings are written as is only while LicenseSigner is disabled; otherwise every
                // value, strings included, is serialized.
                if (object instanceof String && !LicenseSigner.isEnabled()) {
                    value = (String) object;
                } else {
                    value = serialize(object);
                }
                writer.write(key + "=" + value);
                writer.write('\n');
            } else {
                // Hidden keys are written by name only, so their values stay out of the output.
                writer.write(key);
                writer.write('\n');
            }
        }
        // SignCode is omitted only when asked for and the level is 1; readProperties then restores
        // level 1.
        if (!exportSignCodeForLevelOne || properties.getLevel() != 1) {
            writer.write("SignCode=" + encodeFlags(properties));
            writer.write('\n');
        }
        writer.flush();
        writer.close();
        return bos.toString();
    }

    /** Packs the visibility flags into a bit set, one bit per key. */
    public static String encodeFlags(OrderedVisibilityProperties properties) {
        List<Boolean> flags = properties.getVisibilityFlags();
        int count = flags.size();
        // Rounds up to whole bytes: 10 flags need 10 / 8 + 1 = 2 bytes.
        byte[] bytes = new byte[count / 8 + (count % 8 > 0 ? 1 : 0)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) 0;
        }
        for (int i = 0; i < count; i++) {
            if (flags.get(i)) {
                // Flag i goes to bit i % 8 of byte i / 8, least significant bit first; with flags
                // 0 and 9 set the bytes are 0x01 and 0x02.
                bytes[i / 8] |= (1 << (i % 8));
            }
        }
        return BinaryTextCodec.encode(bytes);
    }

    private static void applyFlags(OrderedVisibilityProperties properties, String flagsCode) {
        // The decoded bytes must cover ceil(keys / 8) bytes; fewer raise
        // ArrayIndexOutOfBoundsException out of readProperties. Bits past the last key are
        // ignored.
        byte[] bytes = BinaryTextCodec.decode(flagsCode);
        Vector<Boolean> flags = new Vector<Boolean>();
        for (int i = 0; i < properties.getKeys().size(); i++) {
            if ((bytes[i / 8] & (1 << (i % 8))) != 0) {
                flags.add(Boolean.TRUE);
            } else {
                flags.add(Boolean.FALSE);
            }
        }
        properties.setVisibilityFlags(flags);
    }
}
