/*
 * Assembles a bi-directional RadWhere-based dictation system from the factory parameters. It wires
 * in a COM bridge, a new dictation cache and the injected status creator, then starts the system
 * before returning it. A start-up failure is wrapped in the factory's initialization exception, so
 * callers deal with a single error type. The system enum given at construction decides whether
 * post-fix identifiers are read and supplies the label used in error messages.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.integration.radwhere.RadWhereInitializationException;
import com.syrobex.rwl.integration.radwhere.RadWhereReportStatusCreator;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.BiDirectionalRadWhereCOMImpl;

/**
 * Builds the bi-directional RadWhere based systems (RadWhere and PowerScribe 360), which differ
 * only by how the report status codes are read. The dictation system keeps the audio, so the
 * worklist only finishes the orders. Only PowerScribe 360 sites configure accession number post
 * fixes.
 */
public class BiDirectionalRadWhereDictationSystemBuilder extends AbstractDictationSystemBuilder {

    /**
     * Shared by every system this builder creates and passed unchanged to each of them.
     */
    private final RadWhereReportStatusCreator mReportStatusCreator;

    public BiDirectionalRadWhereDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum dictationSystemEnum,
            RadWhereReportStatusCreator reportStatusCreator) {
        super(dictationSystemEnum);
        mReportStatusCreator = reportStatusCreator;
    }

    @Override
    public BiDirectionalRadWhereBasedDictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
            DictationSystemPreferenceParameters preferenceParameters) throws DictationSystemFactoryDictationSystemInitializationException {
        WorklistDataService service = parameters.getService();
        // Any system other than POWERSCRIBE360 gets null here, so its PostFixStripper is built
        // with null identifiers.
        String postFixIdentifiers = getDictationSystemEnum() == DictationSystemFactoryDictationSystemEnum.POWERSCRIBE360
                ? parameters.getDictationSystemPreferences().getPowerScribe360PostFixIdentifiers() : null;
        // The same user prompt interface goes to both the system and its COM bridge. Each build
        // gets its own cache and bridge, while the status creator is shared.
        BiDirectionalRadWhereBasedDictationSystem system = new BiDirectionalRadWhereBasedDictationSystem(parameters,
                new NoAudioTransferManager(service, parameters.getAuditSender(), parameters.getNotifier()),
                parameters.getUserPromptInterface(),
                new BiDirectionalRadWhereCOMImpl(service, getDictationSystemEnum(), new PostFixStripper(postFixIdentifiers),
                        parameters.getUserPromptInterface()),
                new BiDirectionalRadWhereDictationCache(), mReportStatusCreator, getDictationSystemEnum(), null);
        try {
            // startUp runs before the system is returned, so a caller never receives a system
            // whose start-up threw.
            system.startUp();
        } catch (RadWhereInitializationException e) {
            String message = "Could not start " + getDictationSystemEnum().getLabel() + ": " + e.getMessage();
            // The same text is passed as both the first and the third argument, for example "Could
            // not start <label>: <cause message>".
            throw new DictationSystemFactoryDictationSystemInitializationException(message, e, message);
        }
        return system;
    }
}
