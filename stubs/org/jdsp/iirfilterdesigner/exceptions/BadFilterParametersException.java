// Stand-in for an IIR filter design library that no registry serves.
package org.jdsp.iirfilterdesigner.exceptions;

public class BadFilterParametersException extends Exception
{
	public BadFilterParametersException(String message)
	{
		super(message);
	}
}
