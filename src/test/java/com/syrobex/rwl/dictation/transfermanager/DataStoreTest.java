/*
 * Exercises the on-disk store of pending transfers, using string items written through a
 * serializer into a temporary base folder. One item goes through store, load, move to the failure
 * store, restore and remove. After each step the test checks the pending and failed listings, and
 * the errors raised for items that are gone.
 */
package com.syrobex.rwl.dictation.transfermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The store that keeps pending transfers on disk: a failed transfer moves to the failure store and
 * is restored from it for a retry.
 */
class DataStoreTest {

    @TempDir
    Path mBase;

    /**
     * Writes each item as UTF-8 to a new temporary file under the base folder and reads the whole
     * file back, so load returns the exact text stored.
     */
    private final StoreSerializer<String> mSerializer = new StoreSerializer<String>() {
        public File serialize(String data) throws IOException {
            Path file = Files.createTempFile(mBase, "item", ".tmp");
            Files.write(file, data.getBytes(StandardCharsets.UTF_8));
            return file.toFile();
        }

        public String deserialize(File file) throws IOException {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
    };

    @Test
    void failedTransferMovesToTheFailureStoreAndBackForRetry() throws Exception {
        // The last argument is the base folder, and the other names are passed as they stand.
        DataStore<String> store = new DataStore<String>(mSerializer, "root", "report", "user", "properties",
                mBase.toString());
        store.store("ACC1", "report text");
        assertEquals("report text", store.load("ACC1"));
        assertEquals(1, store.getItems().size());

        // Once the item is moved it leaves the pending list, and loading it fails with
        // FileNotFoundException.
        assertTrue(store.moveToFailureStore("ACC1"));
        assertTrue(store.getItems().isEmpty());
        assertEquals(1, store.getFailedItems().size());
        assertThrows(FileNotFoundException.class, () -> store.load("ACC1"));

        assertTrue(store.restoreFromFailureStore("ACC1"));
        assertTrue(store.getFailedItems().isEmpty());
        assertEquals("report text", store.load("ACC1"));
        // A second restore of the same key finds nothing and returns false rather than throwing.
        assertFalse(store.restoreFromFailureStore("ACC1"));

        store.remove("ACC1");
        assertTrue(store.getItems().isEmpty());
        // Removing a key that was already removed throws IOException.
        assertThrows(IOException.class, () -> store.remove("ACC1"));
        // Asking the failure store for its items at this point throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> store.getFailureStore().getFailedItems());
    }
}
