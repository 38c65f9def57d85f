// Stand-in for the com.idphoto native beautify engine, which no registry here serves; only the
// members the app calls. See Beauty.
package com.idphoto;

/** The beautify levels, one per feature. */
public final class FairLevel {
    public final double leyelarge;
    public final double reyelarge;
    public final double mouthlarge;
    public final double skinwhite;
    public final double skinsoft;
    public final double coseye;
    public final double facelift;

    public FairLevel(double leyelarge, double reyelarge, double mouthlarge, double skinwhite,
                     double skinsoft, double coseye, double facelift) {
        this.leyelarge = leyelarge;
        this.reyelarge = reyelarge;
        this.mouthlarge = mouthlarge;
        this.skinwhite = skinwhite;
        this.skinsoft = skinsoft;
        this.coseye = coseye;
        this.facelift = facelift;
    }
}
