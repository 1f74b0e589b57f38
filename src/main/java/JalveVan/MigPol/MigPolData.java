/*
 * Loads per-period state data from tab-separated resources named by a MigPolConfig: state names
 * keyed by FIPS code, population, immigration, growth rates and a state-to-state migration matrix
 * with an optional checksum. initData then derives each period's net migration per state and
 * national immigration total. After setBasePeriod picks a period, calcPopl projects population
 * curr_period steps ahead by compounding growth, adding immigration and moving migrants between
 * states. The inc/dec methods nudge the base period's rates, immigration and flows by fixed
 * deltas, spreading each change over the other states, and return false once a limit is reached.
 * Arrays are indexed by FIPS code minus one, and only slots with a non-null name count as states.
 */
package JalveVan.MigPol;

import JalveVan.InvalidDataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;


class MigPolData implements Serializable {
    /**
     * Fixed serial number, so saved objects still match this class after edits that keep the
     * layout compatible.
     */
    static final long serialVersionUID = -1002613354459247347L;

    private final static char VALUE_SEPARATOR = '\t';
    private final static String RES_ST_INFO_ERROR = "Bad data found in state resource file: ";

    /**
     * Size of every per-state array; a FIPS code must lie in 1..MAX_FIPS or its index falls
     * outside the arrays.
     */
    public static final int MAX_FIPS = 56;
    /**
     * Upper bound on curr_period; incCurPeriod reports false on reaching it.
     */
    private final static int MAX_PERIOD = 6;
    /**
     * Years per period: the exponent for compounding growth, the multiplier for immigration and
     * migration in one step, the year offset in getPeriodName, and the factor applied to
     * population on load.
     */
    private final static int PER_LENGTH = 10;

    public final static long POP_PRTN = 2;  // 1/POP_PRTN is maximum population move at any time
    public final static double MAX_GROWTH_RATE = 1.05;
    public final static double MIN_GROWTH_RATE = 0.95;
    /**
     * Step for growth-rate changes; from 1.0 it takes 20 steps to reach MIN_GROWTH_RATE.
     */
    private final static double DELTA_GROWTH_RATE = 0.0025;
    private final static long DELTA_IMMGTN = 500;
    private final static long DELTA_MIG = 500;

    /**
     * Set from the length of the migration header row, so the last period loaded decides it; used
     * for equal-share fallbacks when weights cannot be computed.
     */
    private int num_states;

    // Indexed by FIPS code - 1
    // Note that for population, etc., there is not an entry for
    // every state (numbers for some entries are blank, i.e., 0).
    // This is true for immegration, so you should use getStateName()
    // when iterating over states.
    private String[] name = new String[MAX_FIPS];
    /**
     * One entry per configured period, in config order; base_period indexes into it.
     */
    private PeriodData per_data[];

    // Transient information
    private transient long[] cur_popl;
    /**
     * Set to -1 by initData, so setBasePeriod must run before any method that reads
     * per_data[base_period].
     */
    private transient int base_period;
    /**
     * Number of PER_LENGTH steps projected past the base period, kept in 0..MAX_PERIOD by the
     * callers of the inc/dec period methods.
     */
    private transient int curr_period;

    public MigPolData(MigPolConfig ms_config) throws IOException {

        // load fills the raw tables first, because initData derives net_migs and natl_img from
        // them.
        load(ms_config);
        initData();
    }

    /**
     * Weights other states by their share of the base period's immigration, excluding the given
     * state. For example, other states with 300 and 100 get 0.75 and 0.25. If those states sum to
     * zero, each slot gets 1/(num_states-1) instead.
     */
    private final double[] calcImmgMult(int state) {
        
        long immeg_sum = 0;
        double[] mult_factor = new double[MAX_FIPS];

        for (int i = 0; i < MAX_FIPS; i++)
            if (name[i] != null && state - 1 != i)
                immeg_sum += per_data[base_period].immegration[i];

        if (immeg_sum != 0)
            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = (double)per_data[base_period].immegration[i] / immeg_sum;
        else
            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = 1 / (double)(num_states - 1);
            
        return mult_factor;
    }

    /**
     * Weights states by the selected state's base-period flows. With negative net migration, or
     * zero while decreasing, the weights come from the state's row (outflows to each destination).
     * Otherwise they come from its column (inflows from each source). Each weight is that flow
     * divided by the sum over other named states.
     */
    private final double[] calcMigMult(int state, boolean inc) {
        
        double[] mult_factor = new double[MAX_FIPS];
        long mig_sum = 0;  // Divisor for percentage

        // Migration multiplier info based on migration from or to
        // the selected state
        if (per_data[base_period].net_migs[state - 1] < 0
            || (per_data[base_period].net_migs[state - 1] == 0 && !inc)) { // Weight by migration from the state
            for (int i = 0; i < MAX_FIPS; i++)
                if (name[i] != null && state -1 != i)
                    mig_sum += per_data[base_period].migrations[state - 1][i];

            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = (double)per_data[base_period].migrations[state - 1][i] / mig_sum;
        }

        else {  // Weight by migration to the state
            for (int i = 0; i < MAX_FIPS; i++)
                if (name[i] != null && state - 1 != i)
                    mig_sum += per_data[base_period].migrations[i][state - 1];
	    
            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = (double)per_data[base_period].migrations[i][state - 1] / mig_sum;
        }

        return mult_factor;
    }

    /**
     * Weights each state by its share of national immigration, or by 1/num_states when the
     * national total is zero.
     */
    private final double[] calcNatlImmgMult() {

        double[] mult_factor = new double[MAX_FIPS];

        if (per_data[base_period].natl_img != 0)
            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = (double)per_data[base_period].immegration[i] / per_data[base_period].natl_img;
        else
            for (int i = 0; i < MAX_FIPS; i++)
                mult_factor[i] = 1 / (double)num_states;

        return mult_factor;
    }

    /**
     * Rebuilds cur_popl from the base period by replaying curr_period steps, so stepping back or
     * forward always recomputes from the start rather than from the last result.
     */
    private final void calcPopl() {

        double ratio[] = new double[MAX_FIPS];

        for (int i = 0; i < MAX_FIPS; i++)
            cur_popl[i] = per_data[base_period].population[i];

        // Each step grows every state by growth_rate^PER_LENGTH (1.005^10 is about 1.051), adds
        // ten steps' worth of immigration, then applies migration.
        for (int i = 0; i < curr_period; i++) {

            // Ratios are taken before growth, so each step's migration scales with the population
            // at the start of that step relative to the base.
            for (int j = 0; j < MAX_FIPS; j++)
                ratio[j] = (double)cur_popl[j] /
                    per_data[base_period].population[j];

            for (int j = 0; j < MAX_FIPS; j++) {
                double growth_comp =
                    Math.pow(per_data[base_period].growth_rate[j], PER_LENGTH);
                cur_popl[j] = (long)(cur_popl[j] * growth_comp);
                cur_popl[j] += per_data[base_period].immegration[j] * PER_LENGTH;
            }

            for (int j = 0; j < MAX_FIPS; j++)
                if (getStateName(j + 1) != null)
                    for (int k = 0; k < MAX_FIPS; k++)
                        if (getStateName(k + 1) != null) {
                            // The base-period flow is scaled by the source state's ratio: a state
                            // that has doubled sends twice the base flow.
                            long mig = (long)(ratio[j] *
                                              per_data[base_period].migrations[j][k] *
                                              PER_LENGTH);
                            cur_popl[j] -= mig;
                            cur_popl[k] += mig;
                        }

	    // Check for negative population
	    for (int j = 0; j < MAX_FIPS; j++)
		if (cur_popl[j] < 1)
		    cur_popl[j] = 1;

        }

    }

    /**
     * Recomputes the projection one step back; false once the base period itself is reached, which
     * callers use to stop stepping.
     */
    final boolean decCurPeriod() {

	--curr_period;
	calcPopl();

	if (curr_period == 0)
	    return false;

	return true;
    }

    /**
     * Lowers the state's base-period growth rate one step and returns false after clamping it to
     * MIN_GROWTH_RATE.
     */
    final boolean decStateGrowthRt(int state) {

	per_data[base_period].growth_rate[state - 1] -=
	    DELTA_GROWTH_RATE;

	// Small margin absorbs rounding drift from repeated steps
	if (per_data[base_period].growth_rate[state - 1] < 0.9501) {
	    per_data[base_period].growth_rate[state - 1] = MIN_GROWTH_RATE;
	    return false;
	}
	else
	    return true;
    }

    /**
     * Moves up to DELTA_IMMGTN of the state's immigration to the other states by their immigration
     * weights, never more than the state holds. False once the state has none left.
     */
    final boolean decStateImmgtn(int state) {

	long total = 0;
	double[] mult = calcImmgMult(state);
	long delta = Math.min(DELTA_IMMGTN,
			      per_data[base_period].immegration[state - 1]);

	for (int i = 0; i < MAX_FIPS; i++)
	    if (name[i] != null && i != state - 1) {
		per_data[base_period].immegration[i] += (long)(mult[i] * delta);
		// The compound assignment on a long truncates the running sum after each addition.
		total += mult[i] * delta;
	    }

	per_data[base_period].immegration[state - 1] -= total;

	if (per_data[base_period].immegration[state - 1] <= 0)
	    return false;
	else
	    return true;

    }

    /**
     * Lowers the state's net migration. The amount is DELTA_MIG unless half its population plus
     * its net migration is smaller. For example, population 800 and net -100 give 300, and the
     * method returns false.
     */
    final boolean decStateMigs(int state) {

	boolean all_popl = true;
	long temp_popl, from_state, to_state;
	double[] mult = calcMigMult(state, false);

	// If the forecast net migration for the state is less than
	// half 1/N move here (for N, see POP_PRTN)
	if ((per_data[base_period].population[state - 1] / POP_PRTN)
	    + per_data[base_period].net_migs[state - 1] <= DELTA_MIG) {
	    temp_popl = Math.max(0, (per_data[base_period].population[state - 1]
				     / POP_PRTN)
			         + per_data[base_period].net_migs[state - 1]);
	    all_popl = false;
	}
	else
	    temp_popl = DELTA_MIG;

	// A state gaining people loses inflow from each source, capped at the existing flow. A state
	// losing people gains outflow to each destination. Either way, net_migs stays equal to inflow
	// minus outflow.
	if (per_data[base_period].net_migs[state - 1] > 0) {  // If net positive migration
	    for (int i = 0; i < MAX_FIPS; i++)
		if (name[i] != null && state - 1 != i) {
		    from_state = Math.min(per_data[base_period].migrations[i][state - 1],
					  (long)(mult[i] * temp_popl));
		    per_data[base_period].migrations[i][state - 1] -= from_state;
		    per_data[base_period].net_migs[i] += from_state;
		    per_data[base_period].net_migs[state - 1] -= from_state;
		}
	}

	else  // Net negative migration
	    for (int i = 0; i < MAX_FIPS; i++)
		if (name[i] != null && state - 1 != i) {
		    to_state = (long)(mult[i] * temp_popl);
		    per_data[base_period].migrations[state - 1][i] += to_state;
		    per_data[base_period].net_migs[i] += to_state;
		    per_data[base_period].net_migs[state - 1] -= to_state;
		}

	return all_popl;
    }

    /**
     * Cuts the from-to flow, limited by half the destination's population plus its net migration
     * and by the flow itself. False if either limit applied.
     */
    final boolean decStateMove(int from, int to) {

	boolean all_popl = true;
	long temp_popl;

	// If the forecast net migration for the destination state is less than
	// half 1/N move here (for N, see POP_PRTN)
	if ((per_data[base_period].population[to - 1] / POP_PRTN)
	    + per_data[base_period].net_migs[to - 1] <= DELTA_MIG) {
	    temp_popl = (per_data[base_period].population[to - 1] / POP_PRTN)
			 + per_data[base_period].net_migs[to - 1];
	    all_popl = false;
	}
	else
	    temp_popl = DELTA_MIG;

	if (temp_popl >= per_data[base_period].migrations[from - 1][to - 1]) {
	    temp_popl = per_data[base_period].migrations[from - 1][to - 1];
	    all_popl = false;
	}
	
	per_data[base_period].migrations[from - 1][to - 1] -= temp_popl;
	per_data[base_period].net_migs[from - 1] += temp_popl;
	per_data[base_period].net_migs[to - 1] -= temp_popl;

	return all_popl;
    }

    /**
     * Removes up to DELTA_IMMGTN from national immigration by each state's share, then recomputes
     * natl_img as the sum over named states. False when that sum reaches zero.
     */
    final boolean decUSImmgtn() {

	long new_sum = 0;
	double[] mult = calcNatlImmgMult();
	long delta = Math.min(DELTA_IMMGTN, per_data[base_period].natl_img);

	for (int i = 0; i < MAX_FIPS; i++)
	    if (name[i] != null) {
		per_data[base_period].immegration[i] -= mult[i] * delta;
		new_sum += per_data[base_period].immegration[i];
	    }

	per_data[base_period].natl_img = new_sum;

	if (new_sum == 0)
	    return false;
	else
	    return true;

    }

    final String getBaseName() {

	return per_data[base_period].name;
    }

    /**
     * Reads any period's name by index, regardless of the base period.
     */
    final String getBaseName(int base) {

 	return per_data[base].name;
    }

    final int getBasePeriod() {

	return base_period;
    }

    final int getCurrPeriod() {

	return curr_period;
    }

    final long getNatlImmgtn() {

        return per_data[base_period].natl_img;
    }

    final int getNumPeriods() {

	return per_data.length;
    }

    final int getNumStates() {

	return num_states;
    }

    /**
     * Numeric period label: the base name as an integer plus PER_LENGTH per step, e.g. base "1990"
     * at step 2 gives "2010". The base name must parse as an integer whenever curr_period is
     * nonzero.
     */
    final String getPeriodName() {

	if (curr_period != 0)
	    return String.valueOf(Integer.parseInt(per_data[base_period].name) + (curr_period * PER_LENGTH));
	else
	    return per_data[base_period].name;
    }

    final long getStateBasePop(int state) {

        return per_data[base_period].population[state - 1];
    }

    final long getStateImmgtn(int state) {

        return per_data[base_period].immegration[state - 1];
    }

    /**
     * Returns the base period's live matrix, so callers see and change the same data the inc/dec
     * methods edit.
     */
    final long[][] getStateMigs() {

        return per_data[base_period].migrations;
    }

    /**
     * Null for codes below 1 and for unassigned FIPS slots, which is how callers skip non-states.
     */
    final String getStateName(int state) {

	if (state < 1)
	    return null;
        return name[state - 1];
    }

    final long getStateNetMig(int state) {

        return per_data[base_period].net_migs[state - 1];
    }

    /**
     * Returns the live projection array, which each calcPopl call overwrites.
     */
    final long[] getStatePop() {

        return cur_popl;
    }

    final long getStatePop(int state) {

        return cur_popl[state - 1];
    }

    final double getStateRate(int state) {

        return per_data[base_period].growth_rate[state - 1];
    }

    /**
     * Advances the projection one step; false on reaching MAX_PERIOD.
     */
    final boolean incCurPeriod() {

	++curr_period;
	calcPopl();

	if (curr_period == MAX_PERIOD)
	    return false;

	return true;
    }

    /**
     * Mirror of decStateGrowthRt: raises the rate one step and clamps it to MAX_GROWTH_RATE.
     */
    final boolean incStateGrowthRt(int state) {

	per_data[base_period].growth_rate[state - 1] +=
	    DELTA_GROWTH_RATE;

	// Small margin absorbs rounding drift from repeated steps
	if (per_data[base_period].growth_rate[state - 1] > 1.0501) {
	    per_data[base_period].growth_rate[state - 1] = MAX_GROWTH_RATE;
	    return false;
	}
	else
	    return true;
    }

    /**
     * Pulls immigration toward the state from the others by weight. The delta is capped at what
     * the other states hold in total. False once the state holds the entire national total.
     */
    final boolean incStateImmgtn(int state) {

	long total = 0;
	double[] mult = calcImmgMult(state);
	long delta = Math.min(DELTA_IMMGTN,
			      per_data[base_period].natl_img -
			      per_data[base_period].immegration[state - 1]);

	for (int i = 0; i < MAX_FIPS; i++)
	    if (name[i] != null && i != state - 1) {
		per_data[base_period].immegration[i] -= (long)(mult[i] * delta);
		total += (long)(mult[i] * delta);
	    }

	per_data[base_period].immegration[state - 1] += total;

	if (per_data[base_period].immegration[state - 1] >= per_data[base_period].natl_img)
	    return false;
	else
	    return true;

    }

    /**
     * Raises the state's net migration. Each partner's share of DELTA_MIG is limited by half that
     * partner's population plus its net migration, floored at zero. Always returns true.
     */
    final boolean incStateMigs(int state) {

	long temp_popl;
	double[] mult = calcMigMult(state, true);

	// With non-negative net migration, inflows from partners grow. Otherwise, outflows to partners
	// shrink, capped at the existing flow.
	if (per_data[base_period].net_migs[state - 1] >= 0) {  // If net positive migration
	    for (int i = 0; i < MAX_FIPS; i++)
		if (name[i] != null && state - 1 != i) {
		    if ((per_data[base_period].population[i] / POP_PRTN)
			+ per_data[base_period].net_migs[i] <= mult[i] * DELTA_MIG)
			temp_popl = Math.max(0, (per_data[base_period].population[i]
						 / POP_PRTN)
					     + per_data[base_period].net_migs[i]);
		    else
			temp_popl = (long)(mult[i] * DELTA_MIG);
		    per_data[base_period].migrations[i][state - 1] += temp_popl;
		    per_data[base_period].net_migs[state - 1] += temp_popl;
		    per_data[base_period].net_migs[i] -= temp_popl;
		}
	}

	else  // Net negative migration
	    for (int i = 0; i < MAX_FIPS; i++)
		if (name[i] != null && state - 1 != i) {
		    if ((per_data[base_period].population[i] / POP_PRTN)
			+ per_data[base_period].net_migs[i] <= mult[i] * DELTA_MIG)
			temp_popl = Math.max(0, (per_data[base_period].population[i]
						 / POP_PRTN)
					     + per_data[base_period].net_migs[i]);
		    else
			temp_popl = (long)(mult[i] * DELTA_MIG);
		    temp_popl = Math.min(temp_popl, per_data[base_period].migrations[state - 1][i]);
		    per_data[base_period].migrations[state - 1][i] -= temp_popl;
		    per_data[base_period].net_migs[state - 1] += temp_popl;
		    per_data[base_period].net_migs[i] -= temp_popl;
		}

	return true;
    }

    /**
     * Adds to the from-to flow, limited by half the source's population plus its net migration.
     * False when that limit applied.
     */
    final boolean incStateMove(int from, int to) {

	boolean all_popl = true;
	long temp_popl;

	if ((per_data[base_period].population[from - 1] / POP_PRTN) +
            per_data[base_period].net_migs[from - 1] <= DELTA_MIG) {
	    temp_popl = ((per_data[base_period].population[from - 1]) / POP_PRTN) +
            per_data[base_period].net_migs[from - 1];
            all_popl = false;
	}
	else
	    temp_popl = DELTA_MIG;

	per_data[base_period].migrations[from - 1][to - 1] += temp_popl;
	per_data[base_period].net_migs[from - 1] -= temp_popl;
	per_data[base_period].net_migs[to - 1] += temp_popl;

	return all_popl;
    }

    /**
     * Adds DELTA_IMMGTN spread by each state's share and recomputes the national sum; there is no
     * upper limit, so it always returns true.
     */
    final boolean incUSImmgtn() {

	long new_sum = 0;
	double[] mult = calcNatlImmgMult();

	for (int i = 0; i < MAX_FIPS; i++)
	    if (name[i] != null) {
                per_data[base_period].immegration[i] += mult[i] * DELTA_IMMGTN;
		new_sum += per_data[base_period].immegration[i];
            }

	per_data[base_period].natl_img = new_sum;

	return true;
    }

    /**
     * Recreates the derived and transient fields, which serialization does not save; it must run
     * after load and after an object is deserialized.
     */
    public final void initData() throws IOException {

	// Init transient info
        cur_popl = new long[MAX_FIPS];
        base_period = -1;

	// Currently it doesn't make sense to calculate this stuff
	// periods where the there is nothing but blanks when loaded
	if (per_data.length == 0)
	    throw new InvalidDataException("No periods contain any data for modeling! Either your *.gmp file is corrupt or your migpol.cfg file contains no period data.");

	for (int i = 0; i < per_data.length; i++) {

	    // Init net migration info and national immigration
	    per_data[i].net_migs = new long[MAX_FIPS];
	    per_data[i].natl_img = 0;

	    for (int j = 0; j < MAX_FIPS; j++)
		if (name[j] != null)
		    per_data[i].natl_img += per_data[i].immegration[j];

	    // Inflow minus outflow per state, e.g. migrations[A][B]=10 adds 10 to B and subtracts 10
	    // from A. The diagonal adds and subtracts the same value, so it cancels out.
	    for (int j = 0; j < MAX_FIPS; j++)
		if (name[j] != null)
		    for (int k = 0; k < MAX_FIPS; k++)
			if (name[k] != null) {
			    per_data[i].net_migs[k] += per_data[i].migrations[j][k];
			    per_data[i].net_migs[j] -= per_data[i].migrations[j][k];
			}

	}

    }

    /**
     * Reads every resource in turn. Leading lines starting with '#' are skipped, and later lines
     * are parsed until the end of the stream. Any parse failure or short line becomes an
     * InvalidDataException carrying the offending line.
     */
    final void load(MigPolConfig ms_config) throws IOException {

        BufferedReader data;
        String buffer;
        Vector vec = new Vector();
        InputStream stream = ms_config.getStateNameResource();

        data = new BufferedReader(new InputStreamReader(stream));

        do {
            buffer = data.readLine();
        } while (buffer.charAt(0) == '#');

        // Name lines are "fips<TAB>name"; a later line for the same code overwrites the earlier
        // one.
        do {
            loadLine(buffer, VALUE_SEPARATOR, vec);
            if (vec.size() < 2)
                throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
            try {
                int fips = Integer.parseInt((String)vec.elementAt(0));
                name[fips - 1] = (String)vec.elementAt(1);
            } catch (Exception e) {
                throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
	    }

        } while ((buffer = data.readLine()) != null);
        data.close();

	int num_periods = ms_config.getNumPeriods();

        per_data = new PeriodData[num_periods];
        for (int i = 0; i < num_periods; i++) {

            per_data[i] = new PeriodData(ms_config.getPeriodName(i));

            stream = ms_config.getStateDataResource(i);
            data = new BufferedReader(new InputStreamReader(stream));

            do {
                buffer = data.readLine();
            } while (buffer.charAt(0) == '#');

            do {
                loadLine(buffer, VALUE_SEPARATOR, vec);
                if (vec.size() < 3)
                    throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
                try {
                    int fips = Integer.parseInt((String)vec.elementAt(0));
                    // Immigration is stored in hundreds, rounded half up: 1249 becomes 12 and 1250
                    // becomes 13.
                    long pop = Long.parseLong((String)vec.elementAt(1)) * PER_LENGTH;
                    long img = Long.parseLong((String)vec.elementAt(2));
                    per_data[i].population[fips - 1] = pop;
          	    per_data[i].immegration[fips - 1] = ((img + 50) / 100);
		} catch (Exception e) {
		    throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
		}

            } while ((buffer = data.readLine()) != null);
            data.close();

            stream = ms_config.getStateRateResource(i);
            data = new BufferedReader(new InputStreamReader(stream));

            do {
                buffer = data.readLine();
            } while (buffer.charAt(0) == '#');

            do {
                loadLine(buffer, VALUE_SEPARATOR, vec);
                if (vec.size() < 2)
                    throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
                try {
                    int fips = Integer.parseInt((String)vec.elementAt(0));
                    double rate = Double.parseDouble((String)vec.elementAt(1));
                    // The rate file holds per-thousand change, so 5 becomes 1.005.
                    rate = rate / 1000 + 1;
     		    per_data[i].growth_rate[fips - 1] = rate;
	        } catch (Exception e) {
                    throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
		}

            } while ((buffer = data.readLine()) != null);
            data.close();

            long dataset_sum = 0;

            stream = ms_config.getStateMigsResource(i);
            data = new BufferedReader(new InputStreamReader(stream));

            // Get rid of comments
            do {
                buffer = data.readLine();
            } while (buffer.charAt(0) == '#');

            // The first non-comment line is a header of FIPS codes. Its length sets num_states,
            // and its order maps both the rows and the columns of the matrix.
            loadLine(buffer, VALUE_SEPARATOR, vec);
            num_states = vec.size();
            double code[] = new double[num_states];
            loadData(buffer, VALUE_SEPARATOR, vec, code);

	    for (int j = 0; j < num_states; j++) {
		double[] data_row = new double[num_states];

        	if ((buffer = data.readLine()) == null)
            		throw new InvalidDataException("Too few lines in migration data (expected "
                                                       + num_states + ", found " + j + ")");

        	loadData(buffer, VALUE_SEPARATOR, vec, data_row);
                int row_num = (int)code[j] - 1;

	        // Flows are stored in hundreds, rounded half up like immigration. The checksum sums
	        // the raw values before rounding.
	        for (int k = 0; k < vec.size(); k++) {
                    int col_num = (int)code[k] - 1;
                    per_data[i].migrations[row_num][col_num] =
                        (((long)data_row[k] + 50) / 100);
		    dataset_sum += (long)data_row[k];
	        }

            }

            // Load checksum
            buffer = data.readLine();
            data.close();

            // A missing checksum line only prints a note; a present but different value rejects
            // the data.
            if (buffer == null)
                System.out.println("No checksum in migration data resource for the " + (i + 1) +
                                   "th period (calculated value is " + dataset_sum + ")");
            else {
                long file_sum = 0;
                try
                {
                    loadLine(buffer, VALUE_SEPARATOR, vec);
                    file_sum = Long.parseLong((String)vec.elementAt(0));
                } catch (Exception e) {
                    throw new InvalidDataException(RES_ST_INFO_ERROR + buffer);
                }

                if (file_sum != dataset_sum)
                    throw new InvalidDataException("Checksum value in migration data resource invalid (expected "
						   + dataset_sum + ", found " + file_sum + ")" );
            }

	}

    }

    /**
     * Parses one line into the given array and requires exactly as many fields as the array holds.
     */
    private static final void loadData(String input, char sep, Vector vec, double[] data)
        throws IOException
    {
        loadLine(input, sep, vec);
        if (data.length != vec.size())
            throw new InvalidDataException("Wrong number of values (Expected " + data.length + ", found " + vec.size() + ')');
        for (int j = 0; j < data.length; j++)
            data[j] = Double.parseDouble((String)vec.elementAt(j));
    }

    /**
     * Splits on every separator and keeps empty fields, so "a\t\tb" gives "a", "", "b". The result
     * always has at least one element.
     */
    private static final void loadLine(String input, char sep, Vector vec)
    {
        vec.removeAllElements();
        int n = 0;
        int i;
        while ((i = input.indexOf(sep, n)) >= 0) {
            vec.addElement(input.substring(n, i));
            n = i + 1;
        }

        vec.addElement(input.substring(n));
    }
    
    /**
     * Re-reads all resources into the name table and a new per_data array.
     */
    final void resetData(MigPolConfig ms_config) throws IOException {

        load(ms_config);
    }

    /**
     * Switching to a new base restarts the projection at step 0; choosing the current base changes
     * nothing and returns false.
     */
    final boolean setBasePeriod(int period) {

	if (base_period == period)  // If value passed equal to current base
	    return false;  // then do nothing

	// Reset the current period, since the base period has
	// changed, and recalculate the population
	base_period = period;
	curr_period = 0;
   	calcPopl();

	return true;
    }

    /**
     * Recomputes the projection after the inc/dec methods change base-period data.
     */
    public final void updatePopl() {

	calcPopl();

    }

    // Inner class to hold the data of one period
    class PeriodData implements Serializable {

	/**
	 * Allocates zeroed arrays, so states missing from a resource keep 0 for that period.
	 */
	public PeriodData(String pname) {

	    name = pname;
            growth_rate = new double[MAX_FIPS];
            population = new long[MAX_FIPS];
            migrations = new long[MAX_FIPS][MAX_FIPS];
            immegration = new long[MAX_FIPS];
	}

        String name;			// Name of period (1990, 2000, ...)
        double[] growth_rate;
        long[] population;
        long[][]  migrations;

        /**
         * Stored in hundreds, as read by load.
         */
        long[] immegration;
        /**
         * Rebuilt by initData from migrations and then updated in step by the migration inc/dec
         * methods.
         */
        transient long[] net_migs;
        transient long natl_img;

    }

}
