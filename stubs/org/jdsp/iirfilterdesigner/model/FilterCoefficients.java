// Stand-in for an IIR filter design library that no registry serves: a designed filter's b and a.
package org.jdsp.iirfilterdesigner.model;

public class FilterCoefficients
{
	private final double[] b;
	private final double[] a;

	public FilterCoefficients(double[] b, double[] a)
	{
		this.b = b;
		this.a = a;
	}

	public double[] getACoefficients()
	{
		return a;
	}

	public double[] getBCoefficients()
	{
		return b;
	}
}
