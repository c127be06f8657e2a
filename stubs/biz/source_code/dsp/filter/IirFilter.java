// Stand-in for a filter library that no registry serves: an IIR filter run one sample at a time.
package biz.source_code.dsp.filter;

public class IirFilter
{
	private final double[] a;
	private final double[] b;
	// past inputs x[n-k] and outputs y[n-1-k]
	private final double[] inputs;
	private final double[] outputs;

	public IirFilter(IirFilterCoefficients coeffs)
	{
		a = coeffs.a;
		b = coeffs.b;
		inputs = new double[b.length];
		outputs = new double[a.length];
	}

	/** One output of a[0] y[n] = sum b[k] x[n-k] - sum(k >= 1) a[k] y[n-k]. */
	public double step(double input)
	{
		System.arraycopy(inputs, 0, inputs, 1, inputs.length - 1);
		inputs[0] = input;
		double y = 0;

		for(int k = 0; k<b.length; k++)
			y += b[k]*inputs[k];

		for(int k = 1; k<a.length; k++)
			y -= a[k]*outputs[k-1];

		y /= a[0];
		System.arraycopy(outputs, 0, outputs, 1, outputs.length - 1);
		outputs[0] = y;
		return y;
	}
}
