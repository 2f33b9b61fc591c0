package com.solvinix;

import net.minecraft.server.Main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

/** Runs the mod through the host's start class on console lines and returns what it printed. */
final class HostRun {
    private HostRun() {}

    static String run(Path world, String... lines) throws Exception {
        return runWith(world, line -> {}, lines);
    }

    /** As run, and hands each line to {@code onLine} as the start reads it. */
    static String runWith(Path world, Consumer<String> onLine, String... lines) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.run(new BufferedReader(new StringReader(String.join("\n", lines))) {
                @Override
                public String readLine() throws IOException {
                    String line = super.readLine();
                    if (line != null) onLine.accept(line);
                    return line;
                }
            }, world);
        } finally {
            System.setOut(old);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        old.print(text);
        return text;
    }
}
