package com.brasanix.vagent.render.gui.actions;

/**
 * Sequence run before a run starts from STOP. Subclasses call super.run() first, then report a
 * failure with setError.
 */
public class InitSequence implements Runnable
{
	private boolean cbFailed;
	private String cSErrorMessage;

	/**
	 * Clears the failure of an earlier run.
	 */
	public void run()
	{
		cbFailed = false;
		cSErrorMessage = null;
	}

	/**
	 * @return true when the last run failed
	 */
	public boolean hasFailed()
	{
		return cbFailed;
	}

	/**
	 * @return the message of the last failure, or null
	 */
	public String getErrorMessage()
	{
		return cSErrorMessage;
	}

	/**
	 * Marks the run as failed.
	 * @param pSMessage the reason
	 */
	protected void setError(String pSMessage)
	{
		cbFailed = true;
		cSErrorMessage = pSMessage;
	}
} // end class
