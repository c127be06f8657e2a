// Stand-in for an IIR filter design library that no registry serves.
package org.jdsp.iirfilterdesigner.model;

public enum ApproximationFunctionType
{
	BUTTERWORTH, CHEBYSHEV2
}
