package com.brasanix.ellidiss.entity.variable;

/**
 * An entity holding a string value that instructions read and write.
 */
public interface IVariable 
{
	/**
	 * @return the current value
	 */
	public String getValue();

	/**
	 * Set the value.
	 * @param pSValue : the new value
	 */
	public void setValue( String pSValue );

	/**
	 * Set the value back to its initial value.
	 */
	public void setToInitialValue();
}
