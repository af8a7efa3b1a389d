package com.brasanix.ellidiss;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
