/*
 * Lists the keys under which event-recorder arguments are recorded, such as dbmsUuid for a mailbox
 * id and threadName for an interrupted listener thread; callers pass a constant and a value to
 * newArgument. The enum declares no fields or methods of its own, so its behaviour comes from
 * EventRecordingDomain.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.EventRecordingDomain;

/**
 * The constant names are used as argument names in the output, since getName uses
 * String.valueOf(domain); renaming a constant changes the recorded key.
 */
public enum InfrastructureDomain implements EventRecordingDomain {
    actualArchitecture, address, alphaUuid, applicationName, applicationRunningUuid, applicationUuid, applications,
    architectureSession, atlasVersion, channel, className, command, configuration, dateTime, dbJobInjectionKey,
    dbmsCreationStatus, dbmsDir, dbms, dbmsStatus, dbmsUuid, dbmsVersion, defaults, delayMillis, domain, duration,
    evidenceExternalId, evidenceInstanceInternalId, evidenceInstanceUuid, evidenceObjectRecord, evidencePointInTime,
    evidencePointInTimeTimestamp, exitCode, featureType, featureTypes, file, filesystemId, filesystems,
    hostConfiguration, hostname, hostUuid, intendedArchitecture, internalId, job, jobClass, location,
    manageAtlasArchitectureSessionId, manageAtlasArchitectureUser, messageId, node, nodes, osFilesystemId, osVersion,
    /**
     * The list is not strictly sorted (protocol precedes port, dbmsDir precedes dbms), so search
     * the whole list for an existing key before adding one; a repeated constant name will not
     * compile.
     */
    performedWorkUuid, pid, protocol, port, quantity, rawSql, remoteCommand, remoteCommandClassId,
    remoteCommandClassName, remoteCommandId, remoteError, requestedFeature, requestedFeatures,
    requestedSiteArchitecture, requestUuid, resource, runtimeState, scheduler, schema, schemaVersion, service,
    siteArchitecture, siteArchitectureModule, size, speed, sql, sqlWarning, stdOut, stdErr, threadId, threadName,
    traceableEntity, transferSyntaxUid, url, user, workflowContextEvent;
}
