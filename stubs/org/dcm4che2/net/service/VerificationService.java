/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): the verification (C-ECHO) service.
 */
package org.dcm4che2.net.service;

/**
 * Empty in this stub; dcm4che 2.x answers C-ECHO requests with Success.
 */
public class VerificationService extends DicomService {
}
