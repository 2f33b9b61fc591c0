package com.solvinix;

import net.minecraft.server.Main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the mod through the host's start class and returns what it printed. A step is a console line,
 * or a Runnable done between two lines (what the local client sends, a state read or changed mid-run).
 */
final class HostRun {
    private HostRun() {}

    static String run(Path world, Object... steps) throws Exception {
        Iterator<Object> it = List.of(steps).iterator();
        // Feeds the steps to the start as console lines. Runnables run in place until the next
        // String, which is returned, and null ends the input.
        BufferedReader in = new BufferedReader(new StringReader("")) {
            @Override
            public String readLine() {
                while (it.hasNext()) {
                    Object step = it.next();
                    if (step instanceof Runnable r) r.run();
                    else return (String) step;
                }
                return null;
            }
        };
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured for the caller, and the old stream is put back even if the run
        // throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.run(in, world);
        } finally {
            System.setOut(old);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        // Printed again so the output still shows in the test log.
        old.print(text);
        return text;
    }
}
