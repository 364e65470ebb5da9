package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * This class can be used to verify whether the key file supplied
 * with JDT (jdt.key) is valid w.r.t. the current version and
 * to report the remaining evaluation days.
 *
 * The jdt.key file is in the classpath.
 */
class LicenseChecker {
    /**
     * Modulus applied to every number read from the key file.
     */
    private long modulus = 122;

    /**
     * Expiry time in milliseconds; Long.MAX_VALUE means no evaluation limit.
     */
    private long expiryTime = Long.MAX_VALUE;
    

    /**
     * Get the expiry time from the keyfile.
     *
     * @param in - the reader object
     *
     * @return the expiry time, 0 for unexpected or not enough data.
     */
    private long readKeyHash(BufferedReader in) {
        long keyHash = 0;

        try {
            for (int i = 0; i < 19; i++) {
                // Reads 19 lines, takes each number modulo 122 and folds it in as a decimal place:
                // lines 125 and 7 give 3, then 37. A missing or non-numeric line gives 0, which
                // checkEvaluation treats as expired.
                keyHash = keyHash * 10 + (Long.parseLong(in.readLine()) % modulus);
            }
            return keyHash;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }

    /**
     * read the next three encoded characters from the key file
     * 
     * @param in - the reader
     * @return the 3 characters as a String, null for unexpected or not enough data.
     */
    private String readKeyVersion(BufferedReader in) {
        int nrRead = 0;
        String result = "";

        try {
            // Reads three lines and uses each number modulo 122 as a char code. Returns null when
            // the file ends early.
            while (nrRead<3) {
                long val;

                String line = in.readLine();
                if (line != null) {
                    val = Long.parseLong(line);
                    val %= modulus;
                    result = result + (char)val;
                    nrRead++;
                }
                else return null;
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    
    /**
     * Calculate the amount of days remaining
     * Assumes that we have activated a evaluation key
     */
    private long daysRemaining() {
       // Integer division truncates, so 1.5 days left is printed as 1. A day is 86,400,000 ms.
       return (expiryTime - System.currentTimeMillis())/(1000 * 60 * 60 * 24); // numdays
    }
    
    /**
     * 
     * check if the evaluation is still active.
     * prints the number of days left if it is
     */
    private boolean checkEvaluation() {
    	// There is no evaluation
    	if (expiryTime == Long.MAX_VALUE) {
    		return true;
    	}
    	// the evaluation has expired
    	if (expiryTime == 0) {
    		// 0 is what readKeyHash returns for bad or short data.
    		return false;
    	}

    	// we are still evaluating
    	if (expiryTime > System.currentTimeMillis()) {
    		System.out.println("Your evaluation copy of JDT expires in "+daysRemaining()+" days.");
    		return true;
    	}
    	
    	// the key was expired
    	return false;
    }
    
    private void printExpired() {
        System.out.println("Your evaluation copy of Northwind JDT has expired.");
        System.out.println("Please contact Northwind (www.northwind.example) for a license.");
    }
    
    
    private void printKeyMissing() {
            System.out.println("Unable to find key file 'jdt.key' in classpath");
    }
    
    private void printOldVersionTooOld() {
        System.out.println("Key is for JDT version < 1.19. This is JDT version: " + Jdt.getVersion());
        System.out.println("Please contact Northwind (www.northwind.example) for a new key.");
    }
    
    private void printVersionMismatch(String keyVersion) {
        System.out.println("Key is for JDT version "+keyVersion+". This is JDT version " + Jdt.getVersion());
        System.out.println("Please contact Northwind (www.northwind.example) for a new key.");
    }
    
    void verifyLicense(){
        // get an appropriate resource
        InputStream jdtKey = getClass().getResourceAsStream("/jdt.key");
        if (jdtKey == null) {
            printKeyMissing();
            // Exits the JVM with status 0, as every failed check below does.
            System.exit(0);
        }

        String		keyVersion  = "";
        BufferedReader in       = new BufferedReader(new InputStreamReader(jdtKey));
        expiryTime         		= readKeyHash(in);
        keyVersion          	= readKeyVersion(in);
        try {
        	// A version that is not all digits, or a null version (parseLong throws
        	// NumberFormatException on null), is treated like a missing version.
        	Long.parseLong(keyVersion); //  we need to be able to parse it
        } catch (NumberFormatException nfe){
        	keyVersion = null;
        }
        
        if (keyVersion == null) {
        	printOldVersionTooOld();
        	System.exit(0);
        } else {
            // "000" is accepted for any version; any other key version must equal the major and
            // minor versions concatenated.
            if ( !(
            		keyVersion.equals("000")
            		||
            		keyVersion.equals(""+Jdt.MAJOR_VERSION+Jdt.MINOR_VERSION))) {
            	printVersionMismatch(keyVersion);
            	System.exit(0);
            }
        }
        
	    if (!checkEvaluation()) {
			printExpired();
			System.exit(0);
	    }
    }
    
    /**
     * Verify the license.
     *
     * @param args the arguments
     */
    public static void main(String[] args) {
    	(new LicenseChecker()).verifyLicense();
    }
}
