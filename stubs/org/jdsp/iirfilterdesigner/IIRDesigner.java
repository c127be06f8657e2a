// Stand-in for an IIR filter design library that no registry serves: picks the order, then hands
// the design on to iirj.
package org.jdsp.iirfilterdesigner;

import org.apache.commons.math3.util.FastMath;
import org.jdsp.iirfilterdesigner.exceptions.BadFilterParametersException;
import org.jdsp.iirfilterdesigner.model.ApproximationFunctionType;
import org.jdsp.iirfilterdesigner.model.FilterCoefficients;
import org.jdsp.iirfilterdesigner.model.FilterType;

import uk.me.berndporr.iirj.Biquad;
import uk.me.berndporr.iirj.Butterworth;
import uk.me.berndporr.iirj.Cascade;
import uk.me.berndporr.iirj.ChebyshevII;

public class IIRDesigner
{
	/**
	 * Lowest order that loses at most passbandRippleDb at the passband edge and at least
	 * stopbandAttenuationDb at the stopband edge. Only the first edge of each array is used.
	 */
	public static FilterCoefficients designDigitalFilter(ApproximationFunctionType approximation, FilterType type,
			double[] passbandEdges, double[] stopbandEdges, double passbandRippleDb, double stopbandAttenuationDb,
			double samplingFrequency) throws BadFilterParametersException
	{
		double fpass = passbandEdges[0];
		double fstop = stopbandEdges[0];
		double nyquist = samplingFrequency/2;
		boolean lowpass = type == FilterType.LOWPASS;

		if(fpass <= 0 || fpass >= nyquist || fstop <= 0 || fstop >= nyquist)
			throw new BadFilterParametersException("band edges must lie between 0 and " + nyquist + " Hz");

		if(lowpass ? fpass >= fstop : fstop >= fpass)
			throw new BadFilterParametersException(type + " needs the " + (lowpass ? "passband" : "stopband")
					+ " edge below the " + (lowpass ? "stopband" : "passband") + " edge");

		// edges prewarped for the bilinear transform
		double wpass = Math.tan(Math.PI*fpass/samplingFrequency);
		double wstop = Math.tan(Math.PI*fstop/samplingFrequency);
		double ratio = lowpass ? wstop/wpass : wpass/wstop;
		double epass = Math.pow(10, passbandRippleDb/10) - 1;
		double estop = Math.pow(10, stopbandAttenuationDb/10) - 1;
		Cascade cascade;

		if(approximation == ApproximationFunctionType.BUTTERWORTH)
		{
			int order = (int) Math.ceil(Math.log(estop/epass)/(2*Math.log(ratio)));
			// -3 dB cutoff where the loss at the passband edge is the ripple
			double wcut = wpass*Math.pow(epass, (lowpass ? -1. : 1.)/(2*order));
			double fcut = samplingFrequency/Math.PI*Math.atan(wcut);
			Butterworth butterworth = new Butterworth();
			if(lowpass)
				butterworth.lowPass(order, samplingFrequency, fcut);
			else
				butterworth.highPass(order, samplingFrequency, fcut);
			cascade = butterworth;
		}
		else
		{
			// the attenuation is reached at the cutoff, the stopband edge
			int order = (int) Math.ceil(FastMath.acosh(Math.sqrt(estop/epass))/FastMath.acosh(ratio));
			ChebyshevII chebyshev = new ChebyshevII();
			if(lowpass)
				chebyshev.lowPass(order, samplingFrequency, fstop, stopbandAttenuationDb);
			else
				chebyshev.highPass(order, samplingFrequency, fstop, stopbandAttenuationDb);
			cascade = chebyshev;
		}

		// multiply the biquads into one numerator and one denominator
		double[] b = {1};
		double[] a = {1};

		for(int i = 0; i<cascade.getNumBiquads(); i++)
		{
			Biquad biquad = cascade.getBiquad(i);
			b = multiply(b, new double[]{biquad.getB0(), biquad.getB1(), biquad.getB2()});
			a = multiply(a, new double[]{biquad.getA0(), biquad.getA1(), biquad.getA2()});
		}
		return new FilterCoefficients(b, a);
	}

	private static double[] multiply(double[] p, double[] q)
	{
		double[] r = new double[p.length + q.length - 1];

		for(int i = 0; i<p.length; i++)
			for(int j = 0; j<q.length; j++)
				r[i+j] += p[i]*q[j];

		return r;
	}
}
