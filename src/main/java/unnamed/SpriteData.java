package unnamed;

/**
 * The pips of a d6 seen near (sprite 12): which pip positions each face shows,
 * and where each position lies, per animation frame, from the sprite's top-left.
 * The positions are a 3x3 grid, 0..8 row by row; each frame turns the die a quarter.
 */
public final class SpriteData
{
	public static final int[][] partIndices = {
		{4}, {0, 8}, {0, 4, 8}, {0, 2, 6, 8}, {0, 2, 4, 6, 8}, {0, 2, 3, 5, 6, 8}
	};

	public static final int[][] offsetXs = {
		{6, 12, 18, 6, 12, 18, 6, 12, 18},
		{18, 18, 18, 12, 12, 12, 6, 6, 6},
		{18, 12, 6, 18, 12, 6, 18, 12, 6},
		{6, 6, 6, 12, 12, 12, 18, 18, 18}
	};

	public static final int[][] offsetYs = {
		{6, 6, 6, 12, 12, 12, 18, 18, 18},
		{6, 12, 18, 6, 12, 18, 6, 12, 18},
		{18, 18, 18, 12, 12, 12, 6, 6, 6},
		{18, 12, 6, 18, 12, 6, 18, 12, 6}
	};
}
