/*
 * Starts a second JVM that runs MainFrame with a computed heap size, the same classpath, the
 * startup key and the files to open, and blocks until that process exits. Two StreamReader threads
 * drain the child's stdout and stderr into in-memory writers while it runs, so a full pipe cannot
 * stall it. Once the constructor returns, getExitCode and getErrors report the finished run.
 */
package com.brasavia.naaccrprep.gui;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for launching a second java process
 * from within an existing one. This allows us to set different heap size.
 *
 */
public class ProcessLauncher {

    /** Parameter passed to the main frame of the launched process. **/
    public static final String STARTUP_KEY = "^Zt88pDriHMRaaQw^Zt84*5BsKRCOeK_pEvF";

    /**
     * Exit code of the second process.
     */
    private int _exitCode = 0;

    private StringWriter _inputs;
    /**
     * Collects the child's stderr, one line per println; getErrors returns it.
     */
    private StringWriter _errors;

    public ProcessLauncher(List<String> filesToOpen) throws Exception {
        String jre = System.getProperty("java.home");
        if (jre == null)
            throw new IllegalStateException("java.home");

        String os = System.getProperty("os.name");
        if (os == null)
            throw new IllegalStateException("os.name");

        // Picks java.exe under bin on Windows and bin/java elsewhere, within the running JRE's
        // home.
        File exe = StringUtils.startsWithIgnoreCase(os, "windows") ? new File(jre, "bin\\java.exe") : new File(jre, "bin/java");
        if (!exe.isFile())
            throw new FileNotFoundException(exe.toString());

        List<String> params = new ArrayList<>();

        params.add(exe.toString());

        int xmx = getXmxParameter();

        params.add("-Xms256m");
        // The heap is passed in megabytes, matching getXmxParameter's result.
        params.add("-Xmx" + xmx + "m");
        params.add("-cp");
        params.add(System.getProperty("java.class.path"));
        params.add(MainFrame.class.getName());
        params.add(STARTUP_KEY);
        // Files follow the startup key, so the child receives them after that first argument.
        params.addAll(filesToOpen);

        _inputs = new StringWriter();
        _errors = new StringWriter();

        ProcessBuilder pb = new ProcessBuilder(params);
        Process process = pb.start();
        // Both streams are read on separate threads so that neither pipe fills while the other is
        // being read.
        StreamReader inputReader = new StreamReader(process.getInputStream(), new PrintWriter(_inputs, true));
        StreamReader errorReader = new StreamReader(process.getErrorStream(), new PrintWriter(_errors, true));
        inputReader.start();
        errorReader.start();

        // Joining after waitFor lets the readers reach end of stream, so all output is in the
        // writers before the constructor returns.
        _exitCode = process.waitFor();
        inputReader.join();
        errorReader.join();
    }

    public String getErrors() {
        return _errors.toString();
    }

    public int getExitCode() {
        return _exitCode;
    }

    /**
     * Calculates the -Xmx parameter as 80% of the free physical memory, minimum 2GB, max 8GB.
     * @return -Xmx parameter, in MB
     */
    public static int getXmxParameter() {
        OperatingSystemMXBean bean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        long availableMemory = bean.getFreePhysicalMemorySize();

        // Converts bytes to gigabytes, e.g. 6 GiB free gives 6.0.
        double memory = availableMemory / 1024.0 / 1024.0 / 1024.0;

        memory = memory * 0.80;
        memory = Math.max(2, memory);
        // With 6 GiB free: 4.8 stays between 2 and 8, giving 4915 MB; 1 GiB gives 2048 MB; 16 GiB
        // gives 8192 MB.
        memory = Math.min(8, memory);

        return (int)(memory * 1024);
    }

    /**
     * Helper class for capturing outputs
     */
    static class StreamReader extends Thread {

        private InputStream _stream;
        private PrintWriter _writer;

        public StreamReader(InputStream stream, PrintWriter writer) {
            this._stream = stream;
            this._writer = writer;
        }

        @Override
        public void run() {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(_stream, StandardCharsets.UTF_8));
                String line;
                // readLine returns null once the child closes the stream, which ends the loop.
                while ((line = br.readLine()) != null)
                    _writer.println(line);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    // br stays null if creating the reader threw, so there is nothing to close.
                    if (br != null)
                        br.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
