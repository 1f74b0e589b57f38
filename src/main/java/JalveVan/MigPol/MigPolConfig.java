package JalveVan.MigPol;

import JalveVan.InvalidDataException;
import JalveVan.RLImage.RLImageFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 *	Configuration data stored as a java.util.Properties resource
 */
class MigPolConfig {

	// Constants
	private static final String
		RES_ST_NAME_ERROR = "Error! State resource file not found: ";

	/**
	 *	Default configuration resource name
	 */
	public static final String CONFIG_FILE = "/MigPol.cfg";

	/**
	 *	Fields
	 */
	private URL 		codebase;

	private String		map_res,
						st_name_res;

	private Period[] 	period;

	private int			per_idx;

	/**
	 *	Migration period data
	 */
	private static class Period {
		String name,
			   data_res,
			   migs_res,
			   rate_res;
	} // Period

	/**
	 *	Constructor
	 */
	MigPolConfig(URL base) throws IOException {
		this(base, CONFIG_FILE);
	} // MigPolConfig()

	/**
	 *	Constructor
	 */
	MigPolConfig(URL base, String param) throws IOException {

		InputStream str = null;
		Properties props = new Properties();

		// Read properties
		str = MigPol.class.getResourceAsStream(param);

		// Update fields
		codebase = base;

		// A missing configuration resource is reported as FileNotFoundException, which is still an
		// IOException.
		if (str == null)
			throw new FileNotFoundException("Could not locate " +
				"configuration resource: " + param);

		// Read properties
		try { props.load(str); }
		finally { str.close(); }

		// Form new mig. period data structure
		map_res = props.getProperty("us_map");
		st_name_res = props.getProperty("state_names");

		// Read number of periods...
		String s = props.getProperty("num_periods");
		int n = 0, p = 0;

		// A missing num_periods gives null, which fails to parse and is reported as
		// InvalidDataException.
		try { n = Integer.parseInt(s); }
		catch (Exception e) {
			throw new InvalidDataException("Could not parse number " +
				"of time periods: " + s);
		}

		Period t[] = new Period[n];

		// Read each pd.
		int pd = n;
		// Periods are read from last to first. Any missing or empty key throws, so every slot that
		// is reached gets filled.
		while (pd-- > 0) {

			// Retrieve period key
			s = "period_key_" + pd;
			String key = props.getProperty(s);
			if (key == null) {
				throw new InvalidDataException("Could not find period " +
					"key for " + pd + "th period with key: " + s);
			}
 
			// Set up period data structure
			t[pd] = new Period();
			t[pd].name = props.getProperty(key + "_name");
			if (t[pd].name == null || t[pd].name.length() == 0) {
				throw new InvalidDataException("Period name not found " +
					"with key: " + key + "_name");
			}

			t[pd].data_res = props.getProperty(key + "_data");
			if (t[pd].data_res == null || t[pd].data_res.length() == 0) {
				throw new InvalidDataException("State data resource not " +
					"found with key: " + key + "_data");
			}

			t[pd].migs_res = props.getProperty(key + "_migs");
			if (t[pd].migs_res == null || t[pd].migs_res.length() == 0) {
				throw new InvalidDataException("State migrations resource " +
					"not found with key: " + key + "_migs");
			}

			t[pd].rate_res = props.getProperty(key + "_rate");
			if (t[pd].rate_res == null || t[pd].rate_res.length() == 0) {
				throw new InvalidDataException("State growth rate resource " +
					"not found with key: " + key + "_rate");
			}

			// Counts down once per filled slot, so n is zero after a full read.
			n--;

		}

		// Purge missing entries
		if (n > 0) {
			period = new Period[t.length - n];
			for (int l = t.length ; l-- > 0;) {
				if (t[l] != null) period[p++] = t[l];
			}
		}
		else { period = t; }

		// Set default period
		try {
			s = props.getProperty("default_period");
			// A missing, empty or unparsable default_period falls back to p. The value is not
			// checked against the number of periods.
			per_idx = s != null && s.length() != 0 ?
				Integer.parseInt(s) : p;
		}
		catch (Exception e) { per_idx = p; }

	} // MigPolConfig()

	/**
	 *	@return	Default mig. time period index
	 */
	final int getDefaultPeriod() { return per_idx; }

	/**
	 *	@return	Map image
	 */
	final RLImageFile getMap() {

		// Read properties
		InputStream str = MigPol.class.getResourceAsStream(map_res);

		// Unlike the state resource getters, a missing map gives null rather than an exception.
		if (str == null) return null;

		return new RLImageFile(str);

	} // getMap()

	/**
	 *	@return	Number of migration time periods available
	 */
	final int getNumPeriods() { return period.length; }

	/**
	 *	@return Name of nth migration time period given by pd
	 */
	final String getPeriodName(int pd) {
		// pd must be in 0 to getNumPeriods()-1.
		return period[pd].name;
	} // getPeriodName()

	/**
	 *	@returns a resource associated with a state
	 */
	final InputStream getStateDataResource(int pd) throws IOException {

		// Read properties
		InputStream str = MigPol.class.getResourceAsStream(period[pd].data_res);

		// All state resource getters use the same error prefix, whichever resource is missing.
		if (str == null)
			throw new InvalidDataException(RES_ST_NAME_ERROR +
				period[pd].data_res);

		// The caller owns the returned stream and must close it.
		return str;

	} // getStateDataResource()

	/**
	 *	@returns a resource associated with a state
	 */
	final InputStream getStateMigsResource(int pd) throws IOException {

		// Read properties
		InputStream str = MigPol.class.getResourceAsStream(period[pd].migs_res);

		if (str == null)
			throw new InvalidDataException(RES_ST_NAME_ERROR +
				period[pd].migs_res);

		return str;

	} // getStateMigsResource()

	/**
	 *	@return a resource associated with a state
	 */
	final InputStream getStateNameResource() throws IOException {

		// Read properties
		InputStream str = MigPol.class.getResourceAsStream(st_name_res);

		if (str == null) throw new InvalidDataException(RES_ST_NAME_ERROR +
			st_name_res);

		return str;

	} // getStateNameResource()

	/**
	 *	@return	A resource associated with a state
	 */
	final InputStream getStateRateResource(int pd) throws IOException {

		// Read global properties
		InputStream str = MigPol.class.getResourceAsStream(period[pd].rate_res);

		if (str == null)
			throw new InvalidDataException(RES_ST_NAME_ERROR +
				period[pd].rate_res);

		return str;

	} // getStateRateResource()

} // MigPolConfig
