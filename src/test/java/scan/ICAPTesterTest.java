/*
 * Drives ICAPTester end to end: main is called with command-line arguments and its error output
 * captured, or the window is built on the event thread and its private controls are reached by
 * reflection, clicked and read. Swing work goes through invokeAndWait so assertions see a settled
 * UI, and the AfterEach hook disposes whatever window a test left open.
 */
package scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs, run as a user runs them, against the ICAP server stand-in on 127.0.0.1:1344
 * (stubs/icap-server) under a display.
 */
class ICAPTesterTest
{
  /**
   * The backslash is doubled only for Java; the file gets a single one, so the written content is
   * the exact standard antivirus test string.
   */
  private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

  @TempDir
  static Path folder;
  static String eicarFile;
  static String cleanFile;
  private ICAPTester window;

  @BeforeAll
  static void makeFiles() throws Exception
  {
    eicarFile = Files.writeString(folder.resolve("eicar.com"), EICAR).toString();
    // The accented name checks that a path outside ASCII reaches the scan and is echoed back
    // unchanged in the --Sending line.
    cleanFile = Files.writeString(folder.resolve("résumé.txt"), "A clean text file.\n").toString();
  }

  @AfterEach
  void closeWindow() throws Exception
  {
    if (this.window != null)
    {
      SwingUtilities.invokeAndWait(this.window::dispose);
    }
  }

  /**
   * Swaps System.err for an in-memory stream while main runs and restores it in finally, so later
   * tests print normally even if main throws; autoflush puts every println in the buffer.
   */
  private static String mainPrints(String... args)
  {
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setErr(new PrintStream(captured, true));
    try
    {
      ICAPTester.main(args);
    }
    finally
    {
      System.setErr(err);
    }
    return captured.toString();
  }

  @SuppressWarnings("unchecked")
  private <T> T part(String name) throws Exception
  {
    // getDeclaredField finds only fields declared on ICAPTester itself; setAccessible lets the
    // test read private ones.
    Field field = ICAPTester.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(this.window);
  }

  private String text(String name) throws Exception
  {
    return this.<JTextField>part(name).getText();
  }

  private void click(String name) throws Exception
  {
    AbstractButton button = part(name);
    SwingUtilities.invokeAndWait(button::doClick);
  }

  /** The window that main put on the screen. */
  private ICAPTester shownWindow() throws Exception
  {
    // An empty task run with invokeAndWait returns only after every event queued before it, such
    // as main's window creation, has run.
    SwingUtilities.invokeAndWait(() -> { });
    for (Frame frame : Frame.getFrames())
    {
      // Disposed windows can stay in getFrames, so isShowing keeps an earlier test's window from
      // being returned.
      if (frame instanceof ICAPTester && frame.isShowing())
      {
        return (ICAPTester) frame;
      }
    }
    throw new AssertionError("no window shown");
  }

  private void openWindow() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> this.window = new ICAPTester(new String[] { "127.0.0.1:1344", "interactive", eicarFile }));
  }

  /** Whether this process still holds the file open (Linux). */
  private static boolean heldOpen(String file) throws Exception
  {
    String path = new File(file).getCanonicalPath();
    try (DirectoryStream<Path> handles = Files.newDirectoryStream(Path.of("/proc/self/fd")))
    {
      for (Path handle : handles)
      {
        if (handle.toFile().getCanonicalPath().equals(path))
        {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  void oneShotScanPrintsTheVerdict() throws Exception
  {
    assertTrue(mainPrints("127.0.0.1:1344", "avscan", eicarFile).contains("Result string from icapClient:Infected:1:Eicar-Test-Signature.UNOFFICIAL"));
    // Checked right after the scan: the file must be closed once main returns.
    assertFalse(heldOpen(eicarFile));
    assertTrue(mainPrints("127.0.0.1:1344", "avscan", cleanFile).contains("Result string from icapClient:Clean:204"));
    String empty = Files.createFile(folder.resolve("empty.txt")).toString();
    // An empty file is expected to be refused as too small, even with port 1399 given.
    assertTrue(mainPrints("127.0.0.1:1399", "avscan", empty).contains("Result string from icapClient:Error:scanfiletext:fileio:too_small"));
  }

  @Test
  void windowOpensWithTheArgumentOrTheDefaults() throws Exception
  {
    mainPrints("127.0.0.1");
    this.window = shownWindow();
    assertEquals("127.0.0.1", text("serverAddress"));
    assertEquals("1344", text("serverPort"));
    assertEquals("wwrespmod", text("serviceName"));
    assertEquals("default", text("profileName"));
    assertTrue(this.<AbstractButton>part("methodRESPMOD").isSelected());
    assertEquals(this.<String>part("clientIP"), this.<JTextArea>part("outputArea").getText());
    SwingUtilities.invokeAndWait(this.window::dispose);

    // A scan command without a file is rejected with a message, yet a window still opens with the
    // port taken from the argument.
    assertTrue(mainPrints("127.0.0.1:1344", "avscan").contains("Invalid Options:"));
    this.window = shownWindow();
    assertEquals("1344", text("serverPort"));
    assertEquals("wwrespmod", text("serviceName"));
  }

  @Test
  void optionsAreAskedWithTheFileControlsOff() throws Exception
  {
    openWindow();
    click("methodOPTIONS");
    assertFalse(this.<JTextField>part("selectedFile").isEnabled());
    assertFalse(this.<AbstractButton>part("browseButton").isEnabled());
    click("scanButton");
    String output = this.<JTextArea>part("outputArea").getText();
    assertTrue(output.contains("--Checking OPTIONS--"));
    assertTrue(output.contains("OPTIONS icap://127.0.0.1:1344/wwrespmod?profile=default ICAP/1.0"));
    assertTrue(output.contains("ICAP/1.0 200 OK\nMethods: RESPMOD"));
    assertTrue(output.endsWith("--done--\n\r"));
  }

  @Test
  void respmodShowsTheVerdictAndItsCode() throws Exception
  {
    openWindow();
    click("methodOPTIONS");
    click("methodRESPMOD");
    assertTrue(this.<JTextField>part("selectedFile").isEnabled());
    assertTrue(this.<AbstractButton>part("browseButton").isEnabled());
    click("scanButton");
    JTextArea output = part("outputArea");
    assertTrue(output.getText().contains("resultString=Infected:1:Eicar-Test-Signature.UNOFFICIAL\n\rresultCode=1\n\r--done--"));
    JTextField selectedFile = part("selectedFile");
    SwingUtilities.invokeAndWait(() -> selectedFile.setText(cleanFile));
    click("scanButton");
    // Only the text after the last --Sending: marker belongs to the second scan, so earlier output
    // cannot satisfy the checks.
    String last = output.getText().substring(output.getText().lastIndexOf("--Sending:"));
    assertTrue(last.startsWith("--Sending:\"" + cleanFile + "\"--"));
    assertTrue(last.contains("resultString=Clean:204:Unmodified\n\rresultCode=0\n\r"));
  }

  /** Answers the next request on the server with a bare 200, then drops the connection. */
  private static Thread answerThenDrop(ServerSocket server)
  {
    Thread thread = new Thread(() ->
    {
      try (Socket socket = server.accept())
      {
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        while (!request.readLine().isEmpty())
        {
        }
        socket.getOutputStream().write("ICAP/1.0 200 OK\r\n\r\n".getBytes());
        // A zero linger time makes the close at the end of the try block reset the connection
        // rather than end it gracefully, so a later write on it fails.
        socket.setSoLinger(true, 0);
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    });
    thread.start();
    return thread;
  }

  @Test
  void aSendOnADroppedConnectionLeavesItForANewOne() throws Exception
  {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      openWindow();
      JTextField serverPort = part("serverPort");
      JTextArea output = part("outputArea");
      SwingUtilities.invokeAndWait(() -> serverPort.setText(String.valueOf(server.getLocalPort())));
      click("methodOPTIONS");
      Thread drop = answerThenDrop(server);
      click("scanButton");
      // Joining makes sure the first connection has been reset before the next scan tries to reuse
      // it.
      drop.join();
      drop = answerThenDrop(server);
      // This scan writes on the reset connection and is expected to report a send error, leaving
      // the second server thread still waiting in accept.
      click("scanButton");
      assertTrue(output.getText().contains("Error:optionsCheck:send:"));
      // The next scan opens a new connection, which the waiting thread answers with 200.
      click("scanButton");
      assertTrue(output.getText().substring(output.getText().lastIndexOf("--Checking OPTIONS--")).contains("ICAP/1.0 200 OK"));
      drop.join();

      SwingUtilities.invokeAndWait(() -> serverPort.setText("1344"));
      click("methodRESPMOD");
      click("scanButton");
      // The connection from the last OPTIONS scan was reset too, so the first RESPMOD scan is
      // expected to come back with an empty result string and code -1, and the one after it, on a
      // fresh connection, with the real verdict.
      assertTrue(output.getText().endsWith("resultString=\n\rresultCode=-1\n\r--done--\n\r"));
      click("scanButton");
      assertTrue(output.getText().endsWith("resultString=Infected:1:Eicar-Test-Signature.UNOFFICIAL\n\rresultCode=1\n\r--done--\n\r"));
    }
  }

  /** Presses Browse… and, once its dialog shows, answers it with the given choice. */
  private void browse(Consumer<JFileChooser> choice) throws Exception
  {
    JFileChooser chooser = part("fileChooser");
    // invokeLater, because the click opens a modal dialog that would keep invokeAndWait from
    // returning until the dialog closed.
    SwingUtilities.invokeLater(this.<AbstractButton>part("browseButton")::doClick);
    // Polls every 100 ms for about ten seconds at most; if the dialog never shows, the choice is
    // applied anyway.
    for (int tries = 0; !chooser.isShowing() && tries < 100; tries++)
    {
      Thread.sleep(100);
    }
    SwingUtilities.invokeAndWait(() -> choice.accept(chooser));
    // Waits for the events queued by closing the dialog, so the field holds the result before the
    // caller reads it.
    SwingUtilities.invokeAndWait(() -> { });
  }

  @Test
  void browsePutsTheChosenFileInTheField() throws Exception
  {
    openWindow();
    browse(chooser -> chooser.cancelSelection());
    assertEquals(eicarFile, text("selectedFile"));
    browse(chooser ->
    {
      chooser.setSelectedFile(new File(cleanFile));
      chooser.approveSelection();
    });
    assertEquals(cleanFile, text("selectedFile"));
  }
}
