/*
 * Holds two shared static arrays, which stay null until assigned.
 */
package unnamed;

public final class Assets 
{
	public static Ball[] dice;
	public static String[] hintLines;
}
