/*
 * Runs the box and cloud programs from stubs/ as child JVMs, each given a test's own folder, and
 * ends them again. start launches the source file with the tests' own Java, logs its output under
 * target/, and returns only once the program accepts connections on its address and port. The
 * processes stay in one list until stop, so a test must stop them, usually from @After, before
 * another box can take the same port.
 */
package com.cyvolio.timealbum.tv;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in box and cloud (stubs/) as the README does, for a test's own folder; stops them after. */
public class StandIns {
    private final List<Process> running = new ArrayList<>();

    public void box(File disk, String... versions) throws Exception {
        // The java launcher runs the single .java source directly; these paths are relative to the
        // working directory.
        List<String> cmd = new ArrayList<>(List.of(java(), "stubs/box/StandInBox.java", disk.getAbsolutePath()));
        cmd.addAll(List.of(versions));
        start(cmd, "127.0.0.1", 8200);
    }

    public void cloud(File folder) throws Exception {
        start(List.of(java(), "stubs/cloud/StandInCloud.java", folder.getAbsolutePath()), "127.0.0.2", 80);
    }

    public void stop() {
        for (Process p : running) {
            p.destroy();
            try {
                // Waiting for each process to end frees its port before the next start.
                p.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Cleared so that a second stop, as from a test and then @After, does nothing.
        running.clear();
    }

    /** A file of the given size under root (folders made as needed). */
    public static File file(File root, String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** How many requests with that text the stand-in has answered (its log: target/<file>.log, e.g. StandInBox.java). */
    public static long answered(String standIn, String request) {
        try {
            return Files.readAllLines(new File("target/" + standIn + ".log").toPath()).stream()
                    .filter(l -> l.contains(request)).count();
        } catch (IOException e) {
            // Returns -1 when the log can't be read.
            return -1;
        }
    }

    private void start(List<String> cmd, String host, int port) throws Exception {
        // The log is named after the source file, e.g. target/StandInBox.java.log, with stderr
        // merged into it.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File("target/" + new File(cmd.get(1)).getName() + ".log")).start();
        running.add(p);
        // Makes up to 200 tries, each with a 100 ms connect timeout and a 100 ms pause, so about
        // 20 to 40 seconds in all.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(host, port), 100);
                return;
            } catch (IOException notYet) {
                // A program that has already exited fails at once instead of using up the tries.
                if (!p.isAlive()) throw new IllegalStateException("stand-in ended: " + cmd);
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start: " + cmd);
    }

    private static String java() {
        return System.getProperty("java.home") + "/bin/java";
    }
}
