package unnamed;

/**
 * Looks up strings by index from a table.
 */
public abstract class StringTable {

	/** The table. */
	public static String[] table = null;

	/**
	 * Returns the String in the index specified.
	 * 
	 * @param index The index of the string.
	 * @return the String value from the table.
	 */
	public final static String getString(int index) {
		// table must be assigned first; a null table or out-of-range index throws.
		return table[index];
	}

}
