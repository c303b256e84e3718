/*
 * Reads and writes a text file as a list of lines in UTF-8 through java.nio Files, so the version
 * file and its readers share one encoding.
 */
package com.ui.version.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * 版本文件读写，UTF-8 编码，每行一项
 */
public class FileUtils {

    public static List<String> readLines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    public static void writeLines(File file, List<String> lines) throws IOException {
        // Files.write creates or truncates the file, then ends each line with the platform line
        // separator.
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }
}
