package dordeto.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import dordeto.DordeTo;

/**
 * Writes to the file DATA024 in DordeTo.dataDir. logEnvironment starts a new file and log
 * appends to it.
 */
public final class Log {
  /**
   * Log current environment.
   */
  public static void logEnvironment() {
    String envInfo = System.getProperty("java.vm.name") + " (" + "build " + System.getProperty("java.vm.version") + ", " + System.getProperty("java.vm.info") + ")";
    StringBuilder buffer = new StringBuilder();
    buffer.append("V2.10.64 ");
    buffer.append(new Date());
    buffer.append(System.getProperty("line.separator"));
    buffer.append(envInfo);
    // Overwrites DATA024, so each run starts with a fresh log that begins with the version and VM
    // line.
    writeLog(buffer.toString(), false);
  }

  /**
   * Log string to logfile.
   *
   * @param textLine string to log.
   */
  public static void log(String textLine) {
    writeLog(textLine, true);
  }

  /**
   * Log string to logfile 'DATA024'.
   *
   * @param textLine string to log
   * @param append append to the logfile; if false, the data directory is created and the logfile is overwritten
   */
  private static void writeLog(String textLine, boolean append) {
    File dataDir;

    // Only the overwriting call creates the data directory. It must therefore run before any log()
    // call, or FileWriter cannot open the file and the stack trace is only printed.
    if (!append) {
      try {
        dataDir = new File(DordeTo.dataDir);
        dataDir.mkdirs();
      } catch (Exception exc) {
        // ignore
      }
    }

    File dataFile = new File(DordeTo.dataDir + File.separator + "DATA024");

    try (FileWriter fileOutWriter = new FileWriter(dataFile, append)) {
      fileOutWriter.write(textLine);
      fileOutWriter.write(System.getProperty("line.separator"));
      fileOutWriter.flush();
    } catch (IOException exc) {
      // Write errors are printed here and never reach the caller.
      exc.printStackTrace();
    }
  }
}
