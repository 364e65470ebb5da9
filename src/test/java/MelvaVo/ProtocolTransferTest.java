package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A sequence protocol written in its Burlap form (an export, or a stored library item) reads back
 * as it was: its modality group, kept by name, and its steps, whose grids hold Grid[][] cells.
 */
class ProtocolTransferTest {

    @Test
    void anExportedProtocolIsImportedWithItsModalityAndSteps() throws Exception {
        // The same step list is passed for both step arguments of the definition.
        final List steps = List.of(new CriteriaGroupWrapper(CriteriaGroupWrapper.createSample(1)));
        final StudyViewDefinition protocol = new StudyViewDefinition(NameFormatter.XRAY, "X-ray One Up", "", null, steps, steps);
        // Removed when the JVM exits, not when the test ends.
        final File file = File.createTempFile("protocol", ".xml");
        file.deleteOnExit();
        ProtocolTransfer.writeProtocol(protocol, file);
        final StudyViewDefinition read = ProtocolTransfer.readProtocol(file, NameFormatter.XRAY);
        // assertSame: the modality group is read back by name into the same XRAY constant.
        assertSame(NameFormatter.XRAY, read.getView());
        assertEquals(protocol.getSteps(), read.getSteps());
    }
}
