/*
 * Runs one fixed pass of AND, OR, XOR and AND-NOT operations over the integer fields of a single
 * zzbn object, writing every result back into that object. There are no loops, branches, shifts or
 * table lookups, so bit i of every result depends only on bit i of the inputs, and each field
 * behaves as a set of parallel copies of one boolean circuit. Each statement reads fields, some of
 * which earlier statements have just rewritten, and overwrites one field, so the statement order
 * is itself the algorithm. Many fields are scratch slots reused several times, while others are
 * updated by XORing a fresh term into their incoming value. The object is changed in place, so a
 * second call starts from the first call's output, and every holder of the same object sees the
 * changes.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbn;

/**
 * Applies a fixed sequence of bitwise mixing steps to the fields of a shared
 * state object. The byte array arguments are not read.
 */
public final class BitslicedCipher implements BlockTransform {
	/**
	 * The transformer's only state. Every read and write in transform goes through this reference.
	 * No null check is made, so a null reference surfaces as a NullPointerException on the first
	 * field access in transform.
	 */
	private final zzbn state;

	/**
	 * Stores the reference without copying the object, so the transformer and whoever built it
	 * share one mutable state.
	 */
	private BitslicedCipher(zzbn state) {
		this.state = state;
	}

	/**
	 * Delegates to the private constructor, so the field is assigned in exactly one place
	 * whichever constructor is used.
	 */
	public BitslicedCipher(zzbn state, AccessMarker marker) {
		this(state);
	}

	/**
	 * Executes the whole circuit once, top to bottom. A field read before its update sees the
	 * caller's value, and a field read after it sees the new one. For example, G enters the bq
	 * step with its incoming value and is only replaced much later, after which the G & ~cd masks
	 * use the new G. Moving any statement therefore changes the output.
	 */
	@Override
	public final void transform(byte[] key, byte[] tweak) {
		// aF becomes ci & ~(aD ^ aF). With the four low bits aD = 1100, aF = 1010 and ci = 1111,
		// the XOR is 0110 and the result is 1001. That result is then folded into F, which
		// consumes F's incoming value.
		state.aF = state.aD ^ state.aF;
		state.aF = state.ci & ~state.aF;
		state.aF = state.bK ^ state.aF;
		state.F = state.aF ^ state.F;
		// From here on, F, al, N and p build a family of unions, intersections and differences
		// that the ad and aj blocks further down reuse. aF and aD are repurposed as p | F and F &
		// al, replacing their earlier scratch contents.
		state.aF = state.p | state.F;
		state.bK = state.al | state.F;
		state.aD = state.F & state.al;
		state.s = state.N & state.aD;
		state.bZ = state.al ^ state.F;
		state.bX = state.N & ~state.bZ;
		state.bX = state.bK ^ state.bX;
		// W = bZ ^ (N & bZ), which reduces to bZ & ~N: bits of bZ survive only where N is clear.
		// With bZ = 0110 and N = 0011, N & bZ is 0010 and W is 0100.
		state.W = state.N & state.bZ;
		state.W = state.bZ ^ state.W;
		state.ce = state.N & ~state.bZ;
		state.aR = state.bZ ^ state.N;
		state.ag = state.N & ~state.F;
		state.cw = state.N & state.F;
		state.cw = state.bK ^ state.cw;
		// bK is rewritten from al | F to (F & al) ^ (N & F), which equals F & (al ^ N). This
		// happens only after the union form has been consumed by bX and cw above.
		state.bK = state.N & state.F;
		state.bK = state.aD ^ state.bK;
		state.aD = state.F & state.p;
		// cx = al & ~F, and the union two lines down gives cz = al | F. cz is derived before cx is
		// overwritten with N & ~cx, so this order must be kept.
		state.cx = state.al & ~state.F;
		state.cy = state.N & ~state.cx;
		state.cz = state.cx | state.F;
		state.cA = state.N & state.cz;
		state.cA = state.cx ^ state.cA;
		state.bR = state.cz ^ state.bR;
		state.cz = state.N & state.cz;
		state.cz = state.bZ ^ state.cz;
		state.cx = state.N & ~state.cx;
		state.bZ = state.N & state.F;
		state.bZ = state.al ^ state.bZ;
		state.cB = state.N & ~state.F;
		// cC = F & ~al, and the next line gives cD = F & ~cC, which equals F & al. With F = 1110
		// and al = 0110, cC is 1000 and cD is 0110.
		state.cC = state.F & ~ state.al;
		state.cD = state.F & ~ state.cC;
		state.cy = state.cD ^ state.cy;
		state.aH = state.cD ^ state.aH;
		state.cD = state.N & ~state.cC;
		state.cD = state.cC ^ state.cD;
		state.cB = state.cC ^ state.cB;
		state.cE = state.N & ~state.cC;
		state.cE = state.F ^ state.cE;
		state.cF = state.cC ^ state.N;
		// bP folds in y's incoming value. y itself is not replaced until the y update far below,
		// so every use up to that point sees the value the caller supplied.
		state.bP = state.y ^ state.bP;
		state.cG = state.bP & state.bT;
		state.cG = state.ak ^ state.cG;
		state.cG = state.O & ~state.cG;
		state.cG = state.co ^ state.cG;
		state.bd = state.cG ^ state.bd;
		state.L = state.bd ^ state.L;
		state.bq = state.bP ^ state.bq;
		state.bq = state.O & ~state.bq;
		state.bq = state.az ^ state.bq;
		// G is read here with its incoming value. Its new value is written only after the x block,
		// so moving this line below that point would change what enters bq and aL.
		state.bq = state.bq & ~state.G;
		state.z = state.bP ^ state.z;
		state.aZ = state.z ^ state.aZ;
		state.bq = state.aZ ^ state.bq;
		state.aL = state.bq ^ state.aL;
		// a is masked with the incoming bz before bz is updated further down. The masked a then
		// feeds cn, bf and Q here, and t and at later.
		state.a = state.a & ~state.bz;
		state.cn = state.a ^ state.cn;
		state.bf = state.cn ^ state.bf;
		state.bf = state.ax & ~state.bf;
		state.bf = state.q ^ state.bf;
		// Q is the first field of this group to get its new value. The following lines build
		// Q-based terms in bL, bV, n, bO, aA, B, cj, aa, aB, bg, ck, bM and av. Several of these
		// are gated by A and then combined with the incoming bu, which is not replaced until the
		// ad block.
		state.Q = state.bf ^ state.Q;
		state.bf = state.bW ^ state.Q;
		state.aC = state.Q & ~state.aC;
		state.bL = state.Q & state.bL;
		state.bL = state.bV ^ state.bL;
		state.bL = state.A & ~state.bL;
		state.bV = state.Q & ~state.I;
		state.bV = state.n ^ state.bV;
		state.bV = state.A & state.bV;
		state.n = state.Q & state.Y;
		state.n = state.ah ^ state.n;
		state.bO = state.Q & state.bO;
		state.bO = state.A & state.bO;
		state.bO = state.aC ^ state.bO;
		state.bO = state.bu | state.bO;
		state.aA = state.Q & state.aA;
		state.aA = state.bI ^ state.aA;
		state.B = state.Q & state.B;
		state.B = state.A & ~state.B;
		state.cj = state.Q & ~state.cj;
		state.cj = state.bW ^ state.cj;
		state.cj = state.A & ~state.cj;
		state.cj = state.aA ^ state.cj;
		state.cj = state.bu | state.cj;
		state.aa = state.Q & ~state.aa;
		state.aa = state.bH ^ state.aa;
		state.bL = state.aa ^ state.bL;
		// The chain through aa, bL and cj ends in h. h then joins L in the masks below, and those
		// masks feed the aj and D blocks.
		state.cj = state.bL ^ state.cj;
		state.h = state.cj ^ state.h;
		state.aD = state.h & ~state.aD;
		// With h and L, cj = h & ~L, bL = h | L, aa = bL & ~L (the same bits as cj), bH = h & L
		// and aA = L & ~h. For h = 1100 and L = 1010 these are 0100, 1110, 0100, 1000 and 0010.
		state.cj = state.h & ~state.L;
		state.bL = state.L | state.h;
		state.aa = state.bL & ~state.L;
		state.bH = state.h & state.L;
		state.aA = state.L & ~state.h;
		state.aB = state.Q & state.aB;
		state.aB = state.bc ^ state.aB;
		state.bV = state.aB ^ state.bV;
		state.bV = state.bu | state.bV;
		state.bg = state.Q & ~state.bg;
		state.bg = state.bm ^ state.bg;
		state.bg = state.A & state.bg;
		state.bg = state.n ^ state.bg;
		state.bV = state.bg ^ state.bV;
		// V is updated from the bV chain. aH, which was accumulated earlier from F & al, is then
		// restricted to the bits outside it.
		state.V = state.bV ^ state.V;
		state.aH = state.V & ~state.aH;
		state.ck = state.Q & state.ck;
		state.ck = state.J ^ state.ck;
		state.ck = state.A & state.ck;
		state.ck = state.bf ^ state.ck;
		state.bM = state.Q & ~state.bM;
		state.bM = state.bo ^ state.bM;
		state.av = state.Q & ~state.av;
		state.av = state.ar ^ state.av;
		state.av = state.A & ~state.av;
		state.av = state.bM ^ state.av;
		state.av = state.av & ~state.bu;
		state.av = state.ck ^ state.av;
		// cf absorbs the av chain, and av is immediately reused as cf | bE. That value is consumed
		// again only in the bn block, where bR is XORed into it.
		state.cf = state.av ^ state.cf;
		state.av = state.cf | state.bE;
		state.d = state.d & ~state.Q;
		state.d = state.bI ^ state.d;
		state.B = state.d ^ state.B;
		state.bO = state.B ^ state.bO;
		state.v = state.bO ^ state.v;
		// t starts from its incoming value masked by the updated a, is gated by bn, and after
		// passing through bB and by it produces the new M.
		state.t = state.t & ~state.a;
		state.t = state.bn & ~state.t;
		state.t = state.bB ^ state.t;
		state.by = state.t ^ state.by;
		// Once updated, M is the common input of everything down to the aj step. Each step mixes
		// M, or its complement, with fields such as ao, ci, E, bw, R, cb or bJ, and many results
		// are further gated by ac, ay, bC, ae or U, which all still hold their incoming values
		// here.
		state.M = state.by ^ state.M;
		state.by = state.M & ~state.ao;
		state.by = state.R ^ state.by;
		// t takes by & ~ac before by becomes ac | by, so t keeps only the bits of by outside ac
		// while the new by gains all of ac. Swapping the two lines would change t.
		state.t = state.by & ~state.ac;
		state.by = state.ac | state.by;
		state.bB = state.cb ^ state.M;
		state.bO = state.bB & ~state.ac;
		state.bh = state.bB ^ state.bh;
		state.B = state.bv ^ state.M;
		state.B = state.B & ~state.ac;
		state.d = state.M & state.ci;
		state.d = state.R ^ state.d;
		// aK ORs M into its incoming value. aK is consumed by bU before being overwritten with M &
		// ci further down.
		state.aK = state.aK | state.M;
		state.aK = state.r ^ state.aK;
		state.bN = state.M | state.bN;
		state.bN = state.ba ^ state.bN;
		state.bN = state.bC | state.bN;
		state.ba = state.af ^ state.M;
		state.aW = state.ba ^ state.aW;
		state.ba = state.M & ~state.ci;
		state.ba = state.cb ^ state.ba;
		state.aM = state.aM | state.M;
		state.aM = state.aS ^ state.aM;
		state.r = state.aq | state.M;
		state.r = state.bC | state.r;
		state.bI = state.M & state.R;
		state.ck = state.bI & ~state.ac;
		state.bM = state.M & state.E;
		state.bM = state.E ^ state.bM;
		state.bO = state.bM ^ state.bO;
		// bM is a scratch slot reset several times. This value passes through bD, bC and ae into
		// bi, and bM is then recomputed from M & E for the aN chain.
		state.bM = state.M & ~state.aN;
		state.bM = state.R ^ state.bM;
		state.t = state.bM ^ state.t;
		state.t = state.ay | state.t;
		state.bQ = state.M & state.bQ;
		state.bQ = state.bw ^ state.bQ;
		state.bM = state.bD & ~state.M;
		state.bM = state.aO ^ state.bM;
		state.bM = state.bM & ~state.bC;
		state.bM = state.bj ^ state.bM;
		state.bM = state.ae & ~state.bM;
		state.bM = state.aW ^ state.bM;
		state.bi = state.bM ^ state.bi;
		state.bM = state.M & state.E;
		state.bM = state.bM & ~state.ac;
		state.aW = state.M & ~state.E;
		state.aW = state.R ^ state.aW;
		state.aW = state.aW & ~state.ac;
		state.aW = state.ba ^ state.aW;
		state.aW = state.aW & ~state.ay;
		state.aW = state.d ^ state.aW;
		state.aW = state.U | state.aW;
		state.d = state.M & state.bw;
		state.r = state.d ^ state.r;
		state.r = state.ae & state.r;
		state.d = state.M & ~state.ci;
		state.d = state.bJ ^ state.d;
		state.ba = state.ac | state.d;
		state.bM = state.d ^ state.bM;
		// bU combines its incoming value with M, aJ, bC and aK. bU is then held until it closes
		// the bD chain that produces ad.
		state.bU = state.bU | state.M;
		state.bU = state.aJ ^ state.bU;
		state.bU = state.bU & ~state.bC;
		state.bU = state.aK ^ state.bU;
		state.aK = state.M & state.ci;
		state.aK = state.bJ ^ state.aK;
		state.B = state.aK ^ state.B;
		state.B = state.ay | state.B;
		state.B = state.bO ^ state.B;
		state.B = state.B | state.U;
		state.bO = state.M & state.cb;
		state.bO = state.bJ ^ state.bO;
		state.an = state.M & state.an;
		state.an = state.as ^ state.an;
		state.bN = state.an ^ state.bN;
		state.an = state.M & ~state.bJ;
		state.an = state.cb ^ state.an;
		state.bS = state.an ^ state.bS;
		state.ck = state.an ^ state.ck;
		state.ck = state.ck & ~state.ay;
		state.af = state.af | state.M;
		state.af = state.as ^ state.af;
		state.af = state.bC | state.af;
		state.af = state.aM ^ state.af;
		state.af = state.ae & state.af;
		state.af = state.bN ^ state.af;
		// Z absorbs the af chain built from as, aS, bC, ae and bN. af is then immediately reused
		// for the M & E mixture feeding aN.
		state.Z = state.af ^ state.Z;
		state.af = state.M & state.E;
		state.af = state.aN ^ state.af;
		state.aN = state.ac & ~state.af;
		state.aN = state.an ^ state.aN;
		state.aN = state.aN & ~state.ay;
		state.aN = state.bM ^ state.aN;
		state.aN = state.U | state.aN;
		state.af = state.ac | state.af;
		state.af = state.bI ^ state.af;
		state.af = state.ay | state.af;
		state.af = state.bS ^ state.af;
		state.af = state.af & ~state.U;
		state.bS = state.M & ~state.ao;
		state.bS = state.ac | state.bS;
		state.bS = state.bO ^ state.bS;
		state.t = state.bS ^ state.t;
		state.aW = state.t ^ state.aW;
		// j receives the accumulated aW term. The following masks pair j with bE and al, and the
		// two lines that compute bE & ~j into bS and bI give identical values.
		state.j = state.aW ^ state.j;
		state.aW = state.j ^ state.bE;
		state.t = state.aW & ~state.al;
		state.bS = state.bE & ~state.j;
		state.bO = state.bS & state.al;
		state.bI = state.bE & ~state.j;
		// bM becomes (bE & j) ^ j, which equals j & ~bE. For j = 1100 and bE = 1010 that is 0100.
		// t is then gated by aL.
		state.bM = state.bE & state.j;
		state.bM = state.j ^ state.bM;
		state.t = state.bM ^ state.t;
		state.t = state.aL & ~state.t;
		state.bD = state.M & ~state.bD;
		state.bD = state.bw ^ state.bD;
		state.bD = state.bC | state.bD;
		state.bD = state.bQ ^ state.bD;
		state.bD = state.ae & ~state.bD;
		state.bD = state.bU ^ state.bD;
		// ad is updated from the bD chain. The block that follows intersects ad with the N, F and
		// al masks from the top, gates the results by V and aL, and produces aI, k and bu.
		state.ad = state.bD ^ state.ad;
		state.bK = state.bK & state.ad;
		state.bK = state.bX ^ state.bK;
		state.bK = state.V & ~state.bK;
		state.cx = state.ad | state.cx;
		state.cx = state.bX ^ state.cx;
		state.aH = state.cx ^ state.aH;
		state.ag = state.ag & ~state.ad;
		state.ag = state.bR ^ state.ag;
		state.ag = state.V & state.ag;
		state.cx = state.cy & state.ad;
		state.cx = state.ce ^ state.cx;
		state.bK = state.cx ^ state.bK;
		state.bK = state.aL & ~state.bK;
		state.bK = state.aH ^ state.bK;
		state.aI = state.bK ^ state.aI;
		state.bK = state.ad & state.bR;
		state.bK = state.al ^ state.bK;
		state.cF = state.ad & ~state.cF;
		state.cF = state.i ^ state.cF;
		state.cF = state.V & ~state.cF;
		state.cC = state.cC & state.ad;
		state.cC = state.cA ^ state.cC;
		state.cC = state.V & ~state.cC;
		state.cC = state.bK ^ state.cC;
		state.bK = state.cB & state.ad;
		state.bK = state.cD ^ state.bK;
		state.bK = state.V & state.bK;
		state.cD = state.ad | state.al;
		state.cD = state.aR ^ state.cD;
		state.cA = state.ad & ~state.aR;
		state.cA = state.bZ ^ state.cA;
		state.cA = state.V & state.cA;
		state.cA = state.cD ^ state.cA;
		state.cE = state.cE & ~state.ad;
		state.cE = state.bR ^ state.cE;
		state.cy = state.ad & ~state.cy;
		state.cy = state.al ^ state.cy;
		state.cF = state.cy ^ state.cF;
		state.cF = state.aL & ~state.cF;
		state.cF = state.cA ^ state.cF;
		// cF takes ae's current value by XOR. cF is later paired with w to build the mask set used
		// after the o update.
		state.cF = state.cF ^ state.ae;
		state.cw = state.ad & ~state.cw;
		state.cw = state.aR ^ state.cw;
		state.ag = state.cw ^ state.ag;
		state.s = state.s & state.ad;
		state.s = state.W ^ state.s;
		state.bK = state.s ^ state.bK;
		state.bK = state.aL & ~state.bK;
		state.bK = state.cC ^ state.bK;
		state.k = state.bK ^ state.k;
		state.cB = state.cB & state.ad;
		state.cB = state.cz ^ state.cB;
		state.cB = state.V & ~state.cB;
		state.cB = state.cE ^ state.cB;
		state.cB = state.aL & state.cB;
		state.cB = state.ag ^ state.cB;
		// bu is replaced here. Earlier gates by bu used its incoming value, while the aw, bS, am,
		// aq and cs steps in the final block use this new one.
		state.bu = state.cB ^ state.bu;
		state.aS = state.M & ~state.aS;
		state.aS = state.aq ^ state.aS;
		state.aS = state.aS & ~state.bC;
		state.aq = state.M & ~state.E;
		state.aq = state.bJ ^ state.aq;
		state.aq = state.aq & state.ac;
		state.aq = state.bB ^ state.aq;
		state.bB = state.M & ~state.ci;
		state.bB = state.bv ^ state.bB;
		state.ba = state.bB ^ state.ba;
		state.ck = state.ba ^ state.ck;
		state.af = state.ck ^ state.af;
		// bz is updated from the af and ck chains. The masked a near the top used the old bz, and
		// b and the other bz-gated steps in the bn block use this one.
		state.bz = state.af ^ state.bz;
		state.bv = state.M & state.bv;
		state.bv = state.E ^ state.bv;
		state.bv = state.ac | state.bv;
		state.bv = state.d ^ state.bv;
		state.bv = state.bv & ~state.ay;
		state.bv = state.aq ^ state.bv;
		state.aN = state.bv ^ state.aN;
		state.br = state.aN ^ state.br;
		state.aN = state.br | state.H;
		state.bv = state.bY & ~state.br;
		state.ao = state.M & ~state.ao;
		state.ao = state.bx ^ state.ao;
		state.by = state.ao ^ state.by;
		state.by = state.ay | state.by;
		state.by = state.bh ^ state.by;
		state.B = state.by ^ state.B;
		// aj is updated, and the lines below derive many masks from aj, h, L, F and p. The
		// products aj & h are computed several times into different fields, and each copy is
		// rewritten separately afterwards.
		state.aj = state.B ^ state.aj;
		state.B = state.aj & ~state.h;
		state.by = state.aj & state.h;
		state.by = state.L ^ state.by;
		state.bh = state.aj & state.bH;
		state.ao = state.aj & state.h;
		state.ao = state.bL ^ state.ao;
		state.bx = state.F & ~state.aj;
		state.aq = state.aj & ~state.p;
		state.d = state.aj & state.aA;
		state.d = state.bH ^ state.d;
		state.af = state.aj & ~state.h;
		state.af = state.bH ^ state.af;
		state.ck = state.aj & ~state.L;
		state.ck = state.bL ^ state.ck;
		state.ba = state.aa ^ state.aj;
		// bB = aj | F, then bJ = bB & ~F, which equals aj & ~F. Below, cE = aj & F and cz = F &
		// ~cE, which equals F & ~aj. For aj = 1100 and F = 1010 these give 1110, 0100, 1000 and
		// 0010.
		state.bB = state.aj | state.F;
		state.bJ = state.bB & ~state.F;
		state.cB = state.p | state.bB;
		state.ag = state.bB & ~state.p;
		state.cE = state.aj & state.F;
		state.cz = state.F & ~state.cE;
		state.bK = state.cz & ~state.p;
		state.cC = state.p | state.cz;
		state.s = state.bL ^ state.aj;
		state.W = state.aj & state.h;
		state.cw = state.aj ^ state.F;
		state.aR = state.aj & ~state.bH;
		state.aR = state.h ^ state.aR;
		state.aa = state.aj & ~state.aa;
		state.aa = state.L ^ state.aa;
		state.cA = state.aj & state.aA;
		state.cA = state.h ^ state.cA;
		state.cy = state.aj & ~state.F;
		state.cy = state.cy & ~state.p;
		state.bR = state.aj & state.cj;
		state.bR = state.bH ^ state.bR;
		state.cD = state.aj & state.h;
		state.cD = state.bH ^ state.cD;
		// bH is overwritten only after its h & L value has served the bh, d, af, aR, bR and cD
		// steps above.
		state.bH = state.M & ~state.E;
		state.bH = state.bj ^ state.bH;
		state.aS = state.bH ^ state.aS;
		state.r = state.r ^ state.aS;
		// D is updated. Each step below splits an earlier mask by D or ~D, clears ab or ORs it in,
		// and gates by T. The results accumulate into c, cd, e and finally w.
		state.D = state.r ^ state.D;
		state.r = state.D & ~state.h;
		state.r = state.by ^ state.r;
		state.cA = state.cA & ~state.D;
		state.cA = state.s ^ state.cA;
		state.s = state.bh & ~state.D;
		state.s = state.L ^ state.s;
		state.s = state.s & ~state.ab;
		state.bR = state.bR & ~state.D;
		state.bR = state.W ^ state.bR;
		state.bL = state.bL | state.D;
		state.bL = state.ao ^ state.bL;
		state.bL = state.bL & ~state.ab;
		state.ao = state.cD & ~state.D;
		state.ao = state.aA ^ state.ao;
		state.ao = state.ao & ~state.ab;
		state.aA = state.cj & ~state.D;
		state.aA = state.cD ^ state.aA;
		state.aA = state.aA & ~state.ab;
		state.aA = state.bR ^ state.aA;
		state.aA = state.T & ~state.aA;
		state.bR = state.D & ~state.h;
		state.bR = state.cj ^ state.bR;
		state.cj = state.d & ~state.D;
		state.cj = state.aa ^ state.cj;
		state.ao = state.cj ^ state.ao;
		state.ao = state.T & ~state.ao;
		state.cj = state.v & ~state.D;
		state.aa = state.D | state.ba;
		state.aa = state.aa & ~state.ab;
		state.ck = state.ck | state.D;
		state.ck = state.af ^ state.ck;
		state.ck = state.ab | state.ck;
		state.ck = state.r ^ state.ck;
		state.aA = state.ck ^ state.aA;
		state.c = state.aA ^ state.c;
		state.aA = state.D & state.B;
		state.aA = state.aA & ~state.ab;
		state.aA = state.bR ^ state.aA;
		state.aA = state.T & ~state.aA;
		state.bR = state.aR & ~state.D;
		state.bR = state.by ^ state.bR;
		state.aa = state.bR ^ state.aa;
		state.ao = state.aa ^ state.ao;
		state.cd = state.ao ^ state.cd;
		state.bh = state.D & ~state.bh;
		state.bh = state.aR ^ state.bh;
		state.s = state.bh ^ state.s;
		state.ba = state.D & ~state.ba;
		state.ba = state.by ^ state.ba;
		state.bL = state.ba ^ state.bL;
		state.bL = state.T & ~state.bL;
		state.bL = state.s ^ state.bL;
		state.e = state.bL ^ state.e;
		state.B = state.D & state.B;
		state.B = state.d ^ state.B;
		state.B = state.ab | state.B;
		state.B = state.cA ^ state.B;
		state.aA = state.B ^ state.aA;
		state.w = state.aA ^ state.w;
		// The masks from cF and w are aA = cF | w, B = cF ^ w, cA = cF & ~w, d = cA | w (equal to
		// aA), bL = w & ~cF, s = w & ~bL and ba = w & cF, where s equals ba. With cF = 1100 and w
		// = 1010 these give 1110, 0110, 0100, 1110, 0010, 1000 and 1000.
		state.aA = state.cF | state.w;
		state.B = state.cF ^ state.w;
		state.cA = state.cF & ~state.w;
		state.d = state.cA | state.w;
		state.bL = state.w & ~state.cF;
		state.s = state.w & ~state.bL;
		state.ba = state.w & state.cF;
		// a still holds the value set by masking with the old bz near the top, since it is not
		// reassigned until after this line.
		state.at = state.a ^ state.at;
		state.bk = state.at ^ state.bk;
		state.bk = state.bn & ~state.bk;
		state.bk = state.aQ ^ state.bk;
		state.aY = state.bk ^ state.aY;
		// S is updated. The lines below mix S with bC and bs, and several are gated by ae, K or
		// be. The first derivation gives bk and aY the same value, S & ~bC & ~bs.
		state.S = state.aY ^ state.S;
		state.aY = state.S & ~state.bC;
		state.bk = state.aY & ~state.bs;
		state.aY = state.aY & ~state.bs;
		state.aQ = state.bC | state.S;
		state.at = state.bs | state.aQ;
		state.at = state.aQ ^ state.at;
		state.aE = state.at ^ state.aE;
		state.aE = state.K | state.aE;
		state.at = state.aQ & ~state.bC;
		state.at = state.bs | state.at;
		state.aY = state.aQ ^ state.aY;
		state.aY = state.ae & ~state.aY;
		state.aY = state.bC ^ state.aY;
		state.cg = state.aY ^ state.cg;
		state.cg = state.be | state.cg;
		state.aY = state.bC & ~state.S;
		state.aV = state.aY ^ state.aV;
		state.aV = state.ae & state.aV;
		state.aE = state.aV ^ state.aE;
		state.aE = state.aE & ~state.be;
		state.aV = state.aY & ~state.bs;
		state.aV = state.aV & ~state.ae;
		state.aV = state.K | state.aV;
		state.aY = state.aY & ~state.bs;
		state.aY = state.aQ ^ state.aY;
		state.aX = state.aY ^ state.aX;
		state.aX = state.K | state.aX;
		state.aY = state.S ^ state.bC;
		state.a = state.bs | state.aY;
		state.a = state.aQ ^ state.a;
		state.by = state.ae & ~state.a;
		state.bk = state.aY ^ state.bk;
		state.bk = state.ae | state.bk;
		state.bh = state.S & state.bC;
		state.au = state.bh ^ state.au;
		state.au = state.K | state.au;
		state.aR = state.bh & ~state.bs;
		state.aR = state.aQ ^ state.aR;
		state.aR = state.K | state.aR;
		state.ao = state.bs | state.bh;
		state.ao = state.bh ^ state.ao;
		state.ch = state.ao ^ state.ch;
		state.ch = state.K | state.ch;
		state.ao = state.bh & state.ae;
		state.aa = state.bs | state.bh;
		state.aa = state.aY ^ state.aa;
		state.ao = state.aa ^ state.ao;
		state.aV = state.ao ^ state.aV;
		state.ao = state.bC & ~state.bh;
		state.aa = state.bs | state.ao;
		state.aa = state.ae & ~state.aa;
		state.bR = state.bs | state.ao;
		state.bR = state.aQ ^ state.bR;
		state.aa = state.bR ^ state.aa;
		state.aR = state.aa ^ state.aR;
		state.aR = state.aR & ~state.be;
		state.at = state.ao ^ state.at;
		state.ca = state.at ^ state.ca;
		state.au = state.ca ^ state.au;
		state.cg = state.au ^ state.cg;
		// x is updated and combined with the aj, F and p masks (bB, cE, cw, bJ, bx) under h and N
		// gates, ending in the new G.
		state.x = state.cg ^ state.x;
		state.cg = state.bJ ^ state.x;
		state.au = state.p | state.cg;
		state.ca = state.cg & state.p;
		state.ca = state.cg ^ state.ca;
		state.ca = state.h & ~state.ca;
		state.cg = state.x & ~state.cE;
		state.cg = state.bB ^ state.cg;
		state.aq = state.cg ^ state.aq;
		state.aq = state.h & ~state.aq;
		state.ao = state.x & state.cw;
		state.ao = state.bB ^ state.ao;
		state.ao = state.p | state.ao;
		state.aa = state.x & ~state.bB;
		state.aa = state.bx ^ state.aa;
		state.au = state.aa ^ state.au;
		state.au = state.h & ~state.au;
		state.aa = state.x & state.aj;
		state.ao = state.aa ^ state.ao;
		state.au = state.ao ^ state.au;
		state.au = state.N & state.au;
		state.ao = state.x & ~state.cE;
		state.ao = state.bx ^ state.ao;
		state.cy = state.ao ^ state.cy;
		state.aq = state.cy ^ state.aq;
		state.aq = state.N & state.aq;
		state.cy = state.x & state.aj;
		state.cy = state.F ^ state.cy;
		state.bK = state.cy ^ state.bK;
		state.bK = state.h & state.bK;
		state.cy = state.x & ~state.bB;
		state.cy = state.bJ ^ state.cy;
		state.bK = state.cy ^ state.bK;
		state.bK = state.N & ~state.bK;
		state.cw = state.x & ~state.cw;
		state.cw = state.cE ^ state.cw;
		state.ag = state.cw ^ state.ag;
		state.cw = state.x & state.bB;
		state.cw = state.cz ^ state.cw;
		state.cC = state.cw ^ state.cC;
		state.cC = state.h & state.cC;
		state.aF = state.cw ^ state.aF;
		state.aD = state.aF ^ state.aD;
		state.bK = state.aD ^ state.bK;
		// bK absorbs bs while bs still holds its incoming value. bs is replaced only in the bl
		// block below.
		state.bK = state.bK ^ state.bs;
		state.aD = state.x & state.aj;
		state.aD = state.aj ^ state.aD;
		state.aD = state.aD & state.p;
		state.aD = state.h & ~state.aD;
		state.aD = state.ag ^ state.aD;
		state.ag = state.x & ~state.bB;
		state.ag = state.bB ^ state.ag;
		state.cB = state.ag ^ state.cB;
		state.cB = state.h & state.cB;
		state.cB = state.N & ~state.cB;
		state.cB = state.aD ^ state.cB;
		state.G = state.cB ^ state.G;
		// With the new G, cB, aD and ag all equal G & ~cd. bB becomes (cd | G) ^ G, which equals
		// cd & ~G, and aF becomes cd | G. For G = 1100 and cd = 1010 these are 0100, 0010 and
		// 1110.
		state.cB = state.G & ~state.cd;
		state.aD = state.G & ~state.cd;
		state.ag = state.G & ~state.cd;
		state.bB = state.cd | state.G;
		state.bB = state.G ^ state.bB;
		state.aF = state.cd | state.G;
		state.cw = state.x & ~state.aj;
		state.cw = state.bJ ^ state.cw;
		state.bJ = state.cw ^ state.p;
		state.cC = state.bJ ^ state.cC;
		state.aq = state.cC ^ state.aq;
		state.Y = state.aq ^ state.Y;
		// From e and Y: aq = e | Y, cC = Y & e, bJ = Y ^ e, cz = e & ~Y, cE = e & ~cz (equal to e
		// & Y), cy = Y & ~e and ao = e | cy (equal to e | Y). With e = 1100 and Y = 1010 these
		// give 1110, 1000, 0110, 0100, 1000, 0010 and 1110.
		state.aq = state.e | state.Y;
		state.cC = state.Y & state.e;
		state.bJ = state.Y ^ state.e;
		state.cz = state.e & ~ state.Y;
		state.cE = state.e & ~ state.cz;
		state.cy = state.Y & ~ state.e;
		state.ao = state.e | state.cy;
		state.cw = state.p | state.cw;
		state.cw = state.cg ^ state.cw;
		state.ca = state.cw ^ state.ca;
		state.au = state.ca ^ state.au;
		// ac is replaced here. All of the M block's ac gates above used its incoming value.
		state.ac = state.au ^ state.ac;
		state.at = state.ae | state.at;
		state.at = state.a ^ state.at;
		state.at = state.at & ~ state.K;
		state.bh = state.ae | state.bh;
		state.ch = state.bh ^ state.ch;
		state.ch = state.be | state.ch;
		state.ch = state.aV ^ state.ch;
		// bn is updated. The block that follows forms masks from bn, bE, l, cf and P. Note that ae
		// and a both become ch & ~cf, and aa, bR and r each start as bA & ~l.
		state.bn = state.ch ^ state.bn;
		state.ch = state.bn & ~ state.bE;
		state.aV = state.ch & ~ state.l;
		state.aV = state.bn ^ state.aV;
		state.bh = state.cf | state.aV;
		state.bh = state.bn ^ state.bh;
		state.bh = state.P | state.bh;
		state.ae = state.ch & ~ state.cf;
		state.a = state.ch & ~ state.cf;
		state.cc = state.bn & ~ state.cc;
		state.cc = state.b ^ state.cc;
		// b is gated by the bz value produced above the bn block, not by the caller's bz.
		state.b = state.bz & state.cc;
		state.au = state.bn | state.ap;
		state.au = state.au & ~ state.bz;
		state.au = state.cc ^ state.au;
		state.cc = state.bE & ~ state.bn;
		state.ca = state.cc & ~ state.l;
		state.cw = state.ca & ~ state.cf;
		state.ca = state.cf | state.ca;
		state.bA = state.bn | state.bA;
		state.bA = state.am ^ state.bA;
		state.b = state.bA ^ state.b;
		state.bA = state.bE | state.bn;
		state.cg = state.l | state.bA;
		state.bx = state.cf | state.bA;
		state.bx = state.bA ^ state.bx;
		state.aa = state.bA & ~ state.l;
		state.aa = state.bE ^ state.aa;
		state.a = state.aa ^ state.a;
		state.a = state.P | state.a;
		state.aa = state.bA & ~ state.l;
		state.bR = state.bA & ~ state.l;
		state.aQ = state.bA & ~ state.bn;
		state.ck = state.l | state.aQ;
		state.ck = state.ch ^ state.ck;
		state.r = state.bA & ~ state.l;
		state.r = state.cf | state.r;
		state.cm = state.bn & state.cm;
		state.cm = state.bz & ~ state.cm;
		state.af = state.bE & state.bn;
		state.cD = state.af & ~ state.l;
		state.cD = state.bn ^ state.cD;
		state.W = state.cf | state.cD;
		state.cD = state.cD & state.cf;
		state.cD = state.bn ^ state.cD;
		state.cD = state.P | state.cD;
		state.aS = state.bn & ~ state.af;
		state.bH = state.l | state.aS;
		state.bH = state.bA ^ state.bH;
		state.ca = state.bH ^ state.ca;
		state.bh = state.ca ^ state.bh;
		state.bR = state.aS ^ state.bR;
		state.av = state.bR ^ state.av;
		state.av = state.av & ~ state.P;
		state.av = state.bx ^ state.av;
		state.av = state.bi & ~ state.av;
		state.cw = state.af ^ state.cw;
		state.bx = state.af & ~ state.l;
		state.bx = state.cc ^ state.bx;
		state.cc = state.l | state.bn;
		state.cc = state.bA ^ state.cc;
		state.cc = state.cf & ~ state.cc;
		state.cc = state.bn ^ state.cc;
		state.cc = state.cc & ~ state.P;
		state.g = state.g & ~ state.bn;
		state.aw =state.bn& state.aw;
		state.aw=state.aU^state.aw;
		state.aw=state.bz&state.aw;
		state.aw=state.cu^state.aw;
		state.aw=state.cf|state.aw;
		state.aw=state.b^state.aw;
		// Q is updated a second time. The Q-gated block near the top used its first update, while
		// the following lines and the final A block use this one.
		state.Q=state.aw^state.Q;
		state.aw=state.Q&~ state.cE;
		state.aw=state.Y^state.aw;
		state.aw=state.bu|state.aw;
		state.b=state.Q&~ state.cy;
		state.cu=state.bE^state.bn;
		state.aU=state.cu&~ state.l;
		state.aU=state.af^state.aU;
		state.W=state.aU^state.W;
		state.cD=state.W^state.cD;
		state.cg=state.cu^state.cg;
		state.r=state.cg^state.r;
		state.a=state.r^state.a;
		state.av=state.a^state.av;
		// o is updated and intersected with the cF and w masks. For example, av becomes cF ^ (o &
		// cF), which equals cF & ~o: with cF = 1100 and o = 1010 that gives 0100.
		state.o=state.av^state.o;
		state.av=state.o&state.cF;
		state.av=state.cF^state.av;
		state.a=state.aA^state.o;
		state.r=state.o&state.cF;
		state.r=state.w^state.r;
		state.cg=state.o&state.bL;
		state.W=state.o&~ state.cF;
		state.W=state.cF^state.W;
		state.aU=state.o&state.w;
		state.aU=state.bL^state.aU;
		state.af=state.o&state.cA;
		state.af=state.d^state.af;
		state.d=state.o&state.d;
		state.d=state.ba^state.d;
		// B still holds cF ^ w here, so bA is bL ^ (o & ~(cF ^ w)).
		state.bA=state.o&~ state.B;
		state.bA=state.bL^state.bA;
		state.bR=state.o&~ state.cF;
		state.bR=state.w^state.bR;
		state.aS=state.o&~ state.cF;
		state.aS=state.cA^state.aS;
		state.ca=state.o&state.B;
		state.ca=state.B^state.ca;
		state.bH=state.o&~ state.aA;
		state.bH=state.ba^state.bH;
		state.ba=state.o&state.cF;
		state.ba=state.cA^state.ba;
		state.cA=state.cu&~ state.l;
		state.cA=state.ch^state.cA;
		state.ae=state.cA^state.ae;
		state.ae=state.ae&~ state.P;
		state.ae=state.bi&~ state.ae;
		state.cA=state.cf|state.cu;
		state.cA=state.aV^state.cA;
		state.cA=state.cA&~ state.P;
		state.cA=state.cw^state.cA;
		state.cA=state.bi&state.cA;
		state.cA=state.bh^state.cA;
		state.bb=state.cA^state.bb;
		state.aa=state.cu^state.aa;
		state.aa=state.cf|state.aa;
		state.aa=state.ck^state.aa;
		state.cc=state.aa^state.cc;
		state.ae=state.cc^state.ae;
		// K is replaced only after serving as an OR or AND-NOT gate throughout the S block above.
		state.K=state.ae^state.K;
		state.cq=state.cq&~ state.bn;
		state.aP=state.bn&state.aP;
		state.aP=state.bz&state.aP;
		state.bp=state.bn&~ state.bp;
		state.bp=state.cv^state.bp;
		state.bp=state.bz&state.bp;
		state.bp=state.g^state.bp;
		state.bp=state.cf|state.bp;
		state.cr=state.bn&state.cr;
		state.cr=state.aT^state.cr;
		state.cr=state.bz&state.cr;
		state.cr=state.cq^state.cr;
		state.cr=state.cf|state.cr;
		state.cr=state.au^state.cr;
		// M is updated a second time. The long M block above used its first update.
		state.M=state.cr^state.M;
		state.cr=state.cf|state.bn;
		state.cr=state.bx^state.cr;
		state.cr=state.P|state.cr;
		state.cs=state.bn&~ state.cs;
		state.cs=state.ai^state.cs;
		state.ai=state.l|state.bn;
		state.ai=state.cf|state.ai;
		state.ai=state.aQ^state.ai;
		state.cr=state.ai^state.cr;
		state.cr=state.bi&~ state.cr;
		state.cr=state.cD^state.cr;
		state.ay=state.cr^state.ay;
		// cr = G | ay, then cD and the next cr both become cd | G | ay, and finally cr = ay ^
		// that, which equals (G | cd) & ~ay. With G = 1100, ay = 1010 and cd = 0001 the result is
		// 0101.
		state.cr=state.G|state.ay;
		state.cD=state.cd|state.cr;
		state.cr=state.cd|state.cr;
		state.cr=state.ay^state.cr;
		state.ai=state.ay^state.G;
		state.aQ=state.cd|state.ai;
		state.bx=state.ai&~ state.cd;
		state.au=state.ai^state.cd;
		// cq = G & ~ay, so aT = G & ~cq equals G & ay before cd and cq are mixed into it.
		state.cq=state.G&~ state.ay;
		state.aT=state.G&~ state.cq;
		state.aT=state.cd|state.aT;
		state.aT=state.cq^state.aT;
		state.cB=state.cq^state.cB;
		state.bx=state.cq^state.bx;
		state.g=state.ay&state.G;
		state.g=state.g^state.cd;
		state.cv=state.ay&~ state.G;
		state.ae=state.G|state.cv;
		state.aQ=state.ae^state.aQ;
		state.ae=state.ae&~ state.cd;
		state.ae=state.ay^state.ae;
		state.cc=state.cd|state.cv;
		state.cc=state.ai^state.cc;
		state.ai=state.cv&~ state.cd;
		state.ag=state.cv^state.ag;
		state.cp=state.bn&~ state.cp;
		state.cp=state.bY^state.cp;
		state.cp=state.bz&~ state.cp;
		state.cp=state.cs^state.cp;
		state.bp=state.cp^state.bp;
		// y is updated, and the steps below mask the G, cd and ay mixtures by y or ~y and gate
		// them by aI.
		state.y=state.bp^state.y;
		state.cr=state.cr&~ state.y;
		state.cr=state.au^state.cr;
		state.bp=state.bB&state.y;
		state.bp=state.aF^state.bp;
		state.bp=state.aI&~ state.bp;
		state.ae=state.y|state.ae;
		state.aD=state.y&~ state.aD;
		state.aD=state.aQ^state.aD;
		state.bB=state.bB&state.y;
		state.bB=state.cD^state.bB;
		state.bp=state.bB^state.bp;
		state.bB=state.cq&~ state.y;
		state.bB=state.cq^state.bB;
		state.bB=state.aI&~ state.bB;
		state.bB=state.aD^state.bB;
		state.cc=state.y&~ state.cc;
		state.cc=state.au^state.cc;
		state.aF=state.y&~ state.aF;
		state.aF=state.bx^state.aF;
		state.aF=state.aI&~ state.aF;
		state.aF=state.ae^state.aF;
		state.cq=state.y&~ state.cq;
		state.cq=state.ay^state.cq;
		state.cq=state.aI&~ state.cq;
		state.cq=state.cr^state.cq;
		state.aT=state.aT^state.y;
		state.cr=state.y&~ state.g;
		state.cr=state.ay^state.cr;
		state.cr=state.cr&state.aI;
		state.cr=state.aT^state.cr;
		state.g=state.y|state.g;
		state.g=state.au^state.g;
		state.g=state.aI&~ state.g;
		state.au=state.G|state.y;
		state.ag=state.ag&state.y;
		state.ag=state.cB^state.ag;
		state.ag=state.aI&~ state.ag;
		state.ag=state.cc^state.ag;
		state.cc=state.y&~ state.G;
		state.ai=state.ai&state.y;
		state.ai=state.G^state.ai;
		state.g=state.ai^state.g;
		state.ai=state.y&~ state.G;
		state.ct=state.bn&state.ct;
		state.ct=state.bG^state.ct;
		state.aP=state.ct^state.aP;
		state.aP=state.aP&~ state.cf;
		state.am=state.bn&~ state.am;
		state.am=state.cl^state.am;
		state.cm=state.am^state.cm;
		state.aP=state.cm^state.aP;
		// S still holds the value from the S update above. It is reused as scratch only in the bl
		// block that follows.
		state.aP=state.aP^state.S;
		state.bs=state.S&~ state.bs;
		state.bs=state.aY^state.bs;
		state.bk=state.bs^state.bk;
		state.at=state.bk^state.at;
		state.aR=state.at^state.aR;
		// bl is updated. The masks below combine bl with j, bE and al, and are gated by aL and bi,
		// ending in E.
		state.bl=state.aR^state.bl;
		state.aR=state.j&~ state.bl;
		state.at=state.bE&state.aR;
		state.bk=state.bl&state.j;
		state.aY=state.bE&state.bk;
		state.aY=state.aR^state.aY;
		state.aY=state.al|state.aY;
		state.aR=state.j|state.bl;
		state.aR=state.bE&~ state.aR;
		state.aR=state.aR&state.al;
		state.aR=state.aW^state.aR;
		state.aW=state.bl&~ state.j;
		state.S=state.bE&state.aW;
		state.S=state.aW^state.S;
		state.S=state.S&state.al;
		state.at=state.aW^state.at;
		state.cm=state.al|state.at;
		state.at=state.at&state.al;
		state.aW=state.j|state.aW;
		state.am=state.bE&state.aW;
		state.am=state.bk^state.am;
		state.at=state.am^state.at;
		state.aW=state.aW^state.bE;
		state.aW=state.al&state.aW;
		state.aW=state.bM^state.aW;
		state.aW=state.aL&~state.aW;
		state.bM=state.bl&~ state.al;
		state.bM=state.bS^state.bM;
		state.bM=state.aL&~ state.bM;
		state.bM=state.at^state.bM;
		state.bM=state.bM&~ state.bi;
		state.at=state.bl^state.j;
		state.bO=state.at^state.bO;
		state.bO=state.aL&state.bO;
		state.bO=state.aR^state.bO;
		state.aR=state.bE&~ state.at;
		state.aR=state.j^state.aR;
		state.bS=state.al|state.aR;
		state.aR=state.al|state.aR;
		state.am=state.bE&~ state.at;
		state.am=state.bl^state.am;
		state.aR=state.am^state.aR;
		state.aR=state.aL&~ state.aR;
		state.aR=state.cm^state.aR;
		state.aR=state.aR&~ state.bi;
		state.cm=state.bE&~ state.at;
		state.cm=state.al|state.cm;
		state.bk=state.bE&~ state.bl;
		state.bk=state.at^state.bk;
		state.bk=state.bk^state.al;
		state.bI=state.bl^state.bI;
		state.aY=state.bI^state.aY;
		state.t=state.aY^state.t;
		state.aR=state.t^state.aR;
		state.E=state.aR^state.E;
		// r loses the bits of the new E. r then holds no further role in this pass.
		state.r=state.r&~ state.E;
		state.aR=state.aL&state.bI;
		state.aR=state.bk^state.aR;
		state.bM=state.aR^state.bM;
		// O is updated. Below, bk = O & ~y, and t and aY both become bk & ~G before aY absorbs ae.
		state.O=state.bM^state.O;
		state.bM=state.O^state.y;
		state.aR=state.G|state.O;
		state.aR=state.bM^state.aR;
		state.bk=state.O&~ state.y;
		state.t=state.bk&~ state.G;
		state.aY=state.bk&~ state.G;
		state.cl=state.y|state.bk;
		state.ct=state.cl&~ state.G;
		state.bG=state.cl&~ state.G;
		state.bG=state.y^state.bG;
		state.ai=state.bk^state.ai;
		state.cB=state.bk&~ state.G;
		state.cB=state.y^state.cB;
		state.aT=state.O|state.y;
		state.au=state.aT^state.au;
		state.aT=state.O&~ state.G;
		state.ae=state.y&~ state.O;
		state.aY=state.ae^state.aY;
		state.bx=state.y&~ state.ae;
		state.ct=state.bx^state.ct;
		state.aD=state.G|state.bx;
		state.aD=state.ae^state.aD;
		state.cD=state.ae&~ state.G;
		state.cD=state.cl^state.cD;
		state.cl=state.ae^state.G;
		state.aQ=state.O&~ state.G;
		state.aQ=state.O^state.aQ;
		state.cp=state.O&state.y;
		state.cp=state.cp&~ state.G;
		state.cp=state.bx^state.cp;
		state.bS=state.bI^state.bS;
		state.bS=state.aL&state.bS;
		state.cm=state.bI^state.cm;
		state.bS=state.cm^state.bS;
		state.bS=state.bS|state.bi;
		state.bS=state.bO^state.bS;
		// m absorbs the bS chain. bS is then reset to bE & bl for the path that produces A.
		state.m=state.bS^state.m;
		state.bS=state.bE&state.bl;
		state.bS=state.at^state.bS;
		state.at=state.al&state.bS;
		state.at=state.bI^state.at;
		state.aW=state.at^state.aW;
		state.bS=state.al&~ state.bS;
		state.bS=state.am^state.bS;
		state.bS=state.aL&state.bS;
		state.bS=state.S^state.bS;
		state.bS=state.bi|state.bS;
		state.bS=state.aW^state.bS;
		state.A=state.bS^state.A;
		// bS becomes (A & e) ^ e, which equals e & ~A, before being gated by Q. With A = 1100 and
		// e = 1010 that gives 0010.
		state.bS=state.A&state.e;
		state.bS=state.e^state.bS;
		state.bS=state.Q&~ state.bS;
		state.aW=state.A&state.cy;
		state.aW=state.e^state.aW;
		state.S=state.Q&~ state.aW;
		state.aW=state.Q&~ state.aW;
		state.am=state.e^state.A;
		state.am=state.Q&~ state.am;
		state.at=state.A&state.bJ;
		state.at=state.bJ^state.at;
		state.bI=state.Q&~ state.A;
		state.bO=state.A&state.e;
		state.bO=state.cE^state.bO;
		state.bO=state.Q&~ state.bO;
		state.cm=state.A&~ state.cy;
		state.cm=state.cz^state.cm;
		state.bI=state.cm^state.bI;
		state.bS=state.cm^state.bS;
		state.bS=state.bS&~ state.bu;
		state.cm=state.A&~ state.e;
		state.cm=state.cz^state.cm;
		state.cm=state.Q&state.cm;
		state.bx=state.A&state.cz;
		state.bx=state.cz^state.bx;
		state.cs=state.A&~ state.cz;
		state.cs=state.Y^state.cs;
		state.am=state.cs^state.am;
		state.am=state.am&~ state.bu;
		state.aq=state.A&~ state.aq;
		state.aq=state.aq&~ state.Q;
		state.aq=state.bu|state.aq;
		state.aq=state.bI^state.aq;
		state.bI=state.A&state.Y;
		state.bI=state.cE^state.bI;
		state.bI=state.Q&~ state.bI;
		state.cs=state.A&state.e;
		state.cs=state.Q&~ state.cs;
		state.cs=state.at^state.cs;
		state.cs=state.cs&~ state.bu;
		state.cv=state.A&~ state.cz;
		state.cv=state.e^state.cv;
		state.b=state.cv^state.b;
		// The last step XORs the b mixture just formed into aw, which was built from the second Q,
		// Y and bu. After this, nothing further is written in the pass.
		state.aw=state.b^state.aw;
	}
}
