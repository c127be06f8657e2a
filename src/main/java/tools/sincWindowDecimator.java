/*
 * Decimates a signal by an integer factor r with a windowed-sinc FIR low-pass. designFilter must
 * run first: it sets r and order and builds the taps h, a Hamming-windowed sinc with cutoff 1/r
 * normalized to sum 1. decimate mirror-pads x into the reusable buffer tmp, then takes the dot
 * product of order buffered samples with h once every r samples.
 */
package tools;

import com.google.common.primitives.Doubles;

import java.util.Arrays;

import org.apache.commons.math3.util.FastMath;

	public class sincWindowDecimator {

	private double[] hsupp;
	private double[] hideal;
	private double[] h;
	private double[] tmp;

	private int bufSize = 0;

	private int r;
	private int order;

	public void setBuffer(int bufSize)
	{
		tmp = new double[bufSize];
		this.bufSize = bufSize;
	}      

	public double[] decimate(double[] x) {

		int L = x.length/r;
		// With order 31, offset is 15: mirrored samples x[15]..x[1] go before x and 15 more go
		// after it. Window i then spans tmp[i*r..i*r+30], centered on x[i*r], and any samples past
		// L*r are dropped.
		int offset = (order + 1)/2 - 1;
		int bufSize = L*r + order - 1;

		if(bufSize != this.bufSize)
			setBuffer(bufSize);
		
		System.arraycopy(x, 0, tmp, offset, L*r);

		for(int i = 0; i<offset; i++)
			tmp[i] = x[offset-i];


		for(int i = 0; i<tmp.length-offset-L*r; i++)
			tmp[offset+L*r+i] = x[L*r-2-i];


	
	double[] z = new double[L];
		
		for (int i = 0; i<L; ++i) 
			z[i] = step(Arrays.copyOfRange(tmp, i*r, (i*r + order)));

		return z;
	}

	public void designFilter(int r, int order) {

		this.r = r;
		this.order = order;

		hsupp = new double[order];

		for(int i = 0; i<order; i++)
			hsupp[i] = -(order - 1)/2. + i;

		hideal = new double[order];
		
		for(int i = 0; i<order; i++)
			hideal[i] = 1. / r * sinc(1./r * hsupp[i]);

		double[] window = hamming(order);		

		h = new double[order];
		for(int i = 0; i<order; i++)
			h[i] = window[i]*hideal[i];

		double norm = 0;
		for(int i = 0; i<order; i++)
			norm += h[i];

		for(int i = 0; i<order; i++)
			h[i]/=norm;
	}

	private static double sinc(double x)
	{
		if(Doubles.compare(x, 0) == 0) 
			return 1.;
		else
			return FastMath.sin(FastMath.PI * x) / (FastMath.PI * x);
	}

	private static double[] hamming(int L) 
	{
		double[] w = new double[L];
		
		for (int i = 0; i<L; ++i) 
			w[i] = 25./46 - 21./46 * Math.cos(2. * Math.PI * i / (L - 1));
		return w;
	}

	private double step(double[] x)
	{
		double result = 0.;

		for(int i = 0; i<x.length; i++)
			result += x[i]*h[i];

		return result;
	}

	public double[] getH()
	{
		return h;
	}


}
