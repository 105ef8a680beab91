// Stand-in for Google Mobile Vision's text recognizer (the vision library is not served). It reads
// each frame's grey image with Debian's tesseract (the program named by the system property
// "textrecognizer.program", tesseract by default) and gives one text block per tesseract block:
// its words joined by " ", its lines by "\n", with the block's own box.
package com.google.android.gms.e.a;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.e.a_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class c extends a_2<com.google.android.gms.e.a.b> {

    /** Builds the recognizer: a() gives it. */
    public static class a {
        public a(Context context) {
        }

        public c a() {
            return new c();
        }
    }

    private static String program() {
        return System.getProperty("textrecognizer.program", "tesseract");
    }

    /** True when the recognition engine runs on this machine. */
    public boolean b() {
        try {
            Process process = new ProcessBuilder(program(), "--version")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    @Override
    protected SparseArray<com.google.android.gms.e.a.b> detect(byte[] nv21, int width, int height) {
        SparseArray<com.google.android.gms.e.a.b> blocks = new SparseArray<>();
        try {
            // Each frame starts a separate tesseract process, unlike the real recognizer, which
            // reads text in-process; --psm 3 is tesseract's automatic page segmentation and tsv
            // its tab-separated word table.
            ProcessBuilder builder = new ProcessBuilder(program(), "stdin", "stdout", "--psm", "3", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            // The first width x height bytes of an NV21 frame are its grey image, sent as a PGM.
            try (OutputStream image = process.getOutputStream()) {
                image.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
                image.write(nv21, 0, width * height);
            }
            Map<String, Rect> boxes = new LinkedHashMap<>();
            Map<String, StringBuilder> texts = new LinkedHashMap<>();
            Map<String, String> lastLines = new LinkedHashMap<>();
            try (BufferedReader tsv = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = tsv.readLine()) != null; ) {
                    // level page block paragraph line word left top width height confidence text
                    String[] cols = row.split("\t");
                    if (cols.length < 11 || !cols[0].matches("[0-9]+")) {
                        continue;
                    }
                    String block = cols[2];
                    // In tesseract's TSV, level 2 rows are blocks and level 5 rows are words; a
                    // word whose paragraph and line match the block's previous word joins it with
                    // a space, otherwise with a newline.
                    if (cols[0].equals("2")) {
                        int left = Integer.parseInt(cols[6]), top = Integer.parseInt(cols[7]);
                        boxes.put(block, new Rect(left, top, left + Integer.parseInt(cols[8]),
                                top + Integer.parseInt(cols[9])));
                    } else if (cols[0].equals("5") && cols.length > 11 && !cols[11].trim().isEmpty()) {
                        String line = cols[3] + "." + cols[4];
                        StringBuilder text = texts.get(block);
                        if (text == null) {
                            text = new StringBuilder();
                            texts.put(block, text);
                        } else {
                            text.append(line.equals(lastLines.get(block)) ? " " : "\n");
                        }
                        text.append(cols[11].trim());
                        lastLines.put(block, line);
                    }
                }
            }
            process.waitFor();
            for (Map.Entry<String, StringBuilder> text : texts.entrySet()) {
                blocks.put(blocks.size(), new com.google.android.gms.e.a.b(text.getValue().toString(), boxes.get(text.getKey())));
            }
        } catch (IOException | InterruptedException e) {
            // A frame that cannot be read gives no text.
        }
        return blocks;
    }
}
