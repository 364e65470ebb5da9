/*
 * Writes small log files into a temporary folder and checks that LogLineMerger.execute prints
 * their lines in time-stamp order, each tagged with a label taken from its file. In the expected
 * output each label is the first eight characters of the lowercased file name, such as server-m
 * for Server-Main.log.
 */
package com.syrobex.core.eventrecording.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogLineMergerTest {

    @Test
    void mergesLinesOfSeveralFilesByTimeStamp(@TempDir final Path dir) throws Exception {
        final Path server = Files.write(dir.resolve("Server-Main.log"), List.of(
                "2024-01-01 10:00:00.000 start", "2024-01-01 10:00:02.000 stop"));
        final Path client = Files.write(dir.resolve("client.log"), List.of("2024-01-01 10:00:01.000 login"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The server file is named twice, yet each of its lines appears only once, so a repeated
        // path does not duplicate output.
        LogLineMerger.execute(new PrintStream(out, true), System.err,
                new String[] {server.toString(), client.toString(), server.toString()});

        assertEquals(List.of("2024-01-01 10:00:00.000 [server-m] start", "2024-01-01 10:00:01.000 [client.l] login",
                "2024-01-01 10:00:02.000 [server-m] stop"), out.toString().lines().toList());
    }

    @Test
    void keepsMergingTheLinesAfterALineWithoutTimeStamp(@TempDir final Path dir) throws Exception {
        // The empty middle line has no time stamp; it is dropped from the output, and the stamped
        // line after it is still merged.
        final Path server = Files.write(dir.resolve("server.log"), List.of(
                "2024-01-01 10:00:00.000 start", "", "2024-01-01 10:00:02.000 stop"));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        LogLineMerger.execute(new PrintStream(out, true), System.err, new String[] {server.toString()});

        assertEquals(List.of("2024-01-01 10:00:00.000 [server.l] start", "2024-01-01 10:00:02.000 [server.l] stop"),
                out.toString().lines().toList());
    }
}
