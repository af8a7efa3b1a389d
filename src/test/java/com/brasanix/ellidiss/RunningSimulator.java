package com.brasanix.ellidiss;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program started as a user starts it (Main, its own working directory and configuration.xml),
 * in a separate JVM, with its console read and its keyboard written by the test.
 */
public class RunningSimulator implements AutoCloseable
{
	private final Process       coProcess;
	private final StringBuffer  cSOutput = new StringBuffer();
	private final Thread        coReader;

	/**
	 * Starts Main.
	 * @param poDirectory working directory
	 * @param pSConfiguration content of configuration.xml, or null for none
	 * @param paSArgs command line
	 */
	public RunningSimulator(Path poDirectory, String pSConfiguration, String... paSArgs) throws IOException
	{
		if( pSConfiguration != null )
		{
			Files.writeString(poDirectory.resolve("configuration.xml"), pSConfiguration);
		}
		List<String> loCommand = new ArrayList<>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		loCommand.addAll(Arrays.asList(paSArgs));
		this.coProcess = new ProcessBuilder(loCommand).directory(poDirectory.toFile()).redirectErrorStream(true).start();
		this.coReader = new Thread(() -> {
			byte[] labBuffer = new byte[4096];
			try( InputStream loIn = coProcess.getInputStream() )
			{
				for( int liRead; (liRead = loIn.read(labBuffer)) != -1; )
				{
					cSOutput.append(new String(labBuffer, 0, liRead, StandardCharsets.UTF_8));
				}
			} catch( IOException leException ) { // process ended
			}
		});
		coReader.setDaemon(true);
		coReader.start();
	}

	/**
	 * Configuration with the given /user/scheduler and other settings, e.g. settings("scheduler",
	 * "&lt;timetick&gt;5&lt;/timetick&gt;").
	 */
	public static String settings(String pSXmlInsideUser)
	{
		return "<configuration><user>" + pSXmlInsideUser + "</user></configuration>";
	}

	/**
	 * @return the absolute path of a model of src/test/resources/models
	 */
	public static String model(String pSName) throws URISyntaxException
	{
		return Paths.get(RunningSimulator.class.getResource("/models/" + pSName).toURI()).toString();
	}

	/**
	 * @return what the console printed for a step: from the banner "pSBanner : piTick" (e.g.
	 * "Tick Process root.sys.proc"; the last process of a model holds the step's rendering) to the
	 * next such banner
	 */
	public static String tick(String pSConsole, String pSBanner, int piTick)
	{
		int liStart = pSConsole.indexOf(pSBanner + " : " + piTick + "\n");
		assertTrue(liStart >= 0, "tick " + piTick + " missing in:\n" + pSConsole);
		int liEnd = pSConsole.indexOf(pSBanner + " : ", liStart + 1);
		return pSConsole.substring(liStart, liEnd < 0 ? pSConsole.length() : liEnd);
	}

	/**
	 * @return the chronogram of the row whose name is given (a thread row, or any row of the
	 * per-entity view), or with a port name the chronogram of that port's row under the thread
	 */
	public static String row(String pSTick, String pSName, String pSPort)
	{
		String lSRow = Pattern.quote(pSName);
		if( pSPort != null )
		{
			// Down the indented lines under the thread row to the port's.
			lSRow += " [^\\n]*\\n(?: [^\\n]*\\n)*? +" + Pattern.quote(pSPort);
		} // end if
		return find(pSTick, "(?m)^" + lSRow + " +(\\S+)$", pSName + " " + pSPort).group(1);
	}

	/**
	 * @return the chronogram of a thread row, and with pbErrors the error line written under it
	 */
	public static String row(String pSTick, String pSThread, boolean pbErrors)
	{
		return find(pSTick, "(?m)^" + Pattern.quote(pSThread) + " +(\\S+)\\n[^\\n]*\\n([^\\n]*)$", pSThread).group(pbErrors ? 2 : 1);
	}

	/**
	 * @return the first match of the pattern in a step's text, which must have one
	 */
	private static Matcher find(String pSTick, String pSRegex, String pSRow)
	{
		Matcher loMatcher = Pattern.compile(pSRegex).matcher(pSTick);
		assertTrue(loMatcher.find(), pSRow + " row missing in:\n" + pSTick);
		return loMatcher;
	}

	/**
	 * Waits until the console holds the text.
	 * @return the console so far
	 */
	public String waitFor(String pSText, long plTimeoutMs) throws InterruptedException
	{
		long llEnd = System.currentTimeMillis() + plTimeoutMs;
		while( cSOutput.indexOf(pSText) < 0 )
		{
			if( System.currentTimeMillis() > llEnd || !coProcess.isAlive() && cSOutput.indexOf(pSText) < 0 )
			{
				throw new AssertionError("'" + pSText + "' not seen; console:\n" + cSOutput);
			}
			Thread.sleep(20);
		}
		return cSOutput.toString();
	}

	/**
	 * Types a line on the keyboard.
	 */
	public void type(String pSLine) throws IOException
	{
		OutputStream loIn = coProcess.getOutputStream();
		loIn.write((pSLine + "\n").getBytes(StandardCharsets.UTF_8));
		loIn.flush();
	}

	/**
	 * @return the exit code, once the program has ended
	 */
	public int waitForExit(long plTimeoutMs) throws InterruptedException
	{
		if( !coProcess.waitFor(plTimeoutMs, TimeUnit.MILLISECONDS) )
		{
			throw new AssertionError("still running; console:\n" + cSOutput);
		}
		coReader.join(plTimeoutMs);
		return coProcess.exitValue();
	}

	/**
	 * @return the console so far
	 */
	public String output()
	{
		return cSOutput.toString();
	}

	@Override
	public void close()
	{
		coProcess.destroyForcibly();
	}
} // end class
