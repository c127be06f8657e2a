// Stand-in for a filter library that no registry serves: the coefficients of an IIR filter.
package biz.source_code.dsp.filter;

public class IirFilterCoefficients
{
	/** Denominator, a[0] = 1. */
	public double[] a;
	/** Numerator. */
	public double[] b;
}
