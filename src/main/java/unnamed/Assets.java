package unnamed;

public final class Assets 
{
	public static Ball[] frames;
	public static String[] labels;
}
